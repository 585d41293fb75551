// Replacement for Fetch2 (tonyodev): one download of a request, with its progress in percent
// (-1 while the size is unknown).
package com.tonyodev.fetch2;

public class Download {
    final Request request;
    volatile int progress = -1;

    Download(Request request) {
        this.request = request;
    }

    public int getProgress() {
        return progress;
    }
}
