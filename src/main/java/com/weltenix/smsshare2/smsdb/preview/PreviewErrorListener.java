/*
 * A callback that is told when an attachment preview fails to load in the background.
 */
package com.weltenix.smsshare2.smsdb.preview;

import android.view.View;

public interface PreviewErrorListener {

    void onLoadFailed(View attachmentView, Exception error);
}
