/*
 * Holds one process-wide manager, created by init and returned by getInstance, that routes
 * conversation and message loading through a Fetcher obtained from AppComponent. Conversation
 * lists load on a background AsyncRunner task guarded by the loading flag, and results or failures
 * are announced as sticky EventBus events instead of being returned. Messages come from an
 * in-memory cache keyed by address, the local ConversationStore, or the fetcher. downloadMessages
 * stores only messages newer than the saved sync time and records the new time in
 * ExtraConversationData. Login goes through the fetcher's activity, and a successful result
 * reloads the profile and posts LoginEvent.
 */
package com.weltenix.smsshare2.smsdb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.smsdb.database.entities.ExtraConversationData;
import com.weltenix.smsshare2.smsdb.downloadmessages.MessageLoadListener;
import com.weltenix.smsshare2.smsdb.downloadmessages.MessagesDownloadingService;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.smsdb.store.ConversationStore;
import com.weltenix.smsshare2.util.AsyncRunner;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A singleton class that loads conversations and their messages through the current fetcher
 * and keeps the list of loaded conversations.
 */

public class ConversationManager {

    /**
     * Null until init runs, because getInstance does not create it.
     */
    private static ConversationManager instance;

    /**
     * Context passed to init, used for the fetcher, the local store and the download service.
     */
    private Context context;

    /**
     * Starts as an empty LinkedList. The async load and cacheMessages add to it, and
     * getConversations hands out this same list.
     */
    private List<Conversation> conversations;

    // messages cached per conversation address
    private HashMap<String, List<Message>> messageCache = new HashMap<>();

    // time in milliseconds, 50 days
    private static final long UPDATE_TIME_THRESHOLD = 4320000000L;

    /**
     * Set by loadConversationsInternal to block overlapping loads. It is cleared when the async
     * task succeeds or fails, or at once when no fetch is started.
     */
    private boolean loading = false;

    private Fetcher fetcher;

    private PreferencesHelper preferences;


    private ConversationManager(Context mContext) {
        context = mContext;

        preferences = PreferencesHelper.getInstance();

        conversations = new LinkedList<>();

        initFetcher();
    }


    public static ConversationManager getInstance() {
        return instance;
    }

    /**
     * Checks the cached list for the address first, then the local store when the fetcher reports
     * logged in, and otherwise asks the fetcher. If the fetcher throws, a sticky LoginErrorEvent
     * or GenericErrorEvent is posted and null is returned.
     */
    private List<Message> loadMessages(Conversation conversation, MessageLoadListener listener) {
        List<Message> messages = null;

        if (messageCache.containsKey(conversation.address)) {
            messages = messageCache.get(conversation.address);
        }
        else if (fetcher.isLoggedIn()) {
            messages = loadLocalMessages(conversation);
        }
        else {
            try {
                messages = fetcher.getMessages(conversation, listener);
            }
            catch (Exception e) {
                if (e instanceof FetcherLoginException) {
                    EventBus.getDefault().postSticky(new LoginErrorEvent(e));
                }
                else {
                    EventBus.getDefault().postSticky(new GenericErrorEvent(e));
                }
            }
        }

        return messages;
    }


    @NonNull
    private List<Message> loadLocalMessages(Conversation conversation) {
        return ConversationStore.getMessages(context, conversation);
    }

    public static void init(Context mContext) {
        instance = new ConversationManager(mContext);
    }



    /**
     * True only when extra data exists, loadedToEnd is set, and the last update is within the
     * threshold. For example, data updated 49 days ago gives true, and 51 days ago gives false.
     */
    private boolean isFullyLoaded(String conversationId) {
        ExtraConversationData extras = ConversationStore.getExtraData(conversationId);
        if (extras == null) {
            return false;
        }

        long now = new Date().getTime();

        long updated = extras.lastUpdateTime.getTime();

        return extras.loadedToEnd && (now - updated) < UPDATE_TIME_THRESHOLD;
    }

    /**
     * searchAll selects getAllConversations; otherwise getConversations is called with the cache
     * flag.
     */
    private List<Conversation> fetchConversations(Activity context, boolean fromCache, boolean searchAll) {
        List<Conversation> newConversations;
        if (searchAll) {
            newConversations = fetcher.getAllConversations();
        }
        else {
            newConversations = fetcher.getConversations(fromCache);
        }

        return newConversations;
    }

