/*
 * Checks that ChatImporter turns an exported chat text into messages, first from a lone text file
 * with no media and then from a zip unpacked by ZipExtractor. Each import goes through load, which
 * builds the importer with the shared files, sets the callback, loads the chat and calls
 * PhoneData.idle before any result is read. importAndCheck turns every callback except contact
 * resolution into a failure and checks the same expected conversation for both sources. A third
 * check covers parseDateFallback reading a 12 AM time.
 */
package com.weltenix.whatsappexporter;

import android.content.Context;
import android.net.Uri;

import com.weltenix.smsshare2.PhoneData;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J33: an exported chat text, and a zip of it with its media, become a conversation. */
@RunWith(RobolectricTestRunner.class)
public class ChatImporterTest {
    /**
     * Used both as the text file's name and as its zip entry name; ChooseMediaTest reuses it, so
     * the expected participant depends on it.
     */
    static final String CHAT_NAME = "WhatsApp Chat with John Doe.txt";
    static final String IMAGE = "IMG-20191231-WA0001.jpg";
    /**
     * Five lines carry a timestamp, but the first has no sender and gives no message, so four are
     * expected. The sender text contains a colon, a continuation line is followed by a blank line,
     * one message names an attached file with a caption below it, and the last one omits its
     * media.
     */
    static final String CHAT = "12/31/19, 9:00 PM - Messages and calls are end-to-end encrypted. Tap to learn more.\n"
            + "12/31/19, 9:05 PM - John Doe: Hello there\n"
            + "12/31/19, 9:06 PM - Me Myself: Hi: how are you?\n"
            + "a second line\n"
            + "\n"
            + "12/31/19, 9:07 PM - John Doe: " + IMAGE + " (file attached)\n"
            + "the map\n"
            + "12/31/19, 9:08 PM - John Doe: <Media omitted>\n";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the anonymous callback, which cannot assign a local variable of importAndCheck.
     */
    private boolean resolved;

    /**
     * Overwrites any existing file and returns the same File so callers can write and use it in
     * one expression; ChooseMediaTest uses it too.
     */
    static File write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Imports the chat file with the shared files, as the import flow does. */
    static ChatImporter load(Context context, Uri chat, List<Uri> shared, ChatImporter.ImportCallback callback) throws InterruptedException {
        ChatImporter importer = new ChatImporter(context, shared);
        // Set before loadChat so that no callback from the load is missed; ChooseMediaTest passes
        // null here.
        importer.setCallback(callback);
        importer.loadChat(chat);
        // Callers read the importer's fields right after this returns, so whatever loadChat leaves
        // queued is run here first.
        PhoneData.idle();
        return importer;
    }

