/*
 * Defines the contract for turning one attachment into a preview. Callers set the context and the
 * attachment first, then ask for a view, an HTML fragment, a bitmap, plain text or a file, and use
 * supports to test an attachment.
 */
package com.weltenix.smsshare2.smsdb.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.weltenix.smsshare2.smsdb.entities.Attachment;

import java.io.File;

public interface AttachmentRenderer {
    String getText();
    void setAttachment(Attachment attachment);
    boolean supports(Attachment attachment);
    View createView(boolean isAsync, int width, int height, boolean isFixedSize, PreviewErrorListener errorListener) throws Exception;
    String getHtml(int width, int height, int backgroundColor, boolean fitSize, String url) throws Exception;
    File resolveFile(File cacheDir);
    Bitmap renderBitmap(int width, int height, int backgroundColor, boolean fitSize) throws Exception;
    void setContext(Context context);

}
