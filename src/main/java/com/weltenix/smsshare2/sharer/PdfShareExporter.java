/*
 * Renders a conversation's messages into one or more PDF files, then stamps page headers and
 * footers on them and can encrypt them. share drives the work. createPdfFile lays out each message
 * by drawing a MessageView into a bitmap, toPdfImage turns that bitmap into an iText image with an
 * alpha mask, and BackgroundPageEvents paints each page's background as the page closes. After
 * every part is written, stampFile reopens each PDF and stampHeadersAndFooters rewrites it with
 * headers, footers and page numbers that continue across parts. The object keeps per-export state
 * (the cancel flag, message and page counters and the output file list), so setPreferences must be
 * called before share, and share resets the counters when it starts.
 */
package com.weltenix.smsshare2.sharer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.sharer.service.ShareFileDeleter;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.LogUtils;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.widgets.DateHeaderView;
import com.weltenix.smsshare2.widgets.MessageView;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import app.resources.StringIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class PdfShareExporter implements Sharer {

    /**
     * Counts the messages laid out so far across every part of one export; share resets it and
     * createPdfFile reports it as progress.
     */
    private int messagesWritten;
    /**
     * Set by cancel, cleared at the start of share, and checked before each message and after each
     * part.
     */
    private boolean cancelled;
    private PreferencesHelper preferences;
    /**
     * Collects what the export leaves on disk: attachment directories, saved attachment files and
     * finished PDFs. getFiles returns this same list.
     */
    private List<File> files = new ArrayList<>();
    private final boolean attachmentsEnabled;

    private ShareListener progressListener;
    private Context context;
    /**
     * BackgroundPageEvents increments this at the end of every page of every part, so by stamping
     * time it holds the page total of the whole export.
     */
    private int pageTotal;

    public PdfShareExporter(boolean attachmentsEnabled) {
        this.attachmentsEnabled = attachmentsEnabled;
    }

    /**
     * Page event that draws each page's background under its content when the page ends, either as
     * a solid preference color or as the preference bitmap tiled across the page. createPdfFile
     * makes a new instance for each part, so the tile is converted once per part.
     */
    public class BackgroundPageEvents extends PdfPageEventHelper {

        private Image pattern;
        private int patternWidth, patternHeight;

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PreferencesHelper prefs = preferences;
            Rectangle pageSize = writer.getPageSize();
            // Drawing into the under-content layer keeps the background behind the message images
            // already placed on the page.
            PdfContentByte background = writer.getDirectContentUnder();
            if (prefs.backgroundImage == null) {
                int bgColor = prefs.backgroundColor;
                // The alpha of the preference color is dropped; only red, green and blue reach the
                // PDF.
                BaseColor c = new BaseColor(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
                background.saveState();
                background.setColorFill(c);
                background.rectangle(pageSize.getLeft(), pageSize.getBottom(), pageSize.getWidth(), pageSize.getHeight());
                background.fillStroke();
                background.restoreState();
            } else {
                try {
                    // The bitmap is converted only on the first page of this part and reused for
                    // the later pages.
                    if (pattern == null) {
                        Bitmap bmp = preferences.backgroundImage;
                        pattern = toPdfImage(bmp);
                        patternWidth = bmp.getWidth();
                        patternHeight = bmp.getHeight();
                    }

                    DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                    // The shorter display side is used, so the result does not depend on
                    // orientation. scale turns screen pixels into PDF points, so a tile covers the
                    // same share of the page width as it would of the screen width. Example: a
                    // 595-point page and a 1080-pixel short side give about 0.55, so a 200-pixel
                    // tile becomes about 110 points wide.
                    int screenWidth = Math.min(dm.heightPixels, dm.widthPixels);
                    float scale = pageSize.getWidth() / screenWidth;

                    // tile the background image over the whole page
                    float w = patternWidth * scale, h = patternHeight * scale;
                    // Tiles start at the bottom-left origin and step by the tile size; the last
                    // row and column may run past the page edge.
                    for (float x = 0; x < pageSize.getWidth(); x += w) {
                        for (float y = 0; y < pageSize.getHeight(); y += h) {
                            // The matrix arguments scale the image to w by h and place its
                            // lower-left corner at x, y.
                            background.addImage(pattern, w, 0, 0, h, x, y);
                        }
                    }

                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }

            pageTotal++;
        }
    }

    /**
     * Adds headers and footers to a finished part in place and returns its page count. A reader
     * built from a stream holds the whole PDF in memory, which is what allows the same path to be
     * reopened for writing. If reading runs out of memory, the stream is closed and the work moves
     * to stampFileWithTempCopy.
     */
    private int stampFile(final Context context, final File file, final int inCount, int outCount, String conversationContact, Rectangle pagesize, int pageOffset) throws DocumentException, IOException {
        final PreferencesHelper prefs = preferences;
        PdfReader reader;
        FileInputStream fis = new FileInputStream(file);
        try {
            reader = new PdfReader(fis);
        } catch (OutOfMemoryError e) {
            try {
                fis.close();
            } catch (Exception ee) {
            }
            System.gc();
            return stampFileWithTempCopy(context, file, inCount, outCount, conversationContact, pagesize, pageOffset);
        }

        // The output stream is opened only after the reader has taken in the file, because opening
        // it truncates the file.
        int pages = stampHeadersAndFooters(context, conversationContact, pagesize, pageOffset, inCount, outCount, prefs, reader, new FileOutputStream(file));
        try {
            fis.close();
        } catch (Exception e) {
        }
        return pages;
    }

    /**
     * Handles PDFs too large to read into memory. It moves the part to a ".tmp" sibling, reads
     * that copy in partial mode (the third PdfReader argument) and writes the stamped result back
     * under the original name. On any failure it deletes both the temporary and the target file
     * and rethrows, so the part is removed rather than left half-written.
     */
    private int stampFileWithTempCopy(final Context context, final File file, final int inCount, int outCount, String conversationContact, Rectangle pagesize, int pageOffset) throws DocumentException, IOException {
        File original = null;
        try {
            final PreferencesHelper prefs = preferences;
            original = new File(file.getPath() + ".tmp");
            file.renameTo(original);
            PdfReader reader = new PdfReader(original.getPath(), null, true);
            int pages = stampHeadersAndFooters(context, conversationContact, pagesize, pageOffset, inCount, outCount, prefs, reader, new FileOutputStream(file));
            original.delete();
            return pages;
        } catch (Exception e) {
            if (original != null && original.exists())
                original.delete();
            if (file.exists())
                file.delete();
            throw e;
        }
    }

    /**
     * Writes one PDF part for the given messages and returns its file, or null when cancelled.
     * Each message becomes a date header image when a new day starts, followed by one or more
     * message images. totalCount is the message count of the whole export and is used only for
     * progress. On any exception or out-of-memory error, the document and stream are closed, the
     * partial file is deleted and the error is rethrown.
     */
    private File createPdfFile(final Context context, Conversation conversation, final List<Message> messages, File outputDir,
            String fileName, final int totalCount) throws DocumentException, IOException {
        final File file = new File(outputDir, fileName);

        final float density = context.getResources().getDisplayMetrics().density;

        List<Image> allImages = new ArrayList<>();

        final PreferencesHelper prefs = preferences;

        Document doc = null;
        FileOutputStream fos = null;


        try {
            // The content width is a percentage of the page width, truncated to whole points; for
            // example, a 595-point page at 90 gives 535.
            int pdfContentWidth = (int) (prefs.pdfPageWidth * (((float) prefs.pdfContentWidth) / 100.0f));
            doc = new Document(new Rectangle(prefs.pdfPageWidth, prefs.pdfPageHeight));

            outputDir.mkdirs();
            file.createNewFile();
            fos = new FileOutputStream(file);

            final PdfWriter writer = PdfWriter.getInstance(doc, fos);
            // Strict image sequence makes iText place images in the order they were added, instead
            // of letting later content fill the gap before an image that moved to the next page.
            writer.setStrictImageSequence(true);
            // The page event is attached before open so that the first page also gets its
            // background.
            writer.setPageEvent(new BackgroundPageEvents());

            String conversationContact = conversation.getContactNames(true);
            // Title, author and creator are set before open, while document metadata can still be
            // added.
            doc.addTitle(context.getString(StringIds.pdf_title, prefs.myDisplayName(), conversationContact));
            doc.addAuthor(context.getString(StringIds.pdf_author));
            doc.addCreator(context.getString(StringIds.pdf_author));

            doc.open();
            doc.setMargins(30, 10, 30, 10);
            final Calendar cal = Calendar.getInstance();

            // nextDate and dayStart are local, so the first message of every part gets a date
            // header.
            Date nextDate = null, dayStart = null;
            File attDir = null;

            for (int i = 0; i < messages.size(); i++) {
                Message m = messages.get(i);

                if (cancelled) {
                    try {
                        doc.close();
                    } catch (Exception e) {
                    }
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                    try {
                        new File(outputDir, fileName).delete();
                    } catch (Exception e) {
                    }
                    return null;
                }

                if (attachmentsEnabled && m.hasAttachments()) {
                    // The attachment directory is created only on the first message with
                    // attachments. It is recorded in files so that a failed split export removes
                    // it with the rest.
                    if (attDir == null) {
                        attDir = new File(outputDir, ExportFiles.buildBaseName(context, conversation, outputDir, null, "_Attachments"));
                        files.add(attDir);
                    }
                    this.files.addAll(m.saveAttachments(attDir));
                }

                // date header once per day, unless dates are shown with each message
                if (!prefs.showDatesWithMessages && (nextDate == null || !m.date.before(nextDate) || m.date.before(dayStart))) {
                    cal.setTime(m.date);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    dayStart = cal.getTime();

                    // nextDate is the midnight that starts the following day, and any message
                    // outside [dayStart, nextDate) gets a new header, in either sort order.
                    // Calendar.add rolls over month and year ends.
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    nextDate = cal.getTime();

                    doc.add(createDateHeaderImage(context, m.date, density, pdfContentWidth));
                }

                final float remainingHeight;
                // The space left on the current page, in points, less two 20-point allowances.
                remainingHeight = writer.getVerticalPosition(false) - 20 - 20;
                // With less than 60% of the page left, -1 tells createMessageImages to size pieces
                // for a full page, so a long message is not cut into a small first piece. Example:
                // on an 842-point page the cutoff is 505.2 points; 400 points left gives -1, and
                // 600 points left gives 600.
                float remainingHeightForSplitting = remainingHeight < doc.getPageSize().getHeight() * 0.6f ? -1 : remainingHeight;
                final Float pageHeight = doc.getPageSize().getHeight();

                List<Image> images = createMessageImages(context, m, density, pageHeight, remainingHeightForSplitting, pdfContentWidth);

                for (Image image : images) {
                    doc.add(image);
                }

                // messagesWritten counts messages across all parts. It is reported before
                // the increment, so progress runs from 0 to (n-1)/n until onDone.
                if (progressListener != null) {
                    progressListener.onProgress(((float) messagesWritten) / totalCount);
                }
                messagesWritten++;
            }

            // The loop has finished here; a cancel that arrived after the last check still leads
            // to the file being deleted.
            doc.close();
            fos.close();
            if (!cancelled)
                return new File(outputDir, fileName);
            try {
                new File(outputDir, fileName).delete();
            } catch (Exception x) {
            }
            return null;

        } catch (OutOfMemoryError e) {
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            if (doc != null)
                try {
                    doc.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            try {
                new File(outputDir, fileName).delete();
            } catch (Exception x) {
            }
            throw e;
        } catch (Exception e) {
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            if (doc != null)
                try {
                    doc.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            try {
                new File(outputDir, fileName).delete();
            } catch (Exception x) {
            }
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Alpha is dropped; iText receives only the red, green and blue components.
     */
    private BaseColor toBaseColor(int color) {
        return new BaseColor(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Renders a DateHeaderView for the date and returns it as an image scaled to pdfContentWidth
     * points. The view is drawn at pdfContentWidth × density pixels to keep the text sharp, and
     * the height follows the bitmap's aspect ratio. For example, width 535 and density 3 give a
     * 1605-pixel-wide bitmap, and a bitmap 150 pixels high becomes 50 points tall.
     */
    private Image createDateHeaderImage(final Context context, Date date, float density, int pdfContentWidth) {
        DateHeaderView dateHeaderView = new DateHeaderView(context);
        dateHeaderView.setDate(date);
        dateHeaderView.refresh();
        // When a background image is set, 0 (fully transparent in Android ARGB) is passed;
        // otherwise the solid preference color is used.
        int bgColor = 0;
        PreferencesHelper prefs = preferences;
        if (prefs.backgroundImage == null)
            bgColor = prefs.backgroundColor;
        Bitmap bmp = BitmapUtils.viewToBitmap(dateHeaderView, (int) (pdfContentWidth * density), 0, bgColor);
        Image img = toPdfImage(bmp);
        img.scaleAbsolute(pdfContentWidth, (((float) bmp.getHeight()) / bmp.getWidth()) * pdfContentWidth);
        img.setAlignment(Image.ALIGN_CENTER);

        // The bitmap can be recycled here because toPdfImage has copied its pixels into byte
        // arrays.
        bmp.recycle();
        return img;
    }


    /**
     * Converts a bitmap into an iText RGB image with an 8-bit soft mask built from the alpha
     * channel, and returns null if iText rejects the data. A bitmap that is not ARGB_8888 is first
     * redrawn into an ARGB_8888 copy through an identity color matrix, which leaves colors
     * unchanged, so getPixels yields packed ARGB ints.
     */
    private Image toPdfImage(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pix = new int[w * h];
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempBitmap);

            ColorMatrix matrix = new ColorMatrix();
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            Paint alphaPaint = new Paint();
            alphaPaint.setColorFilter(filter);
            tempCanvas.drawBitmap(bitmap, 0, 0, alphaPaint);
            tempBitmap.getPixels(pix, 0, w, 0, 0, w, h);
            tempBitmap.recycle();
        } else {
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        }
        // The image gets three color bytes per pixel in row order; the mask gets one alpha byte
        // per pixel.
        byte[] imgBytes = new byte[w * h * 3];
        byte[] maskBytes = new byte[w * h];

        int[] transparency = null;
        for (int i = 0; i < pix.length; i++) {
            int pixel = pix[i];

            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);

            // The first fully transparent pixel also fills the transparency array, which iText
            // reads as min/max pairs for red, green and blue. For example, pixel 0x00FF8000 yields
            // {255, 255, 128, 128, 0, 0}.
            if (transparency == null && Color.alpha(pixel) == 0x00) {
                transparency = new int[6];
                pixel = pixel & 0x00FFFFFF;
                transparency[0] = transparency[1] = (pixel >> 16) & 0xFF;
                transparency[2] = transparency[3] = (pixel >> 8) & 0xFF;
                transparency[4] = transparency[5] = (pixel) & 0xFF;
            }

            // The alpha byte becomes the mask value: 0 is fully transparent and 255 is fully
            // opaque.
            maskBytes[i] = (byte) Color.alpha(pixel);
            imgBytes[(3 * i)] = (byte) red;
            imgBytes[(3 * i + 1)] = (byte) green;
            imgBytes[(3 * i + 2)] = (byte) blue;

        }

        try {
            Image img = Image.getInstance(w, h, 3, 8, imgBytes, transparency);
            // makeMask turns this single-component 8-bit image into a mask that setImageMask
            // accepts.
            Image mask = Image.getInstance(w, h, 1, 8, maskBytes);
            mask.makeMask();

            img.setImageMask(mask);

            return img;
        } catch (Exception e) {
            Log.e("smsshare", Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Renders a message as one or more images, each meant to fit the space given. If the laid-out
     * view is too tall, a clone is cut down until it fits and the first image is drawn from that
     * clone. The cut-off text and attachments then form a follow-up message, rendered by a
     * recursive call with -1 so that later pieces are sized for a full page. remainingHeight is in
     * points; any value not above zero means a full page.
     */
    private List<Image> createMessageImages(final Context context, Message message, float density, Float pageHeight, final float remainingHeight, int pdfContentWidth) {
        List<Image> images = new ArrayList<>();

        MessageView messageView = new MessageView(context);
        messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView.setImageMaxWidth(pdfContentWidth);
        messageView.setMessage(message);
        messageView.setExportMode(true);
        messageView.refresh();
        // The original text length and attachment count are kept so that a split that made no
        // progress can be detected.
        int messageOriginalTextLength = message.text == null ? 0 : message.text.length();
        int messageAttachmentCount = message.attachments == null ? 0 : message.attachments.size();

        int messageViewWidth = (int) (pdfContentWidth * density);
        // An exact width with an unspecified height lets the view report its full natural height.
        messageView.measure(View.MeasureSpec.makeMeasureSpec(messageViewWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        messageView.layout(0, 0, messageView.getMeasuredWidth(), messageView.getMeasuredHeight());

        final int remainingHeightInPixels;
        // Example: with remainingHeight -1, an 842-point page and density 3, the limit is (842 -
        // 60) × 3 = 2346 pixels.
        if (remainingHeight > 0)
            remainingHeightInPixels = Math.round(remainingHeight * density);
        else
            remainingHeightInPixels = Math.round((pageHeight - 20 - 40) * density);

        // Each cut pushes the piece that sits just before the one pushed earlier, so popping later
        // returns the cut text from front to back.
        Stack<String> stack = new Stack<>();
        List<Attachment> attachments = new ArrayList<>();
        if (messageView.getHeight() > remainingHeightInPixels) {
            boolean abort = false;
            Message m = message.clone();
            // Text is cut first, from the end. Once no text is left, attachments are moved from
            // the last one, keeping at least one. With no text and a single attachment, the loop
            // stops and the oversized view is drawn as it is.
            while (messageView.getHeight() > remainingHeightInPixels && !abort) {//cut text from the end and repeat until the messageView fits in the page
                String[] sep;
                if ((sep = splitTextAt(m.text, 20)) != null) {
                    m.text = sep[0];
                    stack.push(sep[1]);
                } else if (m.attachments != null && m.attachments.size() > 1) {//without text left, move attachments to a follow-up message
                    attachments.add(m.attachments.get(m.attachments.size() - 1));
                    m.attachments.remove(m.attachments.size() - 1);
                } else {
                    abort = true;
                }
                // The clipped copy is drawn without its link.
                m.link = null;
                messageView.setMessage(m);
                messageView.refresh();
                messageView.measure(View.MeasureSpec.makeMeasureSpec(messageViewWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                messageView.layout(0, 0, messageView.getMeasuredWidth(), messageView.getMeasuredHeight());
            }
        }

        final Bitmap bmp;
        final PreferencesHelper prefs = preferences;
        // As with date headers, 0 (transparent) is passed when a background image is set, and the
        // solid preference color otherwise.
        int bgColor = 0;
        if (prefs.backgroundImage == null)
            bgColor = prefs.backgroundColor;
        bmp = BitmapUtils.viewToBitmap(messageView, messageViewWidth, 0, bgColor);
        // The view is released once its bitmap exists; only the bitmap is needed after this point.
        messageView.release();

        Image img = toPdfImage(bmp);
        img.scaleAbsolute(pdfContentWidth, (((float) bmp.getHeight()) / bmp.getWidth()) * pdfContentWidth);
        img.setAlignment(Image.ALIGN_CENTER);

        bmp.recycle();

        images.add(img);


        StringBuilder s = new StringBuilder();
        while (!stack.isEmpty()) {
            s.append(stack.pop());
        }
        // Trimming drops the leading space that a cut at a word boundary leaves on the carried
        // text.
        String remainingText = s.toString().trim();

        if (!TextUtils.isEmpty(remainingText) || !attachments.isEmpty()) {
            // The follow-up is a clone of the original message without its subject, so the subject
            // appears only on the first piece. It carries only the cut text and the moved
            // attachments.
            Message remainingMessage = message.clone();
            remainingMessage.subject = null;
            if (!TextUtils.isEmpty(remainingText))
                remainingMessage.text = remainingText;
            else
                remainingMessage.text = null;
            if (!attachments.isEmpty()) {
                remainingMessage.attachments = attachments;
            } else
                remainingMessage.attachments.clear();

            int attachmentCount = attachments.size();
            // In this case the remainder is dropped: only the first image is returned, and the
            // event is logged locally and to Crashlytics.
            if (messageOriginalTextLength == remainingText.length() && messageAttachmentCount == attachmentCount) {//splitting made no progress: stop instead of recursing forever
                String[] sep = splitTextAt(message.text, 20);
                LogUtils.logWarningIf(PdfShareExporter.class, "getMessageImages run forever: " + message.text, true);
                Crashlytics.logException(new Exception("getMessageImages run forever: " + message.text));

                if (sep == null)
                    LogUtils.logWarningIf(PdfShareExporter.class, "sep=null", true);
                else
                    LogUtils.logWarningIf(PdfShareExporter.class, "sep[0]='" + sep[0] + "' sep[1]='" + sep[1] + "' remainingText='" + remainingText + "' originalTextLength=" + messageOriginalTextLength + " originalAttachmentCount=" + messageAttachmentCount, true);
            } else {
                // Passing -1 sizes every later piece for a full page, whatever space was left when
                // this message started.
                List<Image> remainingImages = createMessageImages(context, remainingMessage, density, pageHeight, -1, pdfContentWidth);
                images.addAll(remainingImages);
            }
        }

        return images;
    }

    // Stamp the header and footer
    private int stampHeadersAndFooters(Context context, String conversationContact, Rectangle pagesize, int pageOffset, int inCount,
            int outCount, PreferencesHelper prefs, PdfReader reader, FileOutputStream fos)
            throws DocumentException, IOException {
        // Writes a stamped copy of the reader's PDF to fos and returns its page count; the stamper
        // and the reader are both closed before the method returns.
        int fileNumberOfPages = reader.getNumberOfPages();

        PdfStamper stamper = new PdfStamper(reader, fos);

        // The UNDEFINED family, with size and style set to -1, leaves iText's defaults in place
        // and only applies the color from headerColor.
        Font defaultFont = new Font(Font.FontFamily.UNDEFINED, -1, -1, toBaseColor(prefs.headerColor));

        // The same signature footer goes on every page, centered 10 points above the bottom edge.
        Paragraph footer = new Paragraph(new Chunk(context.getString(StringIds.signature), defaultFont));
        for (int i = 0; i < fileNumberOfPages; i++) {
            int pageNum = i + 1;
            PdfContentByte over = stamper.getOverContent(pageNum);

            // The message counter appears only on the first page of each part, 32 points below the
            // top. Its counts cover the whole export, not just this part.
            Paragraph innerFooter = (pageNum == 1 && prefs.showMessagesCount ? new Paragraph(new Chunk(context.getString(StringIds.messages_counter, inCount + outCount, outCount, inCount), defaultFont)) : null);
            Chunk headerContent;
            if (prefs.pdfNumbering) {
                // Numbering continues across split files: with 12 pages in the first file, the
                // second file starts at 13. pageTotal holds the page total of all parts.
                headerContent = new Chunk(context.getString(StringIds.dpf_header, prefs.myDisplayName(), conversationContact, pageNum + pageOffset, this.pageTotal), defaultFont);
            } else {
                headerContent = new Chunk(context.getString(StringIds.pdf_title, prefs.myDisplayName(), conversationContact), defaultFont);
            }
            Paragraph header = new Paragraph(headerContent);

            ColumnText.showTextAligned(over, Element.ALIGN_CENTER, footer, pagesize.getWidth() / 2, 10, 0);
            // The header is centered 18 points below the top edge.
            ColumnText.showTextAligned(over, Element.ALIGN_CENTER, header, pagesize.getWidth() / 2, pagesize.getHeight() - 10 - 8, 0);

            if (innerFooter != null)
                ColumnText.showTextAligned(over, Element.ALIGN_CENTER, innerFooter, pagesize.getWidth() / 2, pagesize.getHeight() - 10 - 22, 0);
        }
        // Closing the stamper writes the output; the reader is closed afterwards.
        stamper.close();
        reader.close();

        return fileNumberOfPages;
    }

    /**
     * Runs a whole export. Returns true on success and false when cancelled or when a part came
     * back null; any other failure deletes the PDFs made so far and is rethrown. The steps, in
     * order: write the parts, report onDone, stamp every part, encrypt if a password is set, then
     * add the PDFs to files.
     */
    @Override
    public boolean share(final Conversation conversation, final List<Message> messages, final Context context, File outputDir) throws DocumentException, IOException {
        List<File> pdfFiles = new ArrayList<>();
        int totalMessages = messages.size();
        try {
            this.context = context;
            cancelled = false;
            // pageTotal collects the page total over every file written in this export.
            pageTotal = 0;

            if (outputDir == null)
                outputDir = ExportFiles.getConversationsDir(context);
            final PreferencesHelper prefs = preferences;
            messagesWritten = 0;

            if (progressListener != null)
                progressListener.onProgress(0f);

            // Splitting happens only when it yields more than one part. For example, 250 messages
            // with a split count of 100 give parts of 100, 100 and 50 messages, numbered 1 to 3.
            if (prefs.pdfSplitting && prefs.pdfSplitCount > 0 && prefs.pdfSplitCount < messages.size()) {
                int j = 1;
                 final int splitCount = prefs.pdfSplitCount;
                for (int i = 0; i < messages.size(); i += splitCount) {
                    String fileName = ExportFiles.buildBaseName(context, conversation, outputDir, "pdf", "" + (j++));
                    File file = createPdfFile(context, conversation, messages.subList(i, Math.min(messages.size(), i + splitCount)), outputDir, fileName, totalMessages);
                    if (file != null && !cancelled)
                        pdfFiles.add(file);
                    else {
                        // the parts finished before the cancel go too
                        this.files.addAll(pdfFiles);
                        // Every entry in files is deleted, including attachment directories and
                        // files saved by earlier parts, and then the list is cleared.
                        for (File x : this.files) {
                            try {
                                x.delete();
                            } catch (Exception e) {
                            }
                        }
                        this.files.clear();
                        return false;
                    }
                }
            } else {
                String fileName = ExportFiles.buildFileName(context, conversation, outputDir, "pdf");
                File file = createPdfFile(context, conversation, messages, outputDir, fileName, totalMessages);
                if (file != null && !cancelled)
                    pdfFiles.add(file);
                else {
                    this.files.clear();
                    return false;
                }
            }

            // onDone is reported before stamping, so progress reaches its end while headers,
            // footers and encryption are still to come.
            if (progressListener != null) {
                progressListener.onDone();
                progressListener.onStatus(this.context.getString(StringIds.adding_headers_and_footers));
            }
            Rectangle pagesize = new Rectangle(prefs.pdfPageWidth, prefs.pdfPageHeight);

            String conversationContact = conversation.getContactNames(true);
            int inCount = 0;
            int outCount = 0;
            // The counts are needed only for the first-page counter; when it is off, both stay 0.
            if (prefs.showMessagesCount) {

                for (Message m : messages)
                    if (m.isOut)
                        outCount++;
                    else
                        inCount++;
            }
            // Each part's page count is added after that part is stamped, so the running total
            // serves as the page offset for the next part.
            int stampedPages = 0;
            for (File pdfFile : pdfFiles) {
                // Only files with a "pdf" extension are stamped.
                if (FileUtils.getFileExtension(pdfFile).equals("pdf"))
                    stampedPages += stampFile(context, pdfFile, inCount, outCount, conversationContact, pagesize, stampedPages);
            }

            // Encryption runs after stamping, on the already stamped files.
            if (!TextUtils.isEmpty(prefs.pdfPassword)) {
                if (progressListener != null)
                    progressListener.onStatus(this.context.getString(StringIds.encrypting));
                for (File pdfFile : pdfFiles) {
                    ShareFileDeleter.encryptFile(pdfFile);
                }
            }

            // The PDFs join files only on success, after any attachments saved during layout.
            this.files.addAll(pdfFiles);
            return true;
        } catch (Throwable e) {
            for (File x : pdfFiles) {
                try {
                    if (x.exists())
                        x.delete();
                } catch (Exception ex) {
                }
            }
            pdfFiles.clear();
            throw e;
        }
    }

    @Override
    public void cancel() {
        // Only sets the flag. createPdfFile notices it before its next message, and share notices
        // it after the current part returns.
        cancelled = true;
    }

    @Override
    public boolean setProgressListener(ShareListener progressListener) {
        this.progressListener = progressListener;
        return true;
    }

    @Override
    public ShareOptions getShareOptions(Context context, String title, ShareOptions defaultOptions) {
        ShareOptions shareOptions = new ShareOptions();

        shareOptions.extras.putString(Intent.EXTRA_SUBJECT, title);
        // The share text is the title, a blank line, then the signature string; defaultOptions is
        // not used.
        shareOptions.extras.putString(Intent.EXTRA_TEXT, title + "\n\n" + context.getString(StringIds.signature));

        return shareOptions;
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public boolean isMultipart() {
        return true;
    }

    @Override
    public boolean isStreamable() {
        return true;
    }

    @Override
    public boolean isSharingDisabled() {
        return false;
    }

    @Override
    public float getProgressWeight() {
        return 65.0f;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public List<File> getFiles() {
        // Returns the live list rather than a copy, so callers see every later addition or clear
        // made by share.
        return this.files;
    }

    @Override
    public void setPreferences(PreferencesHelper preferences) {
        this.preferences = preferences;
    }

    /**
     * Splits str into a prefix and a suffix that concatenate back to str, or returns null when str
     * is null or blank. The cut index is MiscUtils.maxOf of the last space's index, str.length() -
     * maxOverflowAllowed and 0. createMessageImages keeps the prefix and carries the suffix into a
     * follow-up piece.
     */
    public String[] splitTextAt(String str, int maxOverflowAllowed) {
        if (str == null || TextUtils.isEmpty(str.trim()))
            return null;

        int i = str.lastIndexOf(" ");
        i = MiscUtils.maxOf(i, str.length() - maxOverflowAllowed, 0);
        String before = str.substring(0, i);
        String after = str.substring(i);
        return new String[]{before, after};
    }
}