    /**
     * Runs fetchConversations with searchAll false on AsyncRunner. On success it replaces or
     * extends the kept list depending on append, then posts the new batch as a sticky event.
     */
    private synchronized void fetchConversationsAsync(final Activity context, final boolean fromCache, final boolean append) {
        AsyncRunner.run(new AsyncRunner.TaskCallback() {
            @Override
            public Object doInBackground() {
                return fetchConversations(context, fromCache, false);
            }

            @Override
            public void onError(Exception e) {
                if (e instanceof FetcherLoginException) {
                    EventBus.getDefault().postSticky(new LoginErrorEvent(e));
                }
                else {
                    EventBus.getDefault().postSticky(new LoadErrorEvent(e));
                }
                loading = false;
            }

            @Override
            public void onSuccess(Object result) {
                loading = false;
                List<Conversation> newConversations = (List<Conversation>) result;
                if (conversations == null) {
                    conversations = new ArrayList<>();
                }

                // Without append the old entries are cleared first, so the kept list ends up equal
                // to the new batch. With append the batch goes after the existing entries.
                if (!append) {
                    conversations.clear();
                }

                conversations.addAll(newConversations);

                // The event carries only the new batch plus the append flag, so subscribers can
                // make the same replace-or-extend choice.
                EventBus.getDefault().postSticky(
                        new ConversationsLoadedEvent(append,newConversations)
                );
            }

        });
    }

    /**
     * Asks AppComponent only while no fetcher is set, so the first fetcher obtained stays for the
     * manager's lifetime.
     */
    private void initFetcher() {
        if (fetcher == null) {
            fetcher = AppComponent.getInstance().getFetcher(context);
        }
    }

    public void reset() {
        fetcher.clear();
    }

