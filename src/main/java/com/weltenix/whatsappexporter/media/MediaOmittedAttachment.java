/*
 * Renders a placeholder for an attachment without media: a fixed media_omitted layout, fixed text,
 * and a bitmap drawn from that layout. supports() accepts no attachment, setAttachment ignores its
 * argument, and the HTML and file lookups return null. WhatsAppAttachment builds it directly and
 * sets its context, which createView needs before it can inflate.
 */
package com.weltenix.whatsappexporter.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.preview.AttachmentRenderer;
import com.weltenix.smsshare2.smsdb.preview.PreviewErrorListener;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.whatsappexporter.R;

import java.io.File;

public class MediaOmittedAttachment implements AttachmentRenderer {
    private Context context;

    @Override
    public boolean supports(Attachment attachment) {
        return false;
    }

    @Override
    public void setAttachment(Attachment attachment) {

    }

    @Override
    public Bitmap renderBitmap(int width, int height, int minHeight, boolean downScale) {
        View view = createView(false, width, height, true, null);
        // createView ignores the sizes, so the bitmap is drawn from the inflated layout at width
        // and minHeight.
        return view == null ? null : BitmapUtils.createBitmapFromView(view, width, minHeight);
    }

    @Override
    public String getText() {
        return "< Media Omitted >";
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public String getHtml(int width, int height, int minHeight, boolean downScale, String url) {
        return null;
    }

    @Override
    public File resolveFile(File availableFile) {
        return null;
    }

    @Override
    public View createView(boolean landscape, int width, int height, boolean forConversation, PreviewErrorListener listener) {
        return View.inflate(context, R.layout.media_omitted, null);
    }
}
