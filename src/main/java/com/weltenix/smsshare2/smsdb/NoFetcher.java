/*
 * Implements Fetcher with fixed answers and no data source. It reports not logged in, not busy or
 * syncing, no login activity or profile, zero message counts and no pending sync, and it reports
 * that loading is needed. getMessages returns a new empty list, while getMessagesFiltered, both
 * conversation getters and search return null.
 */
package com.weltenix.smsshare2.smsdb;

import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.smsdb.downloadmessages.MessageLoadListener;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;

import java.util.ArrayList;
import java.util.List;

public class NoFetcher implements Fetcher {
    @Override
    public Contact2 getProfile() {
        return null;
    }

    @Override
    public List<Conversation> getConversations(boolean fromCache) {
        return null;
    }

    @Override
    public List<Message> getMessages(Conversation conversation, MessageLoadListener listener) {
        // A new empty list each call, so loadMessages returns an empty result when this fetcher is
        // active.
        return new ArrayList<>();
    }

    @Override
    public int countMessages(String conversationId, ExportFilter filter) {
        return 0;
    }

    @Override
    public void clear() {

    }

    @Override
    public List<Conversation> searchConversations(String searchString) {
        return null;
    }

    @Override
    public List<Message> getMessagesFiltered(Conversation conversation, ExportFilter filter, MessageLoadListener listener) {
        return null;
    }

    @Override
    public boolean isLoggedIn() {
        // False makes isConversationReady true for every conversation and sends loadMessages to
        // getMessages instead of the local store.
        return false;
    }

    @Override
    public Class getLoginActivity() {
        return null;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void requestLogin(FetchListener fetchListener) {

    }

    @Override
    public boolean needsLoading() {
        // True sends loadConversationsInternal down the async fetch path instead of requestLogin.
        return true;
    }

    @Override
    public List<Conversation> getAllConversations() {
        return null;
    }

    @Override
    public boolean isSyncing() {
        return false;
    }

    @Override
    public boolean hasPendingSync() {
        return false;
    }
}
