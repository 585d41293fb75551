// Replacement for Fetch2 (tonyodev): network types the app uses.
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
