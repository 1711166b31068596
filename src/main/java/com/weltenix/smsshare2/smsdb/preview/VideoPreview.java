/*
 * Presents video attachments as a bitmap, an HTML snippet or a text line. renderBitmap takes one
 * frame with MediaMetadataRetriever, prepares it and shrinks it to the width when asked, then
 * rethrows any error after releasing the retriever. getHtml builds a video element that points at
 * the given url, with a link as fallback, and getText gives the file name. readAspectRatio reads
 * width over height from the metadata, corrected for rotation, and returns 0 when it cannot.
 */
package com.weltenix.smsshare2.smsdb.preview;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import app.resources.StringIds;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoPreview extends ImageRenderer {

    public static boolean isVideoMime(String contentType) {
        // The prefix check is case sensitive, so "video/mp4" matches and "Video/mp4" does not.
        return contentType.startsWith("video");
    }

    public static boolean isVideoExtension(String extension) {
        if (!TextUtils.isEmpty(extension)) {
            // String switch cases are case sensitive, so "MP4" returns false.
            switch (extension) {
                case "mp4":
                case "ts":
                case "webm":
                case "avi":
                    return true;
                default:
                    return false;
            }

        }
        return false;
    }

    @Override
    public Bitmap renderBitmap(int width, int height, int backgroundColor, boolean fitSize) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        Exception ex = null;
        try {
            retriever.setDataSource(context, attachment.uri);
            // A negative time asks the retriever for any representative frame instead of one at a
            // set position.
            Bitmap frame = retriever.getFrameAtTime(-1);
            if (frame == null) {
                // A missing frame is turned into an exception so that it takes the same error path
                // as other failures.
                throw new Exception(context.getString(StringIds.error_invalid_video));
            }
            bitmap = BitmapUtils.prepareBitmap(context, frame);

            // Scaled down only when fitSize is set and the frame is wider than the requested
            // width. Otherwise the prepared size is kept.
            if (bitmap.getWidth() > width && fitSize) {
                bitmap = BitmapUtils.scaleToWidth(bitmap, width, true);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtils.logWarning(VideoPreview.class, "could not preview video, url=" + attachment.uri + ", filename=" + attachment.fileName);
            // Frees a bitmap that was created before the failure.
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
            // FileNotFoundException is kept as it is, while every other error is replaced by a
            // generic localized invalid-video message without the original cause.
            if (!(e instanceof FileNotFoundException)) {
                ex = new Exception(context.getString(StringIds.error_invalid_video));
            } else {
                ex = e;
            }

        } finally {
            try {
                // The retriever is released on both the success and the failure path, before any
                // exception is rethrown.
                retriever.release();
            } catch (Exception e) {
                // Ignore failures while cleaning up.
            }
        }

        if (ex != null)
            throw sneakyThrow(ex);


        return bitmap;
    }

    @Override
    public String getHtml(int width, int height, int backgroundColor, boolean fitSize, String url) {
        // Without a url there is nothing to play, so null is returned; String.valueOf turns a null
        // content type into the text "null".
        if (!TextUtils.isEmpty(url)) {
            return "<video class=\"elps attachment\" controls>\n" +
                    "<source src=\"" + url + "\" type=\"" + TextUtils.htmlEncode(String.valueOf(attachment.contentType)) + "\">\n" +
                    "<a href='" + url + "'>" + (TextUtils.isEmpty(attachment.fileName) ? "Video" : TextUtils.htmlEncode(attachment.fileName)) + "</a>" +
                    "</video>";
        }
        return null;
    }

    @Override
    public String getText() {
        if (!TextUtils.isEmpty(attachment.fileName)) {
            // The file name gets a leading symbol character and is followed by two CRLF line
            // breaks.
            return "\uD83C\uDFAC " + attachment.fileName + "\r\n\r\n";
        }

        return null;
    }

    @Override
    protected float readAspectRatio() throws IOException {
        // Width over height, with the dimensions swapped for videos rotated by 90 or 270 degrees.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        float aspectRatio = 0.0f;
        try {
            retriever.setDataSource(context, attachment.uri);

            // Read rotation.
            int intVideoRotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            // Get dimensions.
            int intOriginalVideoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int intOriginalVideoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

            // Missing or non-positive dimensions leave the ratio at 0.
            if (intOriginalVideoWidth > 0 && intOriginalVideoHeight > 0) {
                int actualWidth, actualHeight;
                // A video stored as 1920 by 1080 with rotation 90 is displayed as 1080 by 1920,
                // giving 1080 / 1920 = 0.5625.
                if (intVideoRotation == 90 || intVideoRotation == 270) {
                    actualWidth = intOriginalVideoHeight;
                    actualHeight = intOriginalVideoWidth;
                } else {
                    actualWidth = intOriginalVideoWidth;
                    actualHeight = intOriginalVideoHeight;
                }

                aspectRatio = (float) actualWidth / (float) actualHeight;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch(Exception e) {
                // Ignore failures while cleaning up.
            }
        }

        return aspectRatio;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets a checked exception leave renderBitmap, which declares none.
        throw (T) thrown;
    }
}
