/*
 * Two callbacks with no results; the implementing screen decides what each one changes.
 */
package com.uc108.mobile.api.hall.listener;

/**
 * The web page's calls to the screen that shows it.
 */
public interface UpdateWebViewUI {
    void updateUI(String gamePackName);

    void setDownloadButtonGone();
}
