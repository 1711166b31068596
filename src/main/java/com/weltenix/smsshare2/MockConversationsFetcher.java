/*
 * Serves a fixed demo data set through ConversationSource: one saved contact, four messages with
 * that contact (one carrying an image attachment) and a single conversation wrapping them. The
 * constructor builds these in dependency order and keeps them in final fields, which the getters
 * then return directly, so every caller sees the same list instances. The filtered getter and the
 * counter share one date-range filter over that message list. The sync, search, archive and
 * SMS-app methods return constants or null.
 */
package com.weltenix.smsshare2;

import android.content.Context;

import androidx.annotation.NonNull;

import fetchers.ConversationListener;
import fetchers.ConversationSource;
import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Contact;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.ResourceUtils;

import mockdata.MockResources;
import callbacks.MessageCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MockConversationsFetcher implements ConversationSource{
    private final Context context;
    private final List<Conversation> conversations;
    private final List<Message> messages;
    private final Contact momContact;

    public MockConversationsFetcher(Context context) {
        this.context = context;
        this.momContact = buildMomContact();
        // Must run after buildMomContact, because each message stores momContact as its recipient,
        // and before buildConversations, which reads the message count and the last message.
        this.messages = buildMessages();
        this.conversations = buildConversations();

    }

    private List<Conversation> buildConversations() {

        Conversation conversation = new Conversation();

        conversation.id = "mockConversation";
        conversation.participants = new ArrayList<>();
        conversation.participants.add(momContact);
        // The message count is 4, and the snippet is the text of message "4", the newest one,
        // because buildMessages adds them oldest first.
        conversation.messageCount = messages.size();
        conversation.snippet = messages.get(messages.size()-1).text;

        List<Conversation> conversations = new ArrayList<>();

        conversations.add(conversation);
        return conversations;
    }

    private List<Message> buildMessages() {
        List<Message> messages = new ArrayList<>();

        Message message = new Message();

        message.isOut = true;
        message.recipient = momContact;
        // The offsets before construction time are 86400000/10 = 8,640,000 ms (2.4 h), then
        // 7,920,000 (2.2 h), 6,960,000 (about 1.93 h) and 86400000/18 = 4,800,000 (about 1.33 h),
        // so list order matches date order.
        message.date = new Date(new Date().getTime() - 86400000/10L);
        message.data = "demo message";
        message.id = "1";
        message.text = "Mom, I got A+ in Chemistry";
        messages.add(message);

        message = new Message();

        message.isOut = false;
        message.recipient = momContact;
        message.date = new Date(new Date().getTime() - 7920000L);
        message.data = "demo message";
        message.id = "2";

        message.text = "WDF!! Well Done...";

        Attachment attachment = new Attachment();
        attachment.fileName = "mock_msg_smiley.jpg";
        attachment.contentType = "image/jpg";
        // The URI is formed from the app's package name and a bundled resource, so the image comes
        // from the APK rather than device storage.
        attachment.uri = ResourceUtils.getResourceUri(context.getPackageName(), MockResources.smileyImage);
        attachment.setContext(context);

        message.attachments.add(attachment);

        messages.add(message);

        message = new Message();

        message.isOut = true;
        message.recipient = momContact;
        message.date = new Date(new Date().getTime() - 6960000L);
        message.data = "demo message";
        message.id = "3";
        message.text = "Mom, What do you think WDF means?";
        messages.add(message);

        message = new Message();

        message.isOut = false;
        message.recipient = momContact;
        message.date = new Date(new Date().getTime() - 86400000/18L);
        message.data = "demo message";
        message.id = "4";
        message.text = "Well That's Fantastic";
        messages.add(message);

        return messages;
    }

    @NonNull
    private Contact buildMomContact() {
        Contact momContact = new Contact();

        momContact.numberId = "1238721980";
        momContact.fullName = "Mom";
        momContact.photoUri = ResourceUtils.getResourceUri(context.getPackageName(), MockResources.momPhoto).toString();

        // setSaved declares IOException. A failure is only printed, and the contact is still
        // returned.
        try {
            momContact.setSaved(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return momContact;
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isSyncing() {
        return false;
    }

    @Override
    public List<Conversation> getArchivedConversations() {
        // Returns null rather than an empty list, so callers must check for null here and in
        // searchConversations.
        return null;
    }

    @Override
    public List<Conversation> getConversations(boolean b) {
        return conversations;
    }

    @Override
    public boolean hasPendingSync() {
        return false;
    }

    @Override
    public List<Conversation> searchConversations(String q) {
        return null;
    }

    @Override
    public List<Message> getMessages(Conversation conversation, MessageCallback messageCallback) {
        // Ignores both arguments and hands back the shared list itself.
        return messages;
    }


    /**
     * Both bounds are inclusive, and a value of zero or less disables that bound. For example,
     * startTime set to construction time minus 7,200,000 ms drops messages 1 and 2 (2.4 h and 2.2
     * h old) and keeps 3 and 4.
     */
    private List<Message> filterMessages(ExportFilter filter) {
        // A null filter returns the shared field itself, not a new list.
        if (filter==null) return messages;
        List<Message> filteredMessages = new ArrayList<>();
        for (Message message : messages) {
            if (filter.startTime>0 && message.date.getTime() < filter.startTime) {
                continue;
            }
            if (filter.endTime>0 && message.date.getTime() > filter.endTime) {
                continue;
            }
            filteredMessages.add(message);
        }
        return filteredMessages;
    }



    @Override
    public List<Message> getFilteredMessages(Conversation conversation, ExportFilter filter, MessageCallback messageCallback) {
        return filterMessages(filter);
    }

    @Override
    public Contact getSelfContact() {
        // Builds a new Contact on every call instead of caching one. Unlike momContact, it is
        // never marked saved.
        Contact me = new Contact();
        me.numberId = "09837209498";
        me.fullName = "Me";
        me.photoUri = ResourceUtils.getResourceUri(context.getPackageName(), MockResources.selfPhoto).toString();

        return me;
    }


    @Override
    public Class getDeliveryReceiverClass() {
        return null;
    }

    @Override
    public boolean isDefaultSmsApp() {
        return false;
    }


    @Override
    public boolean isMmsSupported() {
        return false;
    }

    @Override
    public void setChangeListener(ConversationListener conversationListener) {

    }

    @Override
    public int countMessages(String conversationId, ExportFilter filter) {
        // Uses the same filter as getFilteredMessages, so the count matches that list's size.
        // conversationId is not consulted.
        return filterMessages(filter).size();
    }

}
