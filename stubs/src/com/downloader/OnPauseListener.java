/*
 * Replacement for PRDownloader's OnPauseListener: accepted by a request; nothing in this replacement pauses a download, so it is never called.
 */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
