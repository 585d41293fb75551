// Replacement for Fetch2 (tonyodev): download priorities the app uses.
package com.tonyodev.fetch2;

public enum Priority {
    HIGH
}
