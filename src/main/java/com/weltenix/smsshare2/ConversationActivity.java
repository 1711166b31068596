/*
 * Shows one conversation, passed as a Parcelable intent extra, as a scrolling list of message rows
 * and lets the user pick messages to export. loadMessages fetches the messages off the main thread
 * through ConversationManager and hands them to MessagesAdapter, which builds each row in code
 * from a date header and a MessageView. The selected set is shared by the row tap, the select menu
 * actions and the adapter's tint; onShareClicked turns it, with exportFilter, into the request
 * given to shareController. onCreate publishes the screen in App.conversationActivity and
 * registers it with EventBus, and onDestroy undoes both.
 */
package com.weltenix.smsshare2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.weltenix.smsshare2.customize.SettingsActivity;
import com.weltenix.smsshare2.imagecache.RecyclingRecyclerView;
import com.weltenix.smsshare2.sharer.ConversationAndMessages;
import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.smsdb.ConversationManager;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.AsyncRunner;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.widgets.DateHeaderView;
import com.weltenix.smsshare2.widgets.MessageView;

import ru.noties.sbv.ScrollingBackgroundView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * The messages of one conversation as bubbles, oldest first, with a date header on each new day.
 * A tap on a message selects it for the export.
 */
public class ConversationActivity extends SharingActivity {

    /**
     * Key under which createIntent stores the conversation and onCreate reads it back; both sides
     * must use this same constant.
     */
    public static final String EXTRA_CONVERSATION = "conversation";

    // selected messages are tinted with this colour
    private static final int SELECTED_COLOR = 0x401E88E5;

    ProgressBar mProgressBar;
    RecyclingRecyclerView mMessagesView;
    View mBackgroundView;
    View mErrorContainer;
    TextView mErrorView;
    View mRetryButton;
    View mBottomBar;
    View mSelectMenuContainer;
    View mSelectMenu;
    ScrollingBackgroundView mScrollingBackgroundView;

    private Unbinder unbinder;

    private Conversation conversation;

    private List<Message> messages = new ArrayList<>();

    /**
     * Messages the user picked; it is emptied on every successful load so no message of an earlier
     * list stays picked.
     */
    private final Set<Message> selected = new HashSet<>();

    private MessagesAdapter adapter;

    /**
     * Date range of the last select by date; null after select all or deselect all.
     */
    ExportFilter exportFilter;

    /**
     * The conversation with its selected messages (null messages: all of them, when none is
     * selected) of the last share click, for the export.
     */
    List<ConversationAndMessages> shareConversations;

    public static Intent createIntent(Context context, Conversation conversation) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(EXTRA_CONVERSATION, conversation);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        unbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Static reference to the screen on show; onDestroy clears it only while it still points
        // at this instance, so a newer screen's reference is not wiped.
        App.conversationActivity = this;
        initSharing();

        // The conversation must be present in the extras: getDisplayTitle and every later load
        // dereference it.
        conversation = getIntent().getParcelableExtra(EXTRA_CONVERSATION);
        setTitle(conversation.getDisplayTitle(this));

