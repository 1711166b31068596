// Stand-in for PdfDocument (com.shockwave.pdfium, PdfiumAndroid, not served): an open document, backed by
// Apache PDFBox's PDDocument.
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
    final PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }
}
