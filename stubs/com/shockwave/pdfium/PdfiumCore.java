// Stand-in for PdfiumCore (com.shockwave.pdfium, PdfiumAndroid, not served): opens and renders PDF pages
// with Apache PDFBox (org.apache.pdfbox:pdfbox), whose page image goes pixel by pixel into the Bitmap.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public class PdfiumCore {
    public PdfiumCore(Context context) {
    }

    /** Reads the whole document from fd, then closes fd. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return new PdfDocument(PDDocument.load(in));
        }
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    /** Page size in points (1/72 inch), as shown: a page turned by 90 or 270 degrees swaps its sides. */
    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        return Math.round(turned(doc, pageIndex) ? box(doc, pageIndex).getHeight() : box(doc, pageIndex).getWidth());
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        return Math.round(turned(doc, pageIndex) ? box(doc, pageIndex).getWidth() : box(doc, pageIndex).getHeight());
    }

    /** Draws the page, on white, scaled to drawSizeX x drawSizeY at (startX, startY) of bitmap. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        try {
            float scale = drawSizeX / (float) getPageWidthPoint(doc, pageIndex);
            BufferedImage image = new PDFRenderer(doc.document).renderImage(pageIndex, scale);
            int width = image.getWidth(), height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            Bitmap page = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawBitmap(page, null, new Rect(startX, startY, startX + drawSizeX, startY + drawSizeY), null);
            page.recycle();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PDRectangle box(PdfDocument doc, int pageIndex) {
        return doc.document.getPage(pageIndex).getCropBox();
    }

    private static boolean turned(PdfDocument doc, int pageIndex) {
        return doc.document.getPage(pageIndex).getRotation() % 180 != 0;
    }
}
