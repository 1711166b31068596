/*
 * Builds a preview card for a PDF attachment that shows its file name, its size and a picture of
 * the first page. The picture comes from loadDrawable, which first looks in the shared ImageCache
 * under a key made of the uri and the width, and otherwise renders page 0 with Pdfium, scales it
 * and stores the result. createView fills the picture on the calling thread when it is cached or
 * async is false, and otherwise on an AsyncTask that reports failures to the listener. setContext
 * and setAttachment must be called first, because createView and renderPdfPage read both fields.
 * renderBitmap draws a synchronously built card into a bitmap.
 */
package com.weltenix.smsshare2.smsdb.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.Layout;
import app.resources.ViewIds;
import com.weltenix.smsshare2.imagecache.CachedBitmapDrawable;
import com.weltenix.smsshare2.imagecache.CachedImageView;
import com.weltenix.smsshare2.imagecache.ImageCache;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.MiscUtils;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;

public class PdfPreview implements AttachmentRenderer {
    private Context context;
    private Attachment attachment;

    /**
     * Matches any type whose lowercased form ends with "/pdf", so "application/pdf" and
     * "APPLICATION/PDF" both pass; null or empty gives false.
     */
    public static boolean isPdfMime(String contentType) {
        return !TextUtils.isEmpty(contentType) && contentType.toLowerCase().endsWith("/pdf");
    }

    /**
     * Compares the whole extension ignoring case, without a dot: "PDF" matches, ".pdf" does not.
     */
    public static boolean isPdfExtension(String extension) {
        return !TextUtils.isEmpty(extension) && extension.equalsIgnoreCase("pdf");
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public View createView(final boolean async, final int width, int height, boolean fill, final PreviewErrorListener listener) {
        final View ret = View.inflate(context, Layout.pdf_preview, null);

        TextView tvTitle = ret.findViewById(ViewIds.filename);
        TextView tvFileSize = ret.findViewById(ViewIds.file_size);

        tvTitle.setText(attachment.fileName);
        // A size of zero or less counts as unknown, and the size text is then cleared rather than
        // showing "0".
        int contentSize = FileUtils.getAvailableBytes(context, attachment.uri);
        if (contentSize > 0) {
            tvFileSize.setText(MiscUtils.formatFileSize(contentSize, true));
        } else {
            tvFileSize.setText(null);
        }

        final CachedImageView preview = ret.findViewById(ViewIds.preview);
        final ProgressBar pb = ret.findViewById(ViewIds.progressBar);

        // A cache hit is cheap, so it is used on the calling thread even when async is true; on
        // this path a null drawable makes createView return null, and rendering exceptions
        // propagate to the caller instead of reaching the listener.
        if (isCached(width) || !async) {
            CachedBitmapDrawable bmp = loadDrawable(width);
            if (bmp == null)
                return null;
            preview.setImageDrawable(bmp);
            preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // setClipToOutline exists only from API 21, so older devices skip the rounded
            // clipping.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                preview.setClipToOutline(true);
            }
            pb.setVisibility(View.GONE);
        } else {

            new AsyncTask<Void, Void, Drawable>() {
                // Carries a rendering failure from the background thread to onPostExecute, which
                // runs after doInBackground finishes, so the field is set before it is read.
                private Exception e;

                @Override
                protected Drawable doInBackground(Void... params) {
                    try {
                        return loadDrawable(width);
                    } catch (Exception e) {
                        this.e = e;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Drawable image) {
                    super.onPostExecute(image);

                    // The exception passed here is null when rendering returned no bitmap without
                    // throwing; either way the view is still cleared and the progress bar hidden.
                    if (image == null && listener != null) {
                        listener.onLoadFailed(ret, e);
                    }

                    preview.setImageDrawable(image);
                    preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        preview.setClipToOutline(true);
                    }
                    pb.setVisibility(View.GONE);
                }
            }.execute();

        }

        return ret;
    }

