/*
 * Exports the seeded conversation through ExportingService and inspects the output: page sizes,
 * counts of bubble pictures, header and footer text, splitting and passwords for image and
 * searchable PDFs, ZIP cancellation and photo files in each format. insertRows, prefs and export
 * are public and static so the settings and print tests can reuse them. export registers a
 * subscriber on the default EventBus, starts the service by hand and pumps the main looper until a
 * done or error event arrives. files() expands a single folder result into its sorted contents.
 */
package com.weltenix.smsshare2.sharer;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.weltenix.smsshare2.PhoneData;
import com.weltenix.smsshare2.RenderingWebView;
import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.sharedialog.ShareTypesAdapter;
import com.weltenix.smsshare2.sharer.service.ExportingService;
import com.weltenix.smsshare2.sharer.service.events.JobDoneEvent;
import com.weltenix.smsshare2.sharer.service.events.JobErrorEvent;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.util.PreferencesHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J11 image PDF, J12 searchable PDF, J16 photos, through ExportingService on phone rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RenderingWebView.class)
public class RenderedExportTest {
    /**
     * Used both as the ZIP part's content and as the PDF password, matching the pdfPassword value
     * the tests set.
     */
    private static final byte[] SECRET = "secret".getBytes();

    @Before
    public void rows() {
        insertRows(new PhoneData());
    }

    /** 7 messages with Alice, 5 hours apart from 8:00: 4 on one day, 3 on the next; 4 received, 3 sent. */
    public static void insertRows(PhoneData phone) {
        // Clearing first zeroes seconds and milliseconds, so every timestamp is exact. The
        // calendar uses the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2023, Calendar.NOVEMBER, 14, 8, 0);
        long day1 = calendar.getTimeInMillis();
        phone.contact("+15550001", "Alice");
        // The thread summary carries the last message's text and the count of seven.
        phone.thread(1, day1, "Message 6", 7, "+15550001");
        for (int i = 0; i < 7; i++) {
            // Message i comes 5·i hours after 8:00. Messages 0–3 fall at 8, 13, 18 and 23 on day
            // one; message 4 at 28 hours, which is 4:00 next day. Even i gets type 1 (four
            // received) and odd i gets type 2 (three sent).
            phone.sms(1, "+15550001", "Message " + i, day1 + i * 5 * 3600000L, i % 2 == 0 ? 1 : 2);
        }
    }

    /** A copy of the settings for one export, with a name for the user. */
    public static PreferencesHelper prefs() {
        // The clone lets tests change fields without touching the singleton. Name titles give the
        // "Bob and Alice" heading the PDF tests look for.
        PreferencesHelper prefs = PreferencesHelper.getInstance().clone();
        prefs.myName = "Bob";
        prefs.titlesMode = PreferencesHelper.TITLE_MODE_NAME;
        return prefs;
    }

    /**
     * Subscriber that keeps the last done event or error seen. The waiting loop in export stops
     * once either is set.
     */
    public static class Job {
        JobDoneEvent done;
        Throwable error;

        @Subscribe
        public void onDone(JobDoneEvent event) {
            done = event;
        }

        @Subscribe
        public void onError(JobErrorEvent event) {
            error = event.error;
        }
    }

    /** Runs an export job of the phone's conversations through the service, to its done event. */
    public static JobDoneEvent export(ShareTypeName type, PreferencesHelper prefs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ConversationAndMessages> conversations = new ArrayList<>();
        for (Conversation c : AppComponent.getInstance().getFetcher(app).getConversations(false)) {
            conversations.add(new ConversationAndMessages(c, null));
        }
        Job job = new Job();
        // Registered before the export starts, so an early event cannot be missed.
        EventBus.getDefault().register(job);
        ExportingService.startExport(app, new ShareTypesAdapter(app).getShareType(type), false, true, true,
                conversations, null, prefs);
        // startExport only queues the service intent under Robolectric. The test creates the
        // service and hands it that intent.
        ExportingService service = Robolectric.buildService(ExportingService.class).create().get();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Waits at most 2400 × 25 ms = 60 s, idling the main looper each time so events posted to
        // it are delivered. If neither event arrives, null is returned.
        for (int i = 0; i < 2400 && job.done == null && job.error == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EventBus.getDefault().unregister(job);
        // A failed job fails the test, carrying the service's error.
        if (job.error != null) throw new AssertionError(job.error);
        return job.done;
    }

    /** The files written; several come gathered in one folder. */
    private static List<File> files(JobDoneEvent done) {
        List<File> files = done.files;
        // A single folder is replaced by its files, sorted by path so split parts come in order.
        if (files.size() == 1 && files.get(0).isDirectory()) {
            files = new ArrayList<>(Arrays.asList(files.get(0).listFiles()));
            Collections.sort(files);
        }
        return files;
    }

    private static String text(PdfReader pdf, int page) throws Exception {
        return PdfTextExtractor.getTextFromPage(pdf, page);
    }

    /** Pictures on all pages; each comes with its alpha mask, which is not counted. */
    private static int pictures(PdfReader pdf) {
        // Counts only image objects carrying a soft mask, one for each bubble picture, so the
        // masks themselves are not counted twice.
        int n = 0;
        for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
            PdfDictionary objects = pdf.getPageResources(page).getAsDict(PdfName.XOBJECT);
            for (PdfName name : objects.getKeys()) {
                if (objects.getAsStream(name).contains(PdfName.SMASK)) n++;
            }
        }
        return n;
    }