    /**
     * Any exception from the fetcher yields an empty list instead of propagating.
     */
    public List<Conversation> searchConversationsLocal(String searchString) {
        try {
            return fetcher.searchConversations(searchString);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Does nothing when the fetcher has no login activity. Request code 32432 is the value that
     * onActivityResult matches.
     */
    public void openLoginScreen(Activity activity) {

        Class c = fetcher.getLoginActivity();
        if (c != null) {
            Intent i = new Intent(activity, c);
            i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            activity.startActivityForResult(i, 32432);
            activity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_top);
        }

    }

    /**
     * Returns false when no fetcher is set.
     */
    public boolean hasPendingSync() {
        return fetcher != null && fetcher.hasPendingSync();
    }


    public static class LoginEvent {

    }

    public class LoginErrorEvent {

        LoginErrorEvent(Throwable ex) {

        }

    }

    public class ConversationsLoadedEvent {

        private boolean append;

        private List<Conversation> conversations;

        public ConversationsLoadedEvent(boolean append, List<Conversation> conversations){
            this.append = append;
            this.conversations = conversations;
        }

        public List<Conversation> getConversations() {
            return conversations;
        }

        public boolean isAppend() {
            return append;
        }
    }

    public class LoadErrorEvent {

        private final Throwable error;

        LoadErrorEvent(Throwable error) {
            this.error = error;
        }

        public Throwable getError() {
            return error;
        }
    }

    private class GenericErrorEvent {
        private GenericErrorEvent(Throwable ex) {

        }
    }


    // downloads the messages newer than the last sync, stores them locally and returns them
    public List<Message> downloadMessages(final Conversation conversation, MessageLoadListener listener) {

        // Missing extra data starts a fresh record, whose null lastUpdateTime keeps every
        // downloaded message in the filter below.
        ExtraConversationData extras = ConversationStore.getExtraData(conversation.address);
        if (extras == null) {
            extras = new ExtraConversationData();
        }

        // Held in a one-element array. While it is true, the sync marker advances and the kept
        // messages are returned directly.
        final Boolean[] downloadFinished = {true};
        List<Message> messages = fetcher.getMessagesFiltered(conversation, null, new MessageLoadListener() {

        });


        // Drops messages dated at or before the stored lastUpdateTime and tracks the newest date
        // among the rest. For example, with stored time T and messages at T-1, T, T+3 and T+5, the
        // loop keeps T+3 and T+5 and sets latestMessageInSync to T+5.
        Iterator<Message> iter = messages.iterator();
        Date latestMessageInSync = null;
        while(iter.hasNext()) {
            Message message = iter.next();
            if (extras.lastUpdateTime != null && extras.lastUpdateTime.getTime() >= message.date.getTime()) {
                iter.remove();
            }
            else if (latestMessageInSync == null || latestMessageInSync.getTime() < message.date.getTime()) {
                latestMessageInSync = message.date;
            }
        }

        // With nothing newer, the local store's messages are returned and the extra data is left
        // unsaved.
        if (messages.size() == 0) {
            return loadLocalMessages(conversation);
        }
        else {
            // Only the new messages are saved. The record is then keyed by address, and its sync
            // time moves to the newest saved message.
            ConversationStore.saveMessages(conversation, messages);

            extras.ConversationId = conversation.address;

            if (downloadFinished[0]) {
                extras.loadedToEnd = true;
                extras.lastUpdateTime = latestMessageInSync;
            }

            ConversationStore.saveExtraData(extras);

            if (downloadFinished[0]) {
                return messages;
            }
            else {
                // Otherwise the full local set is re-read after saving.
                return loadLocalMessages(conversation);
            }
        }

    }

    /**
     * Stores the list under the address, where loadMessages looks first, and appends the
     * conversation to the kept list, so calling this twice adds the conversation twice.
     */
    public void cacheMessages(Conversation conversation, List<Message> messages) {
        messageCache.put(conversation.address, messages);
        conversations.add(conversation);
    }

    public void startMessagesDownload(Conversation conversation) {
        MessagesDownloadingService.start(context, conversation);
    }


    public List<Conversation> getConversations() {
        return conversations;
    }

    /**
     * A refresh while the fetcher reports logged in downloads new messages. Every other case goes
     * through the cache, store and fetcher order in loadMessages.
     */
    public List<Message> getMessages(Conversation conversation, boolean refresh) {
        List<Message> messages;

        if (refresh && fetcher.isLoggedIn()) {
            messages = downloadMessages(conversation, null);
        }
        else {
            messages = loadMessages(conversation, null);
        }

        return messages;
    }




    /**
     * Acts only on request code 32432 with RESULT_OK, reloading the profile and then posting a
     * sticky LoginEvent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("testdebug", "handleActivityResult");
        if (requestCode == 32432 && resultCode == Activity.RESULT_OK) {
            loadProfile();

            Log.i("testdebug", "post LoginEvent");
            EventBus.getDefault().postSticky(new LoginEvent());
        }
    }

    public boolean isBusy() {
        return fetcher.isBusy();
    }

    public boolean isLocalOnly() {
        return fetcher.isLoggedIn();
    }

    /**
     * Always ready when the fetcher is not logged in; otherwise ready only once isFullyLoaded
     * holds for the address.
     */
    public boolean isConversationReady(Conversation conversation) {
        return !fetcher.isLoggedIn() || isFullyLoaded(conversation.address);
    }

    public boolean needsLogin() {
        return fetcher.isSyncing();
    }


    public synchronized boolean isLoading() {
        return loading;
    }

    /**
     * Replaces the kept list on success, since append is false.
     */
    public synchronized void loadConversations(Activity context, boolean fromCache) {
        loadConversationsInternal(context, fromCache, false);
    }

    /**
     * Returns at once while a load is running. When the fetcher needs loading, the async fetch
     * starts and clears the flag later. Otherwise login is requested with an empty listener and
     * the flag is cleared immediately.
     */
    public synchronized void loadConversationsInternal(Activity context, boolean fromCache, boolean append) {
        if (loading) {
            return;
        }

        loading = true;

        boolean onlineMode = fetcher.needsLoading();


        if (onlineMode) {
            fetchConversationsAsync(context, fromCache, append);
        }
        else {

            fetcher.requestLogin(new FetchListener() {
            });
            loading = false;
        }
    }

    // loads the user's own profile in the background and stores it in the preferences
    @SuppressLint("StaticFieldLeak")
    public void loadProfile() {
        // A null profile leaves the stored name, phone and photo unchanged; otherwise all three
        // are replaced and written with save(true).
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                Contact2 me = fetcher.getProfile();
                if (me != null) {
                    PreferencesHelper.getInstance().myName = me.name;
                    PreferencesHelper.getInstance().myPhone = me.address;
                    PreferencesHelper.getInstance().myPhoto = me.photo;
                    PreferencesHelper.getInstance().save(true);
                }

                return null;
            }
        }.execute();
    }


}
