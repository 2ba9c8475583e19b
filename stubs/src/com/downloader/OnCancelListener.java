/*
 * Replacement for PRDownloader's OnCancelListener: accepted by a request; nothing in this replacement cancels a download, so it is never called.
 */
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
