/*
 * Produces PDF exports by overriding HtmlSharer's hooks customizeChunk, renderToFile and
 * getFileExtension. renderToFile renders the template to an HTML string and converts it to a PDF
 * with PdfConverter. share swaps the PDF split settings into the shared preferences object for the
 * duration of the inherited share. Each finished PDF then gets headers and footers, is encrypted
 * and is registered with ShareFileDeleter.
 */
package com.weltenix.smsshare2.sharer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.print.PdfConverter;
import android.print.PrintAttributes;
import android.util.Log;

import app.resources.StringIds;

import com.weltenix.smsshare2.sharer.service.ShareFileDeleter;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.itextpdf.text.DocumentException;
import com.x5.template.Chunk;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.output.StringBuilderWriter;
import org.jetbrains.annotations.NotNull;

public class PdfSharer extends HtmlSharer {
    public PdfSharer(boolean includeAttachments) {
        super(includeAttachments);
    }

    @Override
    public boolean share(Conversation conversation, List<Message> messages, Context context,
                         File targetPath) throws Exception {
        // HtmlSharer.share splits by the HTML settings; a searchable PDF splits by the PDF ones.
        boolean htmlSplitting = preferences.htmlSplitting;
        int htmlSplitCount = preferences.htmlSplitCount;
        preferences.htmlSplitting = preferences.pdfSplitting;
        preferences.htmlSplitCount = preferences.pdfSplitCount;
        // The finally block puts the HTML values back even when super.share throws; while it runs,
        // anything else reading the same preferences object sees the PDF values.
        try {
            return super.share(conversation, messages, context, targetPath);
        } finally {
            preferences.htmlSplitting = htmlSplitting;
            preferences.htmlSplitCount = htmlSplitCount;
        }
    }

    /**
     * Passes the finished file and title to ShareFileDeleter.addPdfHeadersAndFooters; the log line
     * records each call.
     */
    private void addHeaderAndFooter(Context context, File targetFile, String title)
            throws DocumentException, IOException {
        ShareFileDeleter sfd = new ShareFileDeleter();
        sfd.addPdfHeadersAndFooters(
                context, targetFile, title, 0
        );
        Log.i("testlog", "addPDFHeadersAndFooters");
    }

    @Override
    public ShareOptions getShareOptions(Context context, String title, ShareOptions defaultOptions) {
        // A fresh object is returned and defaultOptions is not used: the subject is the title, and
        // the text is the title, a blank line and the signature string.
        ShareOptions shareOptions = new ShareOptions();
        shareOptions.extras.putString(Intent.EXTRA_SUBJECT, title);
        shareOptions.extras.putString(Intent.EXTRA_TEXT,
                title + "\n\n" + context.getString(StringIds.signature));
        return shareOptions;
    }

    @Override
    protected void customizeChunk(Chunk chunk) {
        super.customizeChunk(chunk);
        // pageMargin is 30 expressed as a whole percentage of the page height; e.g. pdfPageHeight
        // 792 gives 30 / 792 * 100 = 3.79, rounded to 4.
        chunk.set("pageMargin", Math.round(30 / (float)preferences.pdfPageHeight * 100));
        // The header and footer are left out of the HTML; renderToFile adds them to the finished
        // PDF through addHeaderAndFooter.
        chunk.set("showHeader", false);
        chunk.set("showFooter", false);
    }

    @NotNull
    @Override
    protected File renderToFile(Context context, File basePath, String filename, File destFile
            , String title, Chunk template, ProgressListener listener) throws Exception {
        try {
            final PreferencesHelper prefs = preferences;
            basePath.mkdirs();
            File resultFile = new File(basePath, filename);
            resultFile.createNewFile();
            StringBuilderWriter writer = new StringBuilderWriter();
            // The whole template is rendered into memory first, because PdfConverter takes the
            // HTML as a string.
            template.render(writer);
            String htmlString = writer.toString();
            writer.close();
            PdfConverter converter = PdfConverter.getInstance();
            // Converter progress from 0 to 100 is scaled to the listener's 0 to 1 range; e.g. 45
            // becomes 0.45.
            PdfConverter.ProgressListener progressListener = new PdfConverter.ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    listener.onProgress((float)progress / 100);
                }
            };

            PrintAttributes attrs = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // MediaSize takes thousandths of an inch, so the page size in points (1/72 inch)
                // is multiplied by 1000 / 72; e.g. 612 by 792 becomes 8500 by 11000. A resolution
                // of 72 dpi keeps one dot per point, and zero minimum margins leave the spacing to
                // pageMargin.
                attrs = new PrintAttributes.Builder()
                        .setMediaSize(new PrintAttributes.MediaSize("Media_SIZE",
                                "Media_SIZE", prefs.pdfPageWidth * 1000 / 72,
                                prefs.pdfPageHeight * 1000 / 72))
                        .setResolution(new PrintAttributes.Resolution("RESOLUTION_ID",
                                "RESOLUTION_ID", 72, 72))
                        .setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0)).build();
            }

            converter.setPdfPrintAttrs(attrs);
            converter.convert(context, htmlString, resultFile, progressListener);

            // Headers and footers go on the plain PDF, and only then is the file encrypted and
            // registered; the returned File points at the same path as resultFile.
            addHeaderAndFooter(context, new File(basePath, filename), title);
            ShareFileDeleter.encryptFile(resultFile);

            ShareFileDeleter.register(new File(basePath, filename));
            return new File(basePath, filename);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    protected String getFileExtension() {
        return "pdf";
    }
}
