/*
 * Fills the phone data with one thread of three messages, runs the download through the service
 * the manager starts, and waits until the store holds the thread's extra data. It then checks the
 * stored messages, the image attachment and the extra data. A second part checks that a later
 * download adds only messages newer than the last one.
 */
package com.weltenix.smsshare2;

import android.app.Application;
import android.content.Intent;

import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.smsdb.ConversationManager;
import com.weltenix.smsshare2.smsdb.database.entities.ExtraConversationData;
import com.weltenix.smsshare2.smsdb.downloadmessages.MessagesDownloadingService;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.smsdb.store.ConversationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J35: downloaded messages are kept in the ObjectBox store and read back. ObjectBox's native
 * library is served for x86-64 only; on other machines App cannot open the store and this fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationStoreTest {

    @Test
    public void downloadStoresMessagesAndReadsThemBack() throws Exception {
        PhoneData phone = new PhoneData();
        phone.contact("+15550001", "Alice");
        // Times are plain millisecond values, so stored dates and the last update time can be
        // compared exactly.
        phone.thread(1, 3000000L, "", 3, "+15550001");
        phone.sms(1, "+15550001", "hi", 1000000L, 1);
        phone.mms(1, "+15550001", "look", 2000000L, "photo.jpg", "image/jpeg", new byte[]{1});
        phone.sms(1, "+15550001", "bye", 3000000L, 2);
        ConversationManager manager = ConversationManager.getInstance();
        Conversation conversation = AppComponent.getInstance().getFetcher(phone.context).getConversations(false).get(0);

        // the download runs in MessagesDownloadingService, as the manager starts it
        manager.startMessagesDownload(conversation);
        Intent start = shadowOf((Application) phone.context).getNextStartedService();
        // The service is built from the intent the manager queued and gets one start command; the
        // download may finish on another thread, so the test polls below.
        Robolectric.buildService(MessagesDownloadingService.class, start).create().startCommand(0, 1);
        // Polls up to 100 times at 20 ms, about two seconds in all, until the thread's extra data
        // appears, which the test takes as the sign that the download was stored.
        for (int i = 0; i < 100 && ConversationStore.getExtraData("1") == null; i++) Thread.sleep(20);

        List<Message> stored = ConversationStore.getMessages(phone.context, conversation);
        assertEquals(3, stored.size());
        assertEquals("hi", stored.get(0).text);
        assertEquals("Alice", stored.get(0).recipient.name);
        assertEquals("+15550001", stored.get(0).recipient.address);
        Message picture = stored.get(1);
        assertEquals("look", picture.text);
        assertEquals(2000000L, picture.date.getTime());
        Attachment attachment = picture.attachments.get(0);
        assertEquals("photo.jpg", attachment.fileName);
        assertEquals("image/jpeg", attachment.contentType);
        assertEquals("content://mms/part/2", attachment.uri.toString());
        // The last message was added with type 2 and must be stored as outgoing.
        assertTrue(stored.get(2).isOut);
        ExtraConversationData extras = ConversationStore.getExtraData("1");
        assertTrue(extras.loadedToEnd);
        // The last update time must equal the newest message's date, 3000000.
        assertEquals(3000000L, extras.lastUpdateTime.getTime());

        // only messages newer than the last download are added
        assertEquals(3, manager.downloadMessages(conversation, null).size());
        phone.sms(1, "+15550001", "new", 4000000L, 1);
        List<Message> added = manager.downloadMessages(conversation, null);
        assertEquals(1, added.size());
        assertEquals("new", added.get(0).text);
        assertEquals(4, ConversationStore.getMessages(phone.context, conversation).size());
    }
}
