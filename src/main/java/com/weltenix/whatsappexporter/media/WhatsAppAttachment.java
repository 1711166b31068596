/*
 * Renders attachments not yet matched exactly to a file by passing every call to an inner
 * renderer. setAttachment picks that renderer: a MediaOmittedAttachment when the attachment has no
 * Uri, otherwise whatever AttachmentHandlers finds. When forConversation is false, createView
 * wraps the inner view in a layout with a button that opens ChooseMediaDialog. Choosing a file
 * swaps the inner renderer, binds the attachment to that file and refreshes the open conversation.
 */
package com.weltenix.whatsappexporter.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.preview.AttachmentHandlers;
import com.weltenix.smsshare2.smsdb.preview.AttachmentRenderer;
import com.weltenix.smsshare2.smsdb.preview.PreviewErrorListener;
import com.weltenix.whatsappexporter.R;

import java.io.File;

public class WhatsAppAttachment implements AttachmentRenderer {
    private AttachmentRenderer handler;
    private Context context;
    private Attachment attachment;

    private void refreshConversation() {
        if (App.conversationActivity != null) {
            App.conversationActivity.refreshMessages();
        }
    }

    @Override
    public String getHtml(int maxWidth, int maxHeight, int backgroundColor, boolean fitSize, String url) throws Exception {
        return handler.getHtml(maxWidth, maxHeight, backgroundColor, fitSize, url);
    }

    @Override
    public boolean supports(Attachment attachedItem) {
        // Claims only attachments whose exact flag is false; once a file is chosen below, the flag
        // is set and this renderer no longer claims it.
        return !attachedItem.exact;
    }

    @Override
    public void setAttachment(Attachment attachment) {
        // The context is handed to the chosen renderer here, so setContext has to be called first.
        this.attachment = attachment;
        if (attachment.uri == null) {
            handler = new MediaOmittedAttachment();
            handler.setContext(context);
        } else {
            handler = AttachmentHandlers.findHandler(context, attachment, false);
        }
    }

    @Override
    public Bitmap renderBitmap(int maxWidth, int maxHeight, int backgroundColor, boolean fitSize) throws Exception {
        return handler.renderBitmap(maxWidth, maxHeight, backgroundColor, fitSize);
    }

    @Override
    public String getText() {
        return handler.getText();
    }

    @Override
    public View createView(boolean landscape, int width, int height, boolean forConversation, PreviewErrorListener listener) throws Exception {
        // An export shows only the delegate's view; the picker button appears only on screen.
        if (forConversation)
            return handler.createView(landscape, width, height, forConversation, listener);
        View rootView = View.inflate(context, R.layout.whatsapp_attachment, null);
        final ViewGroup container = rootView.findViewById(R.id.container);
        rootView.findViewById(R.id.choose_media).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the dialog when no conversation activity is open or it is already
                // destroyed, since the dialog needs that activity's fragment manager.
                if (App.conversationActivity != null && !App.conversationActivity.isDestroyed()) {
                    // The attachment's creationDate sets the earliest file time shown; a null date
                    // makes the dialog list files from the epoch.
                    ChooseMediaDialog.show(App.conversationActivity.getSupportFragmentManager(), attachment.creationDate, new FileSelectListener() {
                        @Override
                        public void onFileSelected(File file) {
                            // Swaps the renderer and points the attachment at the chosen file,
                            // now matched exactly, then refreshes the messages so their views are
                            // rebuilt.
                            handler = AttachmentHandlers.findHandler(context, new Attachment(context, file), false);
                            attachment.setFile(file);
                            attachment.exact = true;
                            refreshConversation();
                        }
                    });
                }
            }
        });
        // The inner renderer's view fills the container slot of the wrapper layout.
        container.addView(handler.createView(landscape, width, height, forConversation, listener));
        return rootView;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public File resolveFile(File availableFile) {
        return handler.resolveFile(availableFile);
    }
}
