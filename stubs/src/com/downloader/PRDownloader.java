/*
 * Replacement for the PRDownloader library: download(url, dirPath, fileName) gives a builder
 * whose request fetches the URL (HttpURLConnection on a background thread) into
 * dirPath/fileName; its listeners are called on the main thread. No initialisation needed.
 */
package com.downloader;

public final class PRDownloader {

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
