/*
 * Previews image attachments by reading the image through the context's content resolver and
 * decoding a downsampled bitmap sized to the request. The result is cached as a drawable in the
 * shared ImageCache, keyed by uri and size. createView returns either a frame with a progress bar
 * that fills in from a background decode, or a ready image view. getHtml embeds the image as an
 * img tag, either by url or as a base64 data URI. The context and attachment must be set before
 * any rendering call.
 */
package com.weltenix.smsshare2.smsdb.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.weltenix.smsshare2.imagecache.CachedBitmapDrawable;
import com.weltenix.smsshare2.imagecache.CachedImageView;
import com.weltenix.smsshare2.imagecache.ImageCache;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.widgets.RatioFrameLayout;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageRenderer implements AttachmentRenderer {
    protected Attachment attachment;
    protected Context context;

    /**
     * The key is "uri,width,height", and isCached must build the same key. Decodes with background
     * colour 0 and fitSize true, and returns null when nothing was decoded.
     */
    private CachedBitmapDrawable loadDrawable(int width, int height) throws Exception {
        CachedBitmapDrawable cachedBitmapDrawable = ImageCache.getInstance().get(attachment.uri+","+width+","+height);
        if(cachedBitmapDrawable != null)
            return cachedBitmapDrawable;
        Bitmap b = renderBitmap(width,height,0,true);
        if(b == null)
            return null;
        cachedBitmapDrawable = new CachedBitmapDrawable(context.getResources(),b);
        ImageCache.getInstance().put(attachment.uri+","+width+","+height,cachedBitmapDrawable);
        return cachedBitmapDrawable;
    }

    private boolean isCached(int width, int height){
        return ImageCache.getInstance().get(attachment.uri+","+width+","+height) != null;
    }

    /**
     * This is a case-sensitive prefix test, so "image/png" matches and "IMAGE/PNG" does not.
     */
    public static boolean isImageMime(String contentType){
        return contentType.startsWith("image");
    }

    /**
     * Only lowercase extensions match: "png" counts as an image and "PNG" does not.
     */
    public static boolean isImageExtension(String extension) {
        if(TextUtils.isEmpty(extension))
            return false;

        switch (extension){
            case "png":
            case "jpg":
            case "jpeg":
            case "webp":
            case "bmp":
            case "gif":
                return true;
        }
        return false;
    }

    @Override
    public String getHtml(int width, int height, int backgroundColor, boolean fitSize, String url) throws Exception {
        String altText = attachment.fileName == null ? null : TextUtils.htmlEncode(attachment.fileName);
        // A non-empty url is used as the image source directly, and no bitmap is decoded.
        if(!TextUtils.isEmpty(url)){
            return "<img alt='"+altText+"' class=\"elps attachment\" src=\"" + url + "\" />";
        }
        // With no url the image is decoded fresh at the caller's size, bypassing ImageCache.
        Bitmap b = renderBitmap(width,height, backgroundColor,fitSize);
        if( b!= null) {
            String contentType = attachment.contentType == null ? null : TextUtils.htmlEncode(attachment.contentType);
            // Encodes the bitmap into an inline data URI, so the HTML needs no separate file.
            String base64Image = "data:"+contentType+";base64,"+BitmapUtils.toBase64(b);

            // The bitmap is recycled once encoded because it was decoded only for this string and
            // is not cached.
            b.recycle();

            return "<img alt='"+altText+"' class=\"elps attachment\" src=\"" + base64Image + "\" />";
        }
        return null;
    }

    @Override

    @SuppressLint("StaticFieldLeak")
    public View createView(boolean isAsync, int width, int height, boolean isFixedSize, final PreviewErrorListener listener) throws Exception {

        final CachedImageView imageView = new CachedImageView(context);

        // Adds 3dp of vertical padding, converted to pixels for this screen.
        final int padding = (int) MiscUtils.dpToPx(3,context);
        imageView.setPadding(0, padding, 0, padding);
        imageView.setAdjustViewBounds(true);

        // Heights outside 100..999 mean the image keeps its own height
        final boolean fixedW = height>999 || height<100;


        // The async placeholder is built only on a cache miss; a cached image, or isAsync false,
        // is loaded on the calling thread right away.
        if(!isCached(width,height) && isAsync) {
            final RatioFrameLayout frameLayout = new RatioFrameLayout(context);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            final ProgressBar progressBar = new ProgressBar(context);


            // The image fills the width only when its height is not fixed.
            frameLayout.addView(imageView, fixedW ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // The tag carries fixedW for whatever lays this view out; the synchronous branch sets
            // the same tag on the image view.
            frameLayout.setTag(fixedW);
            frameLayout.addView(progressBar, params);
            // The ratio is the image's width over height read from its bounds before decoding,
            // e.g. 1600x1200 gives 1.33. It is applied only when the height is not fixed,
            // otherwise 0 is set, and a ratio of 0 leaves the frame unchanged.
            Float ar = readAspectRatio();
            if(ar != 0) {
                frameLayout.setRatio(fixedW?ar:0f);
            }

            new AsyncTask<Void,Void,Drawable>(){


                private Exception error;

                // Runs loadDrawable off the main thread; any exception is kept in error and the
                // task yields null.
                @Override
                protected Drawable doInBackground(Void... voids) {

                        try {
                            return loadDrawable(width,height);
                        }catch (Exception ex){
                            error = ex;
                            return null;
                        }
                }

                @Override
                protected void onPostExecute(Drawable drawable) {
                    super.onPostExecute(drawable);
                    if(drawable == null && listener != null)
                        listener.onLoadFailed(frameLayout,error);

                    imageView.setImageDrawable(drawable);

                    frameLayout.removeView(progressBar);
                }
            }.execute();


            return frameLayout;
        }else{

            // This call may throw from decoding, and a null drawable makes this method return null
            // instead of an empty view.
            final CachedBitmapDrawable cachedBitmapDrawable = loadDrawable(width,height);
            if(cachedBitmapDrawable == null)
                return null;
            imageView.setImageDrawable(cachedBitmapDrawable);
            imageView.setTag(fixedW);
            return imageView;
        }

    }

    @Override
    public Bitmap renderBitmap(int width, int height, int backgroundColor, boolean fitSize) throws Exception {
        InputStream stream = null;
        try {
            // The first stream is read only for bounds via inJustDecodeBounds, so no pixels are
            // allocated; it is then closed and the uri is opened again for the real decode.
            stream = context.getContentResolver().openInputStream(attachment.uri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            if(stream != null)
                stream.close();


            Bitmap result = null;

            // Example: a 2000-wide image with width 800 stays at 800 only when fitSize is true.
            // Otherwise 2000 is used.
            int ow = options.outWidth;
            int oh = options.outHeight;

            // The requested width is kept only when a wider image has to be fitted
            if (ow <= width || !fitSize)
                width = ow;

            // Uses the same 100..999 height rule as fixedW in createView.
            if (height > 999 || height < 100)
                height = oh;

            // When nothing needs resizing, the stream is decoded at full size.
            if (oh == height && ow == width) {
                stream = context.getContentResolver().openInputStream(attachment.uri);
                result = BitmapFactory.decodeStream(stream);
            } else {
                RectF rect = BitmapUtils.fitRect(ow, oh, width, height);
                float neededWidth = rect.width();
                float neededHeight = rect.height();


                BitmapFactory.Options opts = new BitmapFactory.Options();
                // inSampleSize is the larger of the two shrink ratios, truncated. For example, if
                // fitRect turns 2000x1000 into 800x400, both ratios are 2.5, giving 2, so about
                // 1000x500 is decoded before scaleBitmap brings it to 800x400.
                opts.inSampleSize = (int) Math.max(ow / neededWidth, oh / neededHeight);
                stream = context.getContentResolver().openInputStream(attachment.uri);

                result = BitmapUtils.scaleBitmap(BitmapFactory.decodeStream(stream, null, opts), (int) neededWidth, (int) neededHeight, true);

            }
            // A stream the decoder cannot read gives a null bitmap, which becomes an exception
            // with the invalid-image message.
            if(result != null) {
                return result;
            }else{
                throw new Exception(context.getString(app.resources.StringIds.error_invalid_image));
            }
        }catch (Exception ex) {
            Log.e("apptest1",Log.getStackTraceString(ex));
            ex.printStackTrace();
            throw ex;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public File resolveFile(File cacheDir) {
        return null;
    }

    @Override
    public boolean supports(Attachment attachment) {
        return false;
    }

    @Override
    public String getText() {
        return null;
    }

    /**
     * Returns width over height from the image bounds, or 0 when opening the uri throws before the
     * options exist.
     */
    protected float readAspectRatio() throws IOException {
        InputStream stream = null;
        BitmapFactory.Options options = null;
        try {
            stream = context.getContentResolver().openInputStream(attachment.uri);

            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            if(stream != null)
                try {
                    stream.close();
                } catch (Exception ex) {
                }
        }

        if(options != null)
            return (float)options.outWidth / (float)options.outHeight;


        return 0f;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

}
