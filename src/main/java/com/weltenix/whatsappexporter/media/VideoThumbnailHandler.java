package com.weltenix.whatsappexporter.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.whatsappexporter.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * A {@link com.squareup.picasso.RequestHandler} that loads thumbnails for {@code video} scheme URIs.
 */
public class VideoThumbnailHandler extends RequestHandler {
    private final Context context;

    public VideoThumbnailHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns a frame, scaled down only when a size is asked and the frame is larger. Any failure is
     * thrown as an IOException, after recycling a partly made bitmap.
     */
    public Bitmap decodeVideoFrame(String videoFilePath, int width, int height) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap result = null;
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(videoFilePath);
            // A negative time lets the retriever choose a representative frame.
            bitmap = retriever.getFrameAtTime(-1);
            if (bitmap == null)
                throw new Exception(context.getString(R.string.error_invalid_video));
            if (width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height))
                bitmap = BitmapUtils.scaleBitmap(bitmap, width, height, true);
            result = bitmap;
        } catch (Exception e) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            throw new IOException(e.getMessage(), e);
        } finally {
            try {
                // Released on every path so the retriever's native resources are freed.
                retriever.release();
            } catch (RuntimeException e) {
                // Ignore failures while cleaning up.
            }
        }
        return result;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return "video".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        // For a URI of "video:/storage/a.mp4", getPath gives "/storage/a.mp4".
        Bitmap bm = decodeVideoFrame(request.uri.getPath(), request.targetWidth, request.targetHeight);
        return new Result(bm, Picasso.LoadedFrom.DISK);
    }
}
