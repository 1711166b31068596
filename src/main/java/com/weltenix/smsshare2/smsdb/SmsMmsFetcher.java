/*
 * Lists the SMS/MMS threads, loads each thread's messages and counts or searches them, all through
 * the one Context's content resolver. getConversations first maps the canonical address ids to
 * numbers, then turns each thread's recipient ids into contacts through getContact, which caches
 * lookups in a map owned by the caller. getMessagesFiltered reads the SMS rows and then the MMS
 * rows of one thread, with the same date selection that countMessages uses, then sorts them
 * together by date and numbers them. Apart from the context, no state is kept between calls.
 */
package com.weltenix.smsshare2.smsdb;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;
import android.provider.Telephony;
import android.text.TextUtils;

import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.smsdb.downloadmessages.MessageLoadListener;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's SMS and MMS threads from the Telephony provider, and names and photos from
 * ContactsContract. Conversation.address holds the thread id, the key the manager and the exports
 * pass back. Message.data holds the message row as JSON, with its MMS parts under "attachments".
 */
public class SmsMmsFetcher extends NoFetcher {

    private static final Uri THREADS_URI = Telephony.Threads.CONTENT_URI.buildUpon()
            .appendQueryParameter("simple", "true").build();
    /**
     * Maps the ids listed in a thread's recipient_ids to the phone addresses they stand for.
     */
    private static final Uri ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");
    private static final Uri PARTS_URI = Uri.parse("content://mms/part");

    // address types of an MMS (PduHeaders.FROM and PduHeaders.TO)
    private static final int ADDRESS_FROM = 137;
    private static final int ADDRESS_TO = 151;

    private final Context context;

    public SmsMmsFetcher(Context context) {
        this.context = context;
    }