        // The adapter has to exist before reloadTheme further down, which calls
        // notifyDataSetChanged on it.
        adapter = new MessagesAdapter();
        mMessagesView.setLayoutManager(new LinearLayoutManager(this));
        mMessagesView.setAdapter(adapter);
        // The background pattern moves with the messages.
        mMessagesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolls the background by the same vertical distance as the list, so the pattern
                // keeps its place relative to the bubbles.
                mScrollingBackgroundView.scrollBy(0, dy);
            }
        });
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMessages();
            }
        });

        reloadTheme();
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        if (App.conversationActivity == this) {
            App.conversationActivity = null;
        }
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Also the retry action: it hides any earlier error, shows the spinner and starts a fresh
     * background fetch.
     */
    private void loadMessages() {
        mErrorContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        AsyncRunner.run(new AsyncRunner.TaskCallback() {
            @Override
            public Object doInBackground() {
                return ConversationManager.getInstance().getMessages(conversation, false);
            }

            @Override
            public void onSuccess(Object result) {
                // The fetch can finish after the screen was closed; touching its views then is
                // skipped.
                if (isDestroyed()) return;
                // The manager gives null when the fetcher failed.
                if (result == null) {
                    // A null exception makes showError show only the generic loading error text.
                    showError(null);
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                messages = (List<Message>) result;
                // Selection is reset because the new list replaces the one it was made from.
                selected.clear();
                adapter.notifyDataSetChanged();
                // Jumps to the last row, the newest message, so the conversation opens at its end.
                mMessagesView.scrollToPosition(messages.size() - 1);
            }

            @Override
            public void onError(Exception e) {
                if (isDestroyed()) return;
                showError(e);
            }
        });
    }

    private void showError(Exception e) {
        mProgressBar.setVisibility(View.GONE);
        String text = getString(R.string.error_loading_messages);
        // The exception text is added on a second line only when there is one; an empty message
        // shows just the generic text.
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            text += "\n" + e.getMessage();
        }
        mErrorView.setText(text);
        mErrorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the message views, e.g. after an attachment was pointed at another file.
     */
    public void refreshMessages() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Applies the preferences' background colour and pattern and redraws the bubbles.
     */
    @Override
    public void reloadTheme() {
        PreferencesHelper prefs = PreferencesHelper.getInstance();
        mBackgroundView.setBackgroundColor(prefs.backgroundColor);
        // A null background image removes the pattern, leaving only the background colour.
        mScrollingBackgroundView.setDrawable(prefs.backgroundImage == null ? null
                : new BitmapDrawable(getResources(), prefs.backgroundImage));
        // Rebinding every row lets the bubbles pick up the new preference colours.
        adapter.notifyDataSetChanged();
    }

    void onSelectMenuClicked() {
        mSelectMenuContainer.setVisibility(View.VISIBLE);
    }

    void onSelectMenuBackClicked() {
        mSelectMenuContainer.setVisibility(View.GONE);
    }

    void onSelectAllClicked() {
        mSelectMenuContainer.setVisibility(View.GONE);
        // An explicit choice replaces any date range, so the export no longer carries one.
        exportFilter = null;
        selected.addAll(messages);
        adapter.notifyDataSetChanged();
    }

    void onDeselectAllClicked() {
        mSelectMenuContainer.setVisibility(View.GONE);
        exportFilter = null;
        selected.clear();
        adapter.notifyDataSetChanged();
    }

    void onSelectByDateClicked() {
        mSelectMenuContainer.setVisibility(View.GONE);
        DateRangePicker.show(this, new DateRangePicker.Listener() {
            @Override
            public void onRangeSelected(ExportFilter filter) {
                exportFilter = filter;
                selected.clear();
                for (Message message : messages) {
                    long time = message.date.getTime();
                    // Both ends are inclusive: with a range of 10:00 to 18:00, a message sent at
                    // exactly 18:00 is selected, one at 18:01 is not.
                    if (time >= filter.startTime && time <= filter.endTime) {
                        selected.add(message);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    void onShareClicked() {
        List<Message> shared = null;
        // With nothing picked, shared stays null, which the export treats as the whole
        // conversation.
        if (!selected.isEmpty()) {
            shared = new ArrayList<>();
            // Walks the loaded list rather than the set, because a HashSet has no order; the
            // shared messages keep the order they have on screen.
            for (Message message : messages) {
                if (selected.contains(message)) {
                    shared.add(message);
                }
            }
        }
        shareConversations = Collections.singletonList(new ConversationAndMessages(conversation, shared));
        shareController.setExportFilter(exportFilter);
        shareController.setConversationsAndShow(shareConversations);
    }

    void onSettingsClicked() {
        startActivity(new Intent(this, SettingsActivity.class));
    }


    /**
     * Two messages share a day when both year and day of year match in the default time zone; 31
     * December and 1 January of the next year have different years and so count as different days.
     */
    private static boolean sameDay(Message m1, Message m2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(m1.date);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(m2.date);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    class MessagesAdapter extends RecyclerView.Adapter<MessageHolder> {

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            // Rows are bound by position into the current messages list, which loadMessages
            // replaces as a whole.
            Message message = messages.get(position);
            holder.message = message;
            holder.dateHeader.setDate(message.date);
            holder.dateHeader.refresh();
            // The first row always keeps its date header; later rows hide it when the previous
            // message falls on the same day, so a header appears only where the day changes.
            if (position > 0 && sameDay(messages.get(position - 1), message)) {
                holder.dateHeader.setVisibility(View.GONE);
            }
            holder.messageView.setMessage(message);
            holder.messageView.refresh();
            // The tint is set on every bind, also back to transparent, because reused rows may
            // carry the previous message's colour.
            holder.itemView.setBackgroundColor(selected.contains(message) ? SELECTED_COLOR : Color.TRANSPARENT);
        }

        @Override
        public void onViewRecycled(@NonNull MessageHolder holder) {
            // Runs when a row scrolls away for reuse, so the MessageView's release happens before
            // it is bound to another message.
            holder.messageView.release();
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        final DateHeaderView dateHeader;
        final MessageView messageView;
        Message message;

        MessageHolder(Context context) {
            // Each row is built in code as a vertical LinearLayout holding the date header above
            // the message bubble.
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = (int) MiscUtils.dpToPx(4, context);
            // Side padding is twice the top and bottom padding, which is 4 dp.
            row.setPadding(padding * 2, padding, padding * 2, padding);
            dateHeader = new DateHeaderView(context);
            row.addView(dateHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            messageView = new MessageView(context);
            row.addView(messageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the tapped message: remove returns false when it was not picked, and
                    // only then is it added.
                    if (!selected.remove(message)) {
                        selected.add(message);
                    }
                    // Rebinds just this row so its tint follows the new selection state.
                    adapter.notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }
}
