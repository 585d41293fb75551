// Replacement for Fetch2 (tonyodev): why a download failed (the server answered with an error
// status, or anything else such as a lost connection).
package com.tonyodev.fetch2;

public enum Error {
    REQUEST_NOT_SUCCESSFUL, UNKNOWN
}
