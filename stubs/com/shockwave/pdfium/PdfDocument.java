// Stand-in for PdfDocument (com.shockwave.pdfium, PdfiumAndroid, not served): an open document, backed by
// android.graphics.pdf.PdfRenderer, and its one open page.
package com.shockwave.pdfium;

import android.graphics.pdf.PdfRenderer;

public class PdfDocument {
    final PdfRenderer renderer;
    PdfRenderer.Page page;

    PdfDocument(PdfRenderer renderer) {
        this.renderer = renderer;
    }
}
