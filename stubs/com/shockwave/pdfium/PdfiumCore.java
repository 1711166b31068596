// Stand-in for PdfiumCore (com.shockwave.pdfium, PdfiumAndroid, not served): opens and renders PDF pages
// with the platform's android.graphics.pdf.PdfRenderer. PdfRenderer keeps one page open at a time.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class PdfiumCore {
    public PdfiumCore(Context context) {
    }

    /** The document owns fd from here on and closes it in closeDocument. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        try {
            return new PdfDocument(new PdfRenderer(fd));
        } catch (IOException | RuntimeException e) {
            fd.close();
            throw e;
        }
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        page(doc, pageIndex);
        return pageIndex;
    }

    /** Page size in points (1/72 inch). */
    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        return page(doc, pageIndex).getWidth();
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        return page(doc, pageIndex).getHeight();
    }

    /**
     * Draws the page scaled to drawSizeX x drawSizeY at (startX, startY) of bitmap, on white. PdfRenderer
     * renders only into ARGB_8888, so the page goes through such a bitmap first.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        Bitmap argb = Bitmap.createBitmap(drawSizeX, drawSizeY, Bitmap.Config.ARGB_8888);
        argb.eraseColor(Color.WHITE);
        page(doc, pageIndex).render(argb, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        new Canvas(bitmap).drawBitmap(argb, startX, startY, null);
        argb.recycle();
    }

    public void closeDocument(PdfDocument doc) {
        if (doc.page != null) doc.page.close();
        doc.renderer.close();
    }

    private static PdfRenderer.Page page(PdfDocument doc, int pageIndex) {
        if (doc.page == null || doc.page.getIndex() != pageIndex) {
            if (doc.page != null) doc.page.close();
            doc.page = null;
            doc.page = doc.renderer.openPage(pageIndex);
        }
        return doc.page;
    }
}
