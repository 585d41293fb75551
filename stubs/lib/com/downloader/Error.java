// Replacement for PRDownloader: a failed download (error status or connection problem).
package com.downloader;

public class Error {
}
