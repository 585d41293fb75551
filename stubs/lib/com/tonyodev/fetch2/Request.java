// Replacement for Fetch2 (tonyodev): a URL to download into a file, with extra HTTP headers.
// Priority and network type are accepted but not used (there is one queue and any network).
package com.tonyodev.fetch2;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    final String url;
    final String file;
    final Map<String, String> headers = new LinkedHashMap<>();

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void setPriority(Priority priority) {
    }

    public void setNetworkType(NetworkType networkType) {
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }
}
