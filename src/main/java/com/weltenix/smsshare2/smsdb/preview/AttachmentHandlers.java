/*
 * Chooses and prepares the renderer for an attachment. findHandler first tries the renderer
 * classes configured in AppComponent, creating each one and taking the first whose supports()
 * accepts the attachment. It then falls back to built-in checks on the lowercased content type and
 * file extension, and finally to FileRenderer. The chosen renderer gets its context and attachment
 * set before it is returned, because renderers use both in their other methods.
 */
package com.weltenix.smsshare2.smsdb.preview;

import android.content.Context;

import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.AnalyticsEvents;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AttachmentHandlers {

    /**
     * Each class needs a public no-argument constructor. Classes that fail to construct or cast
     * are skipped after printing the stack trace, so the list can be shorter than the input.
     */
    private static List<AttachmentRenderer> instantiateHandlers(Class[] handlerClasses) {

        List<AttachmentRenderer> handlers = new ArrayList<>();

        for (Class cl : handlerClasses) {
            try {
                handlers.add((AttachmentRenderer) cl.getConstructor().newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return handlers;
    }


    public static AttachmentRenderer forAttachment(Context context, Attachment attachment) {
        return findHandler(context, attachment, true);
    }

    /**
     * Returns null only for a null context or attachment; otherwise it always returns a renderer.
     * Passing false for acceptCustom skips the configured classes.
     */
    public static AttachmentRenderer findHandler(Context context, Attachment attachment, boolean acceptCustom) {
        if (context == null || attachment == null) return null;

        AttachmentRenderer handler = null;

        // A null type becomes "", so the static checks can call string methods on it. ext can
        // still be null, and each extension check must handle that.
        String contentType = attachment.contentType != null ? attachment.contentType : "";
        contentType = contentType.toLowerCase().trim();
        AnalyticsEvents.logParseAttachment(contentType);
        String ext = FileUtils.getExtensionFromName(attachment.fileName);
        if (ext != null) {
            ext = ext.toLowerCase().trim();
        }

        if (acceptCustom) {
            // Search manual handlers:
            Class[] manualHandlers = AppComponent.getInstance().getAttachmentHandlerClasses();

            if (manualHandlers != null) {
                // Fresh instances are created on every call; nothing is cached between lookups.
                List<AttachmentRenderer> handlers = instantiateHandlers(manualHandlers);
                for (AttachmentRenderer h : handlers) {
                    if (h.supports(attachment)) {
                        handler = h;
                        break;
                    }
                }
            }
        }

        // These checks are not else-if: each match overwrites the previous one, so the last
        // matching check wins.
        if (handler == null) {
            if (VideoPreview.isVideoMime(contentType) || VideoPreview.isVideoExtension(ext)) {
                handler = new VideoPreview();
            }

            if (ImageRenderer.isImageMime(contentType) || ImageRenderer.isImageExtension(ext)) {
                handler = new ImageRenderer();
            }

            if (VCardRenderer.isVCardMime(contentType) || VCardRenderer.isVCardExtension(ext)) {
                handler = new VCardRenderer();
            }

            if (AudioPreview.isAudioType(contentType) || AudioPreview.hasAudioExtension(ext)) {
                handler = new AudioPreview();
            }

            if (CalendarPreview.isCalendarMimeType(contentType) || CalendarPreview.isCalendarExtension(ext)) {
                handler = new CalendarPreview();
            }

            if (PdfPreview.isPdfMime(contentType) || PdfPreview.isPdfExtension(ext)) {
                handler = new PdfPreview();
            }

            if (TextPreview.isPlainTextMime(contentType) || TextPreview.isTxtExtension(ext)) {
                handler = new TextPreview();
            }

            if (VNotePreview.isVNoteMime(contentType) || VNotePreview.isVNoteExtension(ext)) {
                handler = new VNotePreview();
            }
        }

        // Types and extensions that no check recognises get the generic file renderer, and a
        // warning is logged.
        if (handler == null) {
            LogUtils.logWarningIf(AttachmentHandlers.class, "uncovered content type: " + contentType + " ext=" + ext, true);
            handler = new FileRenderer();
        }


        // Set on every path, including the custom-handler path, before the renderer is used.
        handler.setContext(context);
        handler.setAttachment(attachment);

        return handler;
    }
}
