/*
 * Callbacks through which a share reports progress, status text and completion.
 */
package com.weltenix.smsshare2.sharer;

public interface ShareListener {
    public void onProgress(float percentages);

    public void onStatus(String message);

    public void onDone();

}
