/*
 * Receives load start and failure events from the waveform view.
 */
package com.weltenix.smsshare2.widgets.waveform;

public interface FileStatLoadListener {
    void onLoadStarted();
    void onLoadFailed();
}
