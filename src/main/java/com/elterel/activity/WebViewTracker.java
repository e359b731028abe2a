package com.elterel.activity;

/**
 * Told when a WebView starts and finishes loading its page.
 */
public interface WebViewTracker {
    void onDownloadStarted();

    void onDownloadFinished();
}