    @Test
    public void j11PdfOfRenderedBubbles() throws Exception {
        List<File> files = files(export(ShareTypeName.PDF, prefs()));

        assertEquals(1, files.size());
        PdfReader pdf = new PdfReader(files.get(0).getPath());
        // 595 × 842 points is A4.
        assertEquals(595, pdf.getPageSize(1).getWidth(), 0.5);
        assertEquals(842, pdf.getPageSize(1).getHeight(), 0.5);
        // seven bubbles drawn as pictures, dates shown in the bubbles
        assertEquals(7, pictures(pdf));
        String first = text(pdf, 1);
        assertTrue(first, first.contains("Bob and Alice - page 1 of " + pdf.getNumberOfPages()));
        assertTrue(first, first.contains("Messages: 7 (sent: 3, received: 4)"));
        assertTrue(first, first.contains("Exported with Message Export"));
        // Message text is drawn inside pictures, so it must not be extractable.
        assertFalse(first, first.contains("Message 1"));
    }

    @Test
    public void pdfSplitsByCountNumbersOnAcrossPartsAndNeedsThePassword() throws Exception {
        PreferencesHelper prefs = prefs();
        prefs.pdfSplitting = true;
        prefs.pdfSplitCount = 4;
        prefs.pdfPassword = "secret";
        prefs.showDatesWithMessages = false;
        prefs.sortDirection = PreferencesHelper.MESSAGES_SORT_NEW_FIRST;
        List<File> files = files(export(ShareTypeName.PDF, prefs));

        assertEquals(2, files.size());
        try {
            new PdfReader(files.get(1).getPath());
            fail("opened without the password");
        } catch (BadPasswordException expected) {
        }
        // The user password opens both parts, while the test above shows the second part cannot be
        // opened without one.
        PdfReader one = new PdfReader(files.get(0).getPath(), SECRET);
        PdfReader two = new PdfReader(files.get(1).getPath(), SECRET);
        // newest first: messages 6-3 with a header for each of their two days, then 2-0 with one
        assertEquals(6, pictures(one));
        assertEquals(4, pictures(two));
        int total = one.getNumberOfPages() + two.getNumberOfPages();
        String next = text(two, 1);
        // Numbering continues across parts. If part one has 2 pages of 3 in total, part two's
        // first page reads "page 3 of 3".
        assertTrue(next, next.contains("page " + (one.getNumberOfPages() + 1) + " of " + total));
        assertTrue(next, next.contains("Messages: 7 (sent: 3, received: 4)"));
    }

    @Test
    public void j12SearchablePdfSplitsByThePdfSettingsWithPassword() throws Exception {
        PreferencesHelper prefs = prefs();
        prefs.enableSearchablePDF = true;
        prefs.pdfSplitting = true;
        prefs.pdfSplitCount = 4;
        prefs.htmlSplitting = false;
        prefs.pdfPassword = "secret";
        List<File> files = files(export(ShareTypeName.PDF, prefs));

        assertEquals(2, files.size());
        try {
            new PdfReader(files.get(0).getPath());
            fail("opened without the password");
        } catch (BadPasswordException expected) {
        }
        PdfReader one = new PdfReader(files.get(0).getPath(), SECRET);
        // the page size goes to the renderer in thousandths of an inch, not whole inches
        assertEquals(595, one.getPageSize(1).getWidth(), 0.5);
        assertEquals(842, one.getPageSize(1).getHeight(), 0.5);
        String first = text(one, 1);
        // In the default oldest-first order with four messages per part, part one holds messages
        // 0–3.
        assertTrue(first, first.contains("Message 0") && first.contains("Message 3") && !first.contains("Message 4"));
        assertTrue(first, first.contains("Bob and Alice - page 1 of 1"));
        assertTrue(first, first.contains("Exported with Message Export"));
        assertTrue(text(new PdfReader(files.get(1).getPath(), SECRET), 1).contains("Message 6"));
    }

    @Test
    public void zipCancelledWhileWritingEndsWithoutAResult() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        ConversationAndMessages alice = new ConversationAndMessages(AppComponent.getInstance().getFetcher(app).getConversations(false).get(0), null);
        ShareExporter exporter = new ShareExporter(new ShareTypesAdapter(app).getShareType(ShareTypeName.ZIP),
                Collections.singletonList(alice), app, false, true, false, prefs());
        File part = new File(app.getCacheDir(), "part.txt");
        Files.write(part.toPath(), SECRET);
        exporter.extraFiles = new ArrayList<>(Collections.singletonList(part));
        // The listener reports cancelled from the start, so zipping must stop without calling
        // onFinish. The file list stays as the extra files alone.
        exporter.zipFiles(new ShareExporter.ExportListener() {
            public boolean isCancelled() { return true; }
            public void onFinish() { fail("finished"); }
            public void onProgress(int percentage) { }
        });
        assertEquals(Collections.singletonList(part), exporter.getFiles());
    }

    @Test
    @Config(qualifiers = "xxhdpi") // a dense screen: pages still keep to the set height
    public void j16PhotosInEachFormatAtTheSetSize() throws Exception {
        // photosFormat 0, 1 and 2 are expected to yield JPEG, PNG and WebP, in that order.
        String[] types = {"image/jpeg", "image/png", "image/webp"};
        PreferencesHelper prefs = prefs();
        prefs.photosWidth = 600;
        prefs.photosHeight = 700;
        for (int format = 0; format < 3; format++) {
            prefs.photosFormat = format;
            List<File> files = files(export(ShareTypeName.PHOTOS, prefs));

            // one message fits a page at this size, and no page is left with labels alone
            assertEquals(7, files.size());
            for (File file : files) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // Decodes only the header, which gives the type and size without loading pixels.
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), bounds);
                assertEquals(types[format], bounds.outMimeType);
                assertEquals(600, bounds.outWidth);
                assertTrue(file + " " + bounds.outHeight, bounds.outHeight <= 700);
            }
        }
    }
}