    private Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, args, sortOrder);
    }

    /**
     * Reads a column by name; getColumnIndexOrThrow throws IllegalArgumentException when the
     * cursor has no such column.
     */
    private static String get(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * Every column goes in as a string keyed by its column name, so numeric columns end up as text
     * in the JSON of Message.data.
     */
    private static Map<String, Object> row(Cursor c) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < c.getColumnCount(); i++) {
            row.put(c.getColumnName(i), c.getString(i));
        }
        return row;
    }

    @Override
    public List<Conversation> getConversations(boolean fromCache) {
        // Built once up front, so resolving a thread's recipient ids needs no query per id.
        Map<String, String> addresses = new HashMap<>();
        Cursor c = query(ADDRESSES_URI, new String[]{"_id", "address"}, null, null, null);
        while (c.moveToNext()) {
            addresses.put(c.getString(0), c.getString(1));
        }
        c.close();

        List<Conversation> conversations = new ArrayList<>();
        // Shared by all threads of this call, so an address found in several threads is looked up
        // once and they all hold the same Contact2.
        Map<String, Contact2> contacts = new HashMap<>();
        // Only threads with at least one message, newest first.
        c = query(THREADS_URI, new String[]{"_id", "date", "message_count", "snippet", "recipient_ids"},
                "message_count > 0", null, "date DESC");
        while (c.moveToNext()) {
            Conversation conversation = new Conversation();
            conversation.address = c.getString(0);
            conversation.date = new Date(c.getLong(1));
            conversation.count = c.getInt(2);
            conversation.snippet = c.getString(3);
            // recipient_ids is space separated, so "3 7" gives two contacts; an id missing from
            // the map yields a null address, which getContact turns into null, and that recipient
            // is skipped.
            for (String id : TextUtils.split(c.getString(4), " ")) {
                Contact2 contact = getContact(addresses.get(id), contacts);
                if (contact != null) {
                    conversation.contacts.add(contact);
                }
            }
            conversations.add(conversation);
        }
        c.close();
        return conversations;
    }

    /**
     * Looks the address up in the contacts once per map; an unknown address gets a contact without
     * a name, keyed by the address. No address gives null.
     */
    private Contact2 getContact(String address, Map<String, Contact2> contacts) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        Contact2 contact = contacts.get(address);
        if (contact == null) {
            contact = new Contact2(address, null);
            contact.address = address;
            // Uri.encode keeps characters such as '+' intact inside the lookup path.
            Cursor c = query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)),
                    new String[]{PhoneLookup.LOOKUP_KEY, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_THUMBNAIL_URI},
                    null, null, null);
            // Only the first match is used; with no match the contact keeps just its address.
            if (c.moveToFirst()) {
                contact.lookupKey = c.getString(0);
                contact.name = c.getString(1);
                contact.photoUri = c.getString(2);
            }
            c.close();
            contacts.put(address, contact);
        }
        return contact;
    }

    /**
     * unit is the length of the date column's unit in milliseconds: 1 for SMS, 1000 for MMS.
     */
    private Cursor queryMessages(Uri uri, String[] projection, String threadId, ExportFilter filter, long unit) {
        // Each placeholder added below is matched by an argument appended in the same order.
        String selection = "thread_id = ?";
        List<String> args = new ArrayList<>();
        args.add(threadId);
        if (filter != null && filter.startTime > 0) {
            selection += " AND date >= ?";
            // Rounds the start up to whole units so the inclusive bound stays exact: startTime
            // 1500 with unit 1000 gives (1500 + 999) / 1000 = 2, so an MMS at 1 s is left out and
            // one at 2 s is kept.
            args.add(String.valueOf((filter.startTime + unit - 1) / unit));
        }
        if (filter != null && filter.endTime > 0) {
            selection += " AND date <= ?";
            // Rounds the end down: endTime 2500 with unit 1000 gives 2, so an MMS at 2 s (2000 ms)
            // is kept and one at 3 s is left out.
            args.add(String.valueOf(filter.endTime / unit));
        }
        return query(uri, projection, selection, args.toArray(new String[0]), null);
    }

    @Override
    public List<Message> getMessages(Conversation conversation, MessageLoadListener listener) {
        return getMessagesFiltered(conversation, null, listener);
    }

    @Override
    public List<Message> getMessagesFiltered(Conversation conversation, ExportFilter filter, MessageLoadListener listener) {
        List<Message> messages = new ArrayList<>();
        // Seeds the cache with the thread's own contacts, so recipients already known from the
        // thread list reuse those objects without a new lookup.
        Map<String, Contact2> contacts = new HashMap<>();
        for (Contact2 contact : conversation.contacts) {
            contacts.put(contact.address, contact);
        }

        // SMS dates are stored in milliseconds, hence unit 1.
        Cursor c = queryMessages(Telephony.Sms.CONTENT_URI, null, conversation.address, filter, 1);
        while (c.moveToNext()) {
            Message message = new Message();
            message.id = "sms" + get(c, "_id");
            message.recipient = getContact(get(c, "address"), contacts);
            message.text = get(c, "body");
            message.subject = get(c, "subject");
            message.date = new Date(c.getLong(c.getColumnIndexOrThrow("date")));
            setType(message, c.getInt(c.getColumnIndexOrThrow("type")), c.getInt(c.getColumnIndexOrThrow("status")));
            message.data = new JSONObject(row(c)).toString();
            messages.add(message);
        }
        c.close();

        // MMS dates are stored in seconds, hence unit 1000 here and the multiplication by 1000
        // when the date is set.
        c = queryMessages(Telephony.Mms.CONTENT_URI, null, conversation.address, filter, 1000);
        while (c.moveToNext()) {
            Message message = new Message();
            String id = get(c, "_id");
            message.id = "mms" + id;
            message.subject = get(c, "sub");
            message.date = new Date(c.getLong(c.getColumnIndexOrThrow("date")) * 1000);
            // An MMS has no SMS status, so STATUS_NONE lets its box alone decide the delivery
            // report: 0 when failed or queued, otherwise 1.
            setType(message, c.getInt(c.getColumnIndexOrThrow("msg_box")), Telephony.Sms.STATUS_NONE);
            // Needs isOut from setType first: a sent MMS takes its TO address, a received one its
            // FROM address.
            message.recipient = getContact(getMmsAddress(id, message.isOut ? ADDRESS_TO : ADDRESS_FROM), contacts);
            Map<String, Object> data = row(c);
            // readParts also fills message.text and message.attachments, since an MMS keeps its
            // body in its parts.
            data.put("attachments", readParts(message, id));
            message.data = new JSONObject(data).toString();
            messages.add(message);
        }
        c.close();

        // Collections.sort is stable, so an SMS and an MMS with the same date keep their order,
        // SMS first.
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message m1, Message m2) {
                return m1.date.compareTo(m2.date);
            }
        });
        // Numbers run from 1 in date order over the filtered set only, so the same message can get
        // a different number under another filter.
        for (int i = 0; i < messages.size(); i++) {
            messages.get(i).seqNumber = i + 1;
        }
        return messages;
    }

    /**
     * SMS types and MMS boxes share their numbers (1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed,
     * 6 queued). A delivered SMS gets report 2; a failed or queued one gets 0.
     */
    private static void setType(Message message, int type, int status) {
        // isOut is true for any type but inbox.
        message.isOut = type != Telephony.Sms.MESSAGE_TYPE_INBOX;
        switch (type) {
            case Telephony.Sms.MESSAGE_TYPE_SENT:
                message.messageType = Message.MessageType.SENT;
                break;
            case Telephony.Sms.MESSAGE_TYPE_DRAFT:
                message.messageType = Message.MessageType.DRAFT;
                break;
            case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
                message.messageType = Message.MessageType.OUTBOX;
                break;
            case Telephony.Sms.MESSAGE_TYPE_FAILED:
                message.messageType = Message.MessageType.FAILED;
                break;
            case Telephony.Sms.MESSAGE_TYPE_QUEUED:
                message.messageType = Message.MessageType.QUEUED;
                break;
            default:
                message.messageType = Message.MessageType.INBOX;
        }
        // The checks run in order, so a complete status gives 2 whatever the type; a sent SMS with
        // status none falls through to 1.
        if (status == Telephony.Sms.STATUS_COMPLETE) {
            message.deliveryReport = 2;
        }
        else if (status == Telephony.Sms.STATUS_FAILED || message.messageType == Message.MessageType.FAILED
                || message.messageType == Message.MessageType.QUEUED) {
            message.deliveryReport = 0;
        }
        else {
            message.deliveryReport = 1;
        }
    }

    /**
     * Takes the first address of the given type from the message's own addr table; null when there
     * is none, which leaves the message without a recipient.
     */
    private String getMmsAddress(String id, int type) {
        Cursor c = query(Uri.parse("content://mms/" + id + "/addr"), new String[]{"address"},
                "type = ?", new String[]{String.valueOf(type)}, null);
        String address = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return address;
    }

    /**
     * Joins the text parts into message.text and adds the other parts, except the SMIL layout, as
     * attachments. Returns every part row for Message.data.
     */
    private List<Object> readParts(Message message, String id) {
        List<String> texts = new ArrayList<>();
        List<Object> parts = new ArrayList<>();
        // Sorted by seq so the text parts are joined in the order they appear in the message.
        Cursor c = query(PARTS_URI, null, "mid = ?", new String[]{id}, "seq");
        while (c.moveToNext()) {
            String type = get(c, "ct");
            // The content type must equal "text/plain" exactly; a text part with null text is
            // neither joined nor attached.
            if ("text/plain".equals(type) && get(c, "text") != null) {
                texts.add(get(c, "text"));
            }
            else if (!"application/smil".equals(type)) {
                // Falls back to the content location when the part has no name.
                String name = get(c, "name") != null ? get(c, "name") : get(c, "cl");
                Uri uri = ContentUris.withAppendedId(PARTS_URI, c.getLong(c.getColumnIndexOrThrow("_id")));
                message.attachments.add(new Attachment(context, name, type, uri, true));
            }
            // Every part is recorded, text and SMIL included, each as a map whose "data" holds the
            // part row as a JSON string.
            parts.add(Collections.singletonMap("data", new JSONObject(row(c)).toString()));
        }
        c.close();
        // Several text parts become lines of one text; with none the text is an empty string.
        message.text = TextUtils.join("\n", texts);
        return parts;
    }

    @Override
    public int countMessages(String conversationId, ExportFilter filter) {
        // Uses the same selection as getMessagesFiltered, so the count matches what a load with
        // this filter returns.
        Cursor c = queryMessages(Telephony.Sms.CONTENT_URI, new String[]{"_id"}, conversationId, filter, 1);
        int count = c.getCount();
        c.close();
        c = queryMessages(Telephony.Mms.CONTENT_URI, new String[]{"_id"}, conversationId, filter, 1000);
        count += c.getCount();
        c.close();
        return count;
    }

    /**
     * Matches the search string, ignoring case, against the contacts' names and addresses and the
     * snippet.
     */
    @Override
    public List<Conversation> searchConversations(String searchString) {
        // Both sides are lowercased with the default locale, so the match ignores case.
        String search = searchString.toLowerCase();
        List<Conversation> found = new ArrayList<>();
        // Queries the provider again on every search.
        for (Conversation conversation : getConversations(false)) {
            boolean matches = contains(conversation.snippet, search);
            for (Contact2 contact : conversation.contacts) {
                // Once a conversation matches, later contacts cannot unset it.
                matches |= contains(contact.name, search) || contains(contact.address, search);
            }
            if (matches) {
                found.add(conversation);
            }
        }
        return found;
    }

    private static boolean contains(String text, String search) {
        return text != null && text.toLowerCase().contains(search);
    }

    /**
     * The device owner's name, photo and first phone number; an empty contact when there is no
     * profile.
     */
    @Override
    public Contact2 getProfile() {
        Contact2 me = new Contact2();
        // Name and photo come from the profile row; the phone number needs a second query over the
        // profile's data rows.
        Cursor c = query(Profile.CONTENT_URI, new String[]{Profile.DISPLAY_NAME, Profile.PHOTO_THUMBNAIL_URI},
                null, null, null);
        if (c.moveToFirst()) {
            me.name = c.getString(0);
            me.photoUri = c.getString(1);
        }
        c.close();
        c = query(Uri.withAppendedPath(Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                new String[]{Phone.NUMBER}, ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{Phone.CONTENT_ITEM_TYPE}, null);
        // Only the first phone number is used.
        if (c.moveToFirst()) {
            me.address = c.getString(0);
        }
        c.close();
        me.loadPhoto(true);
        return me;
    }

    @Override
    public List<Conversation> getAllConversations() {
        // Same as getConversations; the flag passed is not read there.
        return getConversations(false);
    }
}
