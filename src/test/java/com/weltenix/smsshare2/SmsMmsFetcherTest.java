/*
 * Checks the fetcher supplied by AppComponent over rows written through PhoneData: how threads
 * turn into conversations with their contacts, how a thread's SMS and MMS rows merge into one
 * date-ordered list with MMS file parts as attachments, and how an export filter's start and end
 * times bound both the count and the list. Each test writes its own rows, and the PhoneData field
 * is initialised before the fetcher so the provider is registered first.
 */
package com.weltenix.smsshare2;

import android.content.ContentValues;
import android.net.Uri;

import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.smsdb.Fetcher;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The phone fetcher's rules: threads to conversations, MMS parts to attachments, date filter bounds. */
@RunWith(RobolectricTestRunner.class)
public class SmsMmsFetcherTest {
    private final PhoneData phone = new PhoneData();
    /**
     * Field initialisers run in order, so the provider that phone registers is in place before the
     * fetcher is created.
     */
    private final Fetcher fetcher = AppComponent.getInstance().getFetcher(phone.context);

    /**
     * Message ids are strings such as "mms" followed by the row id that mms() returned, so lists
     * are compared by id.
     */
    private static List<String> ids(List<Message> messages) {
        List<String> ids = new ArrayList<>();
        for (Message m : messages) ids.add(m.id);
        return ids;
    }

    @Test
    public void threadsBecomeConversationsNewestFirst() {
        phone.contact("+15550001", "Alice");
        phone.thread(7, 2000000L, "hello", 3, "+15550001");
        phone.thread(8, 3000000L, "group", 1, "+15550001", "+15550002");
        phone.thread(9, 4000000L, "", 0, "+15550003"); // no messages left: not listed

        // Conversations come newest first: thread 8 (3000000) before thread 7 (2000000), while
        // thread 9 is left out because its count is 0.
        List<Conversation> conversations = fetcher.getConversations(false);
        assertEquals(2, conversations.size());
        Conversation group = conversations.get(0);
        assertEquals("8", group.address);
        assertEquals(3000000L, group.date.getTime());
        assertEquals("group", group.snippet);
        // The known number takes its name and lookup key from the contact row; the number with no
        // contact keeps only its address, with a null name.
        assertEquals("Alice", group.contacts.get(0).name);
        assertEquals("key+15550001", group.contacts.get(0).lookupKey);
        assertEquals("+15550002", group.contacts.get(1).address);
        assertNull(group.contacts.get(1).name);
        Conversation alice = conversations.get(1);
        assertEquals("7", alice.address);
        assertEquals(3, alice.count);
        assertEquals("hello", alice.snippet);
        // The phone source needs no login but does need loading.
        assertFalse(fetcher.isLoggedIn());
        assertTrue(fetcher.needsLoading());
    }

    @Test
    public void mmsPartsBecomeAttachmentsAndMessagesMergeByDate() throws Exception {
        phone.contact("+15550001", "Alice");
        phone.thread(7, 3000000L, "", 3, "+15550001");
        phone.sms(7, "+15550001", "first", 1000000L, 1);
        phone.sms(7, "+15550001", "last", 3000000L, 2);
        long mms = phone.mms(7, "+15550001", "look", 2000000L, "photo.jpg", "image/jpeg", "JPEGDATA".getBytes());
        // A layout part with no seq and no name is added, and the size check below shows that it
        // is not turned into an attachment.
        ContentValues smil = new ContentValues();
        smil.put("mid", mms);
        smil.put("ct", "application/smil");
        phone.context.getContentResolver().insert(Uri.parse("content://mms/part"), smil);
        // a text file is an attachment, not message text
        File note = new File(phone.context.getCacheDir(), "note.txt");
        FileUtils.writeStringToFile(note, "a list", "UTF-8");
        ContentValues file = new ContentValues();
        file.put("mid", mms);
        file.put("seq", 2);
        file.put("ct", "text/plain");
        file.put("name", "note.txt");
        file.put("_data", note.getPath());
        phone.context.getContentResolver().insert(Uri.parse("content://mms/part"), file);

        List<Message> messages = fetcher.getMessagesFiltered(fetcher.getConversations(false).get(0), null, null);
        // Dates of 1000000, 2000000 and 3000000 place the MMS between the two SMS, and seqNumber
        // then counts 1, 2, 3 across the merged list rather than per source.
        assertEquals(Arrays.asList("sms1", "mms" + mms, "sms2"), ids(messages));
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(messages.get(0).seqNumber, messages.get(1).seqNumber, messages.get(2).seqNumber));
        // Type 2 marks the last SMS as sent.
        assertTrue(messages.get(2).isOut);
        Message picture = messages.get(1);
        assertEquals("look", picture.text);
        assertEquals("Alice", picture.recipient.name);
        assertEquals(2000000L, picture.date.getTime());
        assertEquals(2, picture.attachments.size()); // neither the text nor the layout part
        // The text/plain part that has a file name counts as an attachment and comes after the
        // photo, which matches both its seq of 2 and its insert order.
        assertEquals("note.txt", picture.attachments.get(1).fileName);
        Attachment attachment = picture.attachments.get(0);
        assertEquals("photo.jpg", attachment.fileName);
        assertEquals("image/jpeg", attachment.contentType);
        // The attachment URI opens, through the provider, the same bytes that were written to the
        // cache file.
        assertEquals("JPEGDATA", IOUtils.toString(phone.context.getContentResolver().openInputStream(attachment.uri), "UTF-8"));
    }

    @Test
    public void dateFilterBoundsAreInclusiveAndZeroIsOpen() throws Exception {
        phone.thread(7, 1500000L, "", 3, "+15550001");
        phone.sms(7, "+15550001", "a", 1000000L, 1);
        long mms = phone.mms(7, "+15550001", "b", 1200000L, "x.jpg", "image/jpeg", new byte[1]); // stored in seconds
        phone.sms(7, "+15550001", "c", 1500000L, 1);
        Conversation conversation = fetcher.getConversations(false).get(0);
        ExportFilter filter = new ExportFilter();

        // A new filter bounds nothing, and -1 for both ends behaves the same, so all three
        // messages count.
        assertEquals(3, fetcher.countMessages("7", filter));
        filter.startTime = -1;
        filter.endTime = -1;
        assertEquals(3, fetcher.countMessages("7", filter));

        // Both ends are inclusive: 1200000 keeps the MMS, whose stored 1200 seconds compares as
        // 1200000, and 1500000 keeps SMS c, while SMS a at 1000000 falls outside.
        filter.startTime = 1200000L;
        filter.endTime = 1500000L;
        assertEquals(Arrays.asList("mms" + mms, "sms2"), ids(fetcher.getMessagesFiltered(conversation, filter, null)));
        assertEquals(2, fetcher.countMessages("7", filter));

        // Moving each bound inward by one millisecond excludes both edge messages and leaves none.
        filter.startTime = 1200001L;
        filter.endTime = 1499999L;
        assertEquals(0, fetcher.countMessages("7", filter));

        // A start of 0 leaves the range open, and an end of 1199999 stops just before the MMS, so
        // only SMS a remains.
        filter.startTime = 0;
        filter.endTime = 1199999L;
        assertEquals(Arrays.asList("sms1"), ids(fetcher.getMessagesFiltered(conversation, filter, null)));
    }
}
