/*
 * Replacement for PRDownloader's OnDownloadListener: called on the main thread when the download
 * ends, with onDownloadComplete (file written) or onError.
 */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
