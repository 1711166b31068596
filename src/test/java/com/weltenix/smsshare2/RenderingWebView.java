/*
 * Shadows WebView so that page loads report success and printing yields a real PDF. Each load call
 * runs the success callbacks and then records the content through the parent shadow. The print
 * adapter later takes the last loaded HTML, either the data passed to loadDataWithBaseURL or the
 * file that the last URL points at, strips the markup and writes the text as one paragraph on a
 * page sized from the media size seen in onLayout, so onLayout has to run before onWrite for any
 * size other than A4 to apply.
 */
package com.weltenix.smsshare2;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import org.apache.commons.io.FileUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

/**
 * Test stand-in for the platform's page renderer, which Robolectric lacks: a page load finishes,
 * and the print adapter writes the page's text into a one-page PDF of the laid-out media size.
 */
@Implements(WebView.class)
public class RenderingWebView extends ShadowWebView {

    @Implementation
    protected void loadUrl(String url) {
        // The success callbacks run right away, so code waiting for the page to finish does not
        // stall under Robolectric.
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(final String name) {
        return new PrintDocumentAdapter() {
            // A4 until onLayout sees a media size; a null media size keeps the previous one.
            private PrintAttributes.MediaSize size = PrintAttributes.MediaSize.ISO_A4;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal,
                                 LayoutResultCallback callback, Bundle extras) {
                if (newAttributes.getMediaSize() != null) size = newAttributes.getMediaSize();
                // The true argument reports the layout as changed.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(name).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor fd, CancellationSignal signal, WriteResultCallback callback) {
                try {
                    // Data given to loadDataWithBaseURL takes precedence over a loaded URL; a URL
                    // is read as a File, so it must be a file URI.
                    String html = getLastLoadDataWithBaseURL() != null ? getLastLoadDataWithBaseURL().data
                            : FileUtils.readFileToString(new File(new URI(getLastLoadedUrl())), "UTF-8");
                    // First drops style and script elements together with their content, using a
                    // backreference to match the closing tag, then turns every other tag into a
                    // space and collapses whitespace; for example, "<p>Hi</p><style>x</style>"
                    // becomes " Hi ".
                    String text = html.replaceAll("(?s)<(style|script)[^>]*>.*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ");
                    // Mils are thousandths of an inch and a PDF point is 1/72 inch, so points =
                    // mils * 72 / 1000; 1000 mils gives 72 points.
                    Document doc = new Document(new Rectangle(size.getWidthMils() * 72f / 1000, size.getHeightMils() * 72f / 1000));
                    // setCloseStream(false) leaves the descriptor's stream open when the document
                    // closes, so the caller that handed over fd still controls it.
                    PdfWriter.getInstance(doc, new FileOutputStream(fd.getFileDescriptor())).setCloseStream(false);
                    doc.open();
                    doc.add(new Paragraph(text));
                    doc.close();
                    callback.onWriteFinished(pages);
                } catch (Exception e) {
                    // Any failure, such as a bad URI or an unreadable file, is reported through
                    // onWriteFailed instead of being thrown.
                    callback.onWriteFailed(e.toString());
                }
            }
        };
    }
}
