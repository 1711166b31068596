/*
 * Tests the Print entry of the export result screen. Each case exports the seeded rows through
 * RenderedExportTest.export, opens ExportDialog with that job's result and picks the first item
 * under Options. A shadow of PrintManager records each job's name and adapter in static lists
 * instead of printing. printed() then runs the last adapter's layout and write into a temporary
 * PDF, and printedText() extracts text from its first page for the assertions. Because the lists
 * are static and outlive a single test, rows() clears them before each test.
 */
package com.weltenix.smsshare2.print;

import android.content.Intent;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import androidx.appcompat.app.AlertDialog;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.weltenix.smsshare2.PhoneData;
import com.weltenix.smsshare2.RenderingWebView;
import com.weltenix.smsshare2.dialogs.ExportDialog;
import com.weltenix.smsshare2.sharer.RenderedExportTest;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.sharer.service.events.JobDoneEvent;
import com.weltenix.smsshare2.util.PreferencesHelper;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.resources.ViewIds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J21: Print under Options of the export result screen, for each kind of exported file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RenderingWebView.class, PrintTest.RecordingPrintManager.class})
public class PrintTest {

    /** The print framework's entry: records the jobs handed to it. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * names and adapters are appended together, so the same index pairs a job's name with its
         * adapter.
         */
        static final List<String> names = new ArrayList<>();
        static final List<PrintDocumentAdapter> adapters = new ArrayList<>();

        /**
         * Records the job and returns no PrintJob.
         */
        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            names.add(name);
            adapters.add(adapter);
            return null;
        }
    }

    @Before
    public void rows() {
        // Seeds the messages, then empties the lists left by an earlier test.
        RenderedExportTest.insertRows(new PhoneData());
        RecordingPrintManager.names.clear();
        RecordingPrintManager.adapters.clear();
    }

    /** Exports, opens the result screen as the share controller does and picks Print under Options. */
    private File exportAndPrint(ShareTypeName type, PreferencesHelper prefs) throws Exception {
        JobDoneEvent done = RenderedExportTest.export(type, prefs);
        // Builds the same intent the share controller uses, from the done event's files, options
        // and flags.
        Intent intent = ExportDialog.createIntent(RuntimeEnvironment.getApplication(), new ArrayList<>(done.files),
                done.options, type, done.restorable, done.includeMedia);
        ExportDialog screen = Robolectric.buildActivity(ExportDialog.class, intent).setup().get();
        screen.findViewById(ViewIds.options).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        PhoneData.idle();
        // The first written file is returned, since job names are checked against its name.
        return done.files.get(0);
    }

    /** Runs the last job's adapter as the print framework does, into a file. */
    private static File printed() throws Exception {
        PrintDocumentAdapter adapter = RecordingPrintManager.adapters.get(RecordingPrintManager.adapters.size() - 1);
        File out = File.createTempFile("printed", ".pdf");
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build();
        // Uses A4 for both the old and new attributes. The callbacks ignore results; the written
        // file is checked instead.
        adapter.onLayout(attributes, attributes, new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                }, null);
        // The descriptor is opened read-write on the temporary file and closed after onWrite
        // returns.
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE);
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                });
        fd.close();
        return out;
    }

    private static String printedText() throws Exception {
        // Runs of whitespace become single spaces, so line breaks in the printed page cannot
        // defeat the contains checks.
        return PdfTextExtractor.getTextFromPage(new PdfReader(printed().getPath()), 1).replaceAll("\\s+", " ");
    }

    @Test
    public void j21PrintsEachExportedKind() throws Exception {
        PreferencesHelper prefs = RenderedExportTest.prefs();
        // For text and HTML exports, the job is named after the exported file.
        for (ShareTypeName type : new ShareTypeName[]{ShareTypeName.TEXT, ShareTypeName.HTML}) {
            File file = exportAndPrint(type, prefs);
            assertEquals(file.getName(), RecordingPrintManager.names.get(RecordingPrintManager.names.size() - 1));
            assertTrue(printedText().contains("Message 6"));
        }

        exportAndPrint(ShareTypeName.CSV, prefs);
        String table = printedText();
        // the column headers follow the title; the messages counter line is not taken for them
        assertTrue(table, table.contains("Name Phone Text Date") && table.contains("Message 6"));
        assertFalse(table, table.contains("7 messages"));

        File pdf = exportAndPrint(ShareTypeName.PDF, prefs);
        // A PDF export must reach the printer byte for byte as written.
        assertArrayEquals(FileUtils.readFileToByteArray(pdf), FileUtils.readFileToByteArray(printed()));

        // With a 5000-pixel page height, the photo export is still printed as the fifth job,
        // counting one job for each earlier export.
        prefs.photosHeight = 5000;
        File photo = exportAndPrint(ShareTypeName.PHOTOS, prefs);
        assertEquals(5, RecordingPrintManager.names.size());
        assertEquals(photo.getName(), RecordingPrintManager.names.get(4));
        assertNotNull(RecordingPrintManager.adapters.get(4));
    }

    @Test
    public void pdfWithAPasswordIsNotPrinted() throws Exception {
        // Set before prefs() clones the singleton, so both the export copy and the singleton carry
        // the password.
        PreferencesHelper.getInstance().pdfPassword = "secret";
        exportAndPrint(ShareTypeName.PDF, RenderedExportTest.prefs());
        // No job may be recorded; a toast explains why instead.
        assertTrue(RecordingPrintManager.names.isEmpty());
        assertEquals("A password-protected PDF cannot be printed.", ShadowToast.getTextOfLatestToast());
    }
}