    private CachedBitmapDrawable loadDrawable(int width) {
        // The width is part of the key, so each requested width has its own entry: width 320 is
        // looked up as the uri followed by ",320".
        CachedBitmapDrawable d = ImageCache.getInstance().get(attachment.uri + "," + width);
        if (d != null)
            return d;

        // Only page 0 is rendered, and the height argument passed is 0.
        Bitmap bmp = renderPdfPage(width, 0);
        if (bmp == null)
            return null;

        d = new CachedBitmapDrawable(context.getResources(), bmp);
        ImageCache.getInstance().put(attachment.uri + "," + width, d);
        return d;
    }

    /**
     * Uses the same key format as loadDrawable, so a true result means loadDrawable will return
     * without rendering.
     */
    private boolean isCached(int width) {
        CachedBitmapDrawable d = ImageCache.getInstance().get(attachment.uri + "," + width);
        return d != null;
    }

    @Override
    public Bitmap renderBitmap(int width, int height, int pxSize, boolean fitSize) {
        // Builds the card synchronously with fill set and no listener; a null card gives a null
        // bitmap.
        View view = createView(false, width, height, true, null);
        return view == null ? null : BitmapUtils.createBitmapFromView(view, width, pxSize);
    }

    @Override
    public String getHtml(int width, int height, int pxSize, final boolean fitSize, String url) {
        return null;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public File resolveFile(File outbox) {
        return null;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean supports(Attachment attachment) {
        return false;
    }

    @Override
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /**
     * Renders the first page of the pdf document and scales it to the given width.
     * Errors are rethrown to the caller after the document has been closed.
     */
    public Bitmap renderPdfPage(int width, int height) {
        PdfiumCore pdfiumCore = new PdfiumCore(context);
        PdfDocument pdfDocument = null;
        ParcelFileDescriptor fd = null;

        // this is a fatal exception that was caught and has to be thrown to caller.
        Exception throwEx = null;
        Bitmap bmp = null;
        try {
            // Opening can throw a checked FileNotFoundException, which reaches the caller through
            // sneakyThrow.
            fd = context.getContentResolver().openFileDescriptor(attachment.uri, "r");
            pdfDocument = pdfiumCore.newDocument(fd);

            pdfiumCore.openPage(pdfDocument, 0);
            int docWidth = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
            int docHeight = Math.round(pdfiumCore.getPageHeightPoint(pdfDocument, 0));

            // The page is rendered at its size in points into an RGB_565 bitmap, which has no
            // alpha channel, and only then scaled to the requested width.
            Bitmap temp = Bitmap.createBitmap(docWidth, docHeight, Bitmap.Config.RGB_565);
            pdfiumCore.renderPageBitmap(pdfDocument, temp, 0, 0, 0, docWidth, docHeight);
            bmp  = BitmapUtils.scaleToWidth(temp, width, true);

        } catch (Exception e) {
            e.printStackTrace();

            throwEx = e; // will throw after closing doc and recycling bmp

            if (bmp != null)
                bmp = null;
        }
        finally {
            // closeDocument is called only when newDocument succeeded; cleanup errors are
            // swallowed so that they cannot replace the exception held in throwEx.
            if (pdfDocument != null) {
                try {
                    pdfiumCore.closeDocument(pdfDocument); // important!
                } catch (Exception e) {}
            } else if (fd != null) {
                // A document that failed to open does not own the descriptor, so it is closed here.
                try {
                    fd.close();
                } catch (Exception e) {}
            }

            // Rethrowing from the finally block, after the document or descriptor is closed, lets
            // the caller see the original exception without leaking native resources.
            if (throwEx != null) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }

                throw sneakyThrow(throwEx);
            }
        }

        return bmp;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception escapes without a throws
        // clause; the RuntimeException return type lets callers write "throw sneakyThrow(e)" so
        // the compiler knows the method ends there.
        throw (T) thrown;
    }
}
