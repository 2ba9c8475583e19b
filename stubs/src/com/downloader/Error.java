/*
 * Replacement for PRDownloader's Error: what made a download fail (an HTTP error answer or an
 * I/O failure), handed to OnDownloadListener.onError.
 */
package com.downloader;

public class Error {

    private final String reason;

    Error(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "Download error: " + reason;
    }
}