    private ChatImporter importAndCheck(Uri chat, List<Uri> shared) throws InterruptedException {
        // Reset so that a resolution from an earlier import in the same test does not count.
        resolved = false;
        ChatImporter importer = load(context, chat, shared, new ChatImporter.ImportCallback() {
            public void onDuplicateContacts(String name, Contact2[] duplicates) { }
            public void onContactsResolved() { resolved = true; }
            // The error, not-a-chat and owner-unresolved paths fail the test; duplicate contacts
            // are ignored.
            public void onError(Exception e) { throw new AssertionError(e); }
            public void onNotAChat() { throw new AssertionError("not a chat"); }
            public void onOwnerUnresolved() { throw new AssertionError("owner unresolved"); }
        });
        assertTrue(resolved);
        assertEquals("whatsapp", importer.chat.address);
        // Four: one per sender line, since the opening notice line adds nothing.
        assertEquals(4, importer.chat.count);
        // the owner is the sender the file name does not name; the other one is the participant
        assertEquals(1, importer.chat.contacts.size());
        assertEquals("John Doe", importer.chat.contacts.get(0).name);
        List<Message> m = importer.messages;
        assertEquals(4, m.size());
        assertEquals("Hello there", m.get(0).text);
        assertFalse(m.get(0).isOut);
        // Same object, not just an equal one: an incoming message points at the chat's contact
        // instance.
        assertSame(importer.chat.contacts.get(0), m.get(0).recipient);
        // The continuation line is joined with a newline, while the blank line before the next
        // timestamp is dropped.
        assertEquals("Hi: how are you?\na second line", m.get(1).text);
        assertTrue(m.get(1).isOut);
        // GregorianCalendar months start at 0, so 11 is December, and 9:06 PM is hour 21.
        assertEquals(new GregorianCalendar(2019, 11, 31, 21, 6).getTime(), m.get(1).date);
        // The chat takes the date of its last message, 9:08 PM.
        assertEquals(new GregorianCalendar(2019, 11, 31, 21, 8).getTime(), importer.chat.date);
        assertEquals("the map", m.get(2).text); // a caption after the attachment, without a leading line break
        assertEquals(1, m.get(2).attachments.size());
        Attachment a = m.get(2).attachments.get(0);
        assertEquals(IMAGE, a.fileName);
        assertEquals(m.get(2).date, a.creationDate);
        // The omitted-media line gives a message without an attachment but sets the flag checked
        // next.
        assertTrue(m.get(3).attachments.isEmpty());
        assertTrue(importer.hasMediaOmitted);
        assertTrue(importer.hasAttachments());
        return importer;
    }

    @Test
    public void chatTextAndZipBecomeAConversation() throws Exception {
        File txt = write(new File(context.getCacheDir(), CHAT_NAME), CHAT.getBytes("UTF-8"));
        // With nothing shared, the named image cannot be matched to a file.
        Attachment missing = importAndCheck(Uri.fromFile(txt), Collections.<Uri>emptyList()).messages.get(2).attachments.get(0);
        assertNull(missing.uri);
        assertFalse(missing.exact);

        File zip = new File(context.getCacheDir(), "WhatsApp Chat with John Doe.zip");
        // The zip holds the chat text and the image as three dummy bytes.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(CHAT_NAME));
            out.write(CHAT.getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry(IMAGE));
            out.write(new byte[]{1, 2, 3});
        }
        final List<Uri> extracted = new ArrayList<>();
        ZipExtractor.extractAsync(context, Uri.fromFile(zip), new ZipExtractor.ExtractionListener() {
            public void onSuccess(List<Uri> files) { extracted.addAll(files); }
            public void onError(Exception e) { throw new AssertionError(e); }
        });
        // The extraction listener fills the list only after this wait.
        PhoneData.idle();
        assertEquals(2, extracted.size());
        // The order of the extracted files is not assumed; the text file is told apart by its .txt
        // suffix.
        Uri chat = extracted.get(0).getPath().endsWith(".txt") ? extracted.get(0) : extracted.get(1);
        Uri image = extracted.get(0) == chat ? extracted.get(1) : extracted.get(0);
        // Every extracted file is passed as shared, including the chat text itself.
        Attachment found = importAndCheck(chat, extracted).messages.get(2).attachments.get(0);
        assertEquals(image, found.uri);
        assertTrue(found.exact);
        // The content type follows from the .jpg name.
        assertEquals("image/jpeg", found.contentType);
    }

    @Test
    public void fallbackParserReadsTwelveAmAsMidnight() throws Exception {
        ChatImporter.DateOrder order = new ChatImporter.DateOrder();
        // The group numbers tell parseDateFallback where month, day and year sit in its match;
        // month first reads 12/31/19 as 31 December 2019.
        order.monthGroup = 1;
        order.dayGroup = 3;
        order.yearGroup = 5;
        // 12:30 AM is expected as hour 0, not hour 12.
        assertEquals(new GregorianCalendar(2019, 11, 31, 0, 30).getTime(),
                ChatImporter.parseDateFallback("12/31/19, 12:30 AM", order));
    }
}
