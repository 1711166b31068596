/*
 * start packs the conversation into an intent extra and starts the service; onHandleIntent reads
 * it back on the IntentService worker thread, where intents are handled one after another, and
 * hands it to ConversationManager.
 */
package com.weltenix.smsshare2.smsdb.downloadmessages;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.weltenix.smsshare2.smsdb.ConversationManager;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.util.LogUtils;

/**
 * Downloads a conversation's new messages into the local store on a worker thread, one
 * conversation per start, through ConversationManager.downloadMessages.
 */
public class MessagesDownloadingService extends IntentService {

    /**
     * Key shared by start and onHandleIntent; both must use the same one or the extra reads as
     * null.
     */
    private static final String EXTRA_CONVERSATION = "conversation";

    public MessagesDownloadingService() {
        super("MessagesDownloadingService");
    }

    public static void start(Context context, Conversation conversation) {
        Intent intent = new Intent(context, MessagesDownloadingService.class);
        intent.putExtra(EXTRA_CONVERSATION, conversation);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Conversation conversation = intent.getParcelableExtra(EXTRA_CONVERSATION);
        try {
            ConversationManager.getInstance().downloadMessages(conversation, new MessageLoadListener() {
            });
        } catch (Exception e) {
            LogUtils.logError(MessagesDownloadingService.class, e);
        }
    }
}
