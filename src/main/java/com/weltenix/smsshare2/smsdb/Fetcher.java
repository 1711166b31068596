/*
 * Defines the data source that ConversationManager reads through. It covers conversation listing
 * and search, message loading with an optional ExportFilter and progress listener, and message
 * counting. It also covers login state and the login activity, the profile, and the busy, syncing,
 * pending-sync and needs-loading flags.
 */
package com.weltenix.smsshare2.smsdb;

import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.smsdb.downloadmessages.MessageLoadListener;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;

import java.util.List;

public interface Fetcher {

    List<Conversation> getConversations(boolean fromCache);

    List<Message> getMessages(Conversation conversation, MessageLoadListener listener);

    int countMessages(String conversationId, ExportFilter filter);

    void clear();

    List<Conversation> searchConversations(String searchString);

    List<Message> getMessagesFiltered(Conversation conversation, ExportFilter filter, MessageLoadListener listener);

    boolean isLoggedIn();

    Class getLoginActivity();

    boolean isBusy();

    void requestLogin(FetchListener fetchListener);

    /**
     * ConversationManager starts an async conversation fetch when this is true and calls
     * requestLogin when it is false.
     */
    boolean needsLoading();

    Contact2 getProfile();

    List<Conversation> getAllConversations();

    boolean isSyncing();

    boolean hasPendingSync();
}
