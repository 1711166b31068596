/*
 * Lists the phone's conversations and lets the user filter them, pick some and export them.
 * Loading runs in ConversationManager, whose results come back as sticky EventBus events on the
 * main thread; onConversationsLoaded replaces or extends allConversations and then reruns filter,
 * which either hands the full list to the adapter or runs a background search and shows its
 * result. The selected set is shared by the row check boxes, the select menu and the adapter,
 * while onShareClicked walks allConversations to build the export list for shareController.
 * onDestroy unregisters only when onCreate got past its early finish.
 */
package com.weltenix.smsshare2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.squareup.picasso.Picasso;
import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.customize.SettingsActivity;
import com.weltenix.smsshare2.sharer.ConversationAndMessages;
import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.smsdb.ConversationManager;
import com.weltenix.smsshare2.smsdb.Fetcher;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.util.AsyncRunner;
import com.weltenix.smsshare2.util.CircleTransform;

import app.resources.DrawableIds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher: the phone's conversations, newest first, with a filter bar and a selection for the
 * export. A tap opens the conversation.
 */
public class ConversationsActivity extends SharingActivity {

    ProgressBar mProgressBar;
    XRecyclerView mConversations;
    View mSelectMenuContainer;
    View mSelectMenu;
    View mErrorContainer;
    TextView mErrorView;
    View mBottomBar;
    View mFilterContainer;
    View mFilterClose;
    TextView mFilterText;

    private Unbinder unbinder;

    private ConversationsAdapter adapter;

    // the last loaded list; the filter shows a part of it
    private List<Conversation> allConversations = new ArrayList<>();

    /**
     * Conversations ticked for export; it survives filtering, so ticked rows hidden by a search
     * are still exported.
     */
    private final Set<Conversation> selected = new HashSet<>();

    /**
     * Date range of the last select by date; null after select all or deselect all.
     */
    ExportFilter exportFilter;

    /**
     * The selected conversations of the last share click, in list order, for the export.
     */
    List<ConversationAndMessages> shareConversations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the manager the start-up failed, and App shows ErrorActivityDialog instead.
        if (ConversationManager.getInstance() == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_conversations);
        unbinder = ButterKnife.bind(this);
        initSharing();

        adapter = new ConversationsAdapter();
        mConversations.setLayoutManager(new LinearLayoutManager(this));
        mConversations.setAdapter(adapter);

        // Every change of the filter text, including clearing it, reruns filter with the new text.
        mFilterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

        // A sticky result of an earlier load is shown at once; the new load replaces it.
        EventBus.getDefault().register(this);
        // Sticky results delivered during register may already have filled the list; the spinner
        // is shown only when nothing has arrived yet.
        if (allConversations.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // Registration has to come before this call, so the adapter and filter text must already
        // exist when a sticky result is delivered, because onConversationsLoaded uses both.
        ConversationManager.getInstance().loadConversations(this, false);
    }

    @Override
    protected void onDestroy() {
        // A null unbinder means onCreate finished early and never registered, so unregistering is
        // skipped.
        if (unbinder != null) {
            EventBus.getDefault().unregister(this);
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConversationsLoaded(ConversationManager.ConversationsLoadedEvent event) {
        // An append event adds its conversations after those already held; any other event
        // replaces the whole list.
        if (event.isAppend()) {
            allConversations.addAll(event.getConversations());
        } else {
            // The event's list is copied, so later appends change only this screen's list, not the
            // event's.
            allConversations = new ArrayList<>(event.getConversations());
        }
        mProgressBar.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.GONE);
        // Reapplies the current filter text, so a search typed before the reload still applies to
        // the new data.
        filter(mFilterText.getText().toString());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoadError(ConversationManager.LoadErrorEvent event) {
        // Shown once; a later screen starts its own load.
        EventBus.getDefault().removeStickyEvent(event);
        mProgressBar.setVisibility(View.GONE);
        String text = getString(R.string.error_loading_conversations);
        // The error's message is added on a second line only when the event carries one with text.
        if (event.getError() != null && !TextUtils.isEmpty(event.getError().getMessage())) {
            text += "\n" + event.getError().getMessage();
        }
        mErrorView.setText(text);
        mErrorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a new load; its result or error arrives through the same event handlers as the first
     * one.
     */
    void onRetryClicked() {
        mErrorContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        ConversationManager.getInstance().loadConversations(this, false);
    }

    /**
     * Shows the conversations matching the text (all of them for an empty text); the search runs
     * in the background.
     */
    private void filter(final String text) {
        // The close button shows only while there is filter text.
        mFilterClose.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        if (text.isEmpty()) {
            // An empty text shows allConversations itself, with no background search.
            adapter.setConversations(allConversations);
            return;
        }
        AsyncRunner.run(new AsyncRunner.TaskCallback() {
            @Override
            public Object doInBackground() {
                // Runs off the main thread; the result is a list of conversations cast back in
                // onSuccess.
                return ConversationManager.getInstance().searchConversationsLocal(text);
            }

            @Override
            public void onSuccess(Object result) {
                // A result for an older text, or for a closed screen, is dropped.
                if (!isDestroyed() && text.equals(mFilterText.getText().toString())) {
                    adapter.setConversations((List<Conversation>) result);
                }
            }
        });
    }

    void onFilterClicked() {
        mFilterText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mFilterText, InputMethodManager.SHOW_IMPLICIT);
    }

    void onCloseFilterClicked() {
        // Clearing the text fires afterTextChanged, so filter("") runs, showing the full list and
        // hiding this button.
        mFilterText.setText("");
        mFilterText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mFilterText.getWindowToken(), 0);
    }

    void onSelectMenuClicked() {
        mSelectMenuContainer.setVisibility(View.VISIBLE);
    }

    void onSelectMenuBackClicked() {
        mSelectMenuContainer.setVisibility(View.GONE);
    }

    void onSelectAllClicked() {
        mSelectMenuContainer.setVisibility(View.GONE);
        exportFilter = null;
        // Only the conversations shown now are added, so with a filter active just the matching
        // ones are picked.
        selected.addAll(adapter.conversations);
        adapter.notifyDataSetChanged();
    }

    void onDeselectAllClicked() {
        mSelectMenuContainer.setVisibility(View.GONE);
        exportFilter = null;
        selected.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects the shown conversations with a message in the range, counted off the main thread; the
     * range itself is kept for the export.
     */
    void onSelectByDateClicked() {
        mSelectMenuContainer.setVisibility(View.GONE);
        DateRangePicker.show(this, new DateRangePicker.Listener() {
            @Override
            public void onRangeSelected(final ExportFilter filter) {
                exportFilter = filter;
                // The shown list is taken now, so a later filter change does not alter which
                // conversations are counted.
                final List<Conversation> shown = adapter.conversations;
                AsyncRunner.run(new AsyncRunner.TaskCallback() {
                    @Override
                    public Object doInBackground() {
                        // Counting messages goes through the Fetcher, one query per shown
                        // conversation, which is why the loop runs in the background.
                        Fetcher fetcher = AppComponent.getInstance().getFetcher(ConversationsActivity.this);
                        List<Conversation> inRange = new ArrayList<>();
                        for (Conversation conversation : shown) {
                            // A conversation is picked when it has at least one message in the
                            // chosen range for its address.
                            if (fetcher.countMessages(conversation.address, filter) > 0) {
                                inRange.add(conversation);
                            }
                        }
                        return inRange;
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(Object result) {
                        // The counted result replaces the whole selection, dropping earlier picks
                        // outside the range.
                        selected.clear();
                        selected.addAll((List<Conversation>) result);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    void onShareClicked() {
        shareConversations = new ArrayList<>();
        // Walks the full loaded list so the export keeps list order and includes picks hidden by
        // the filter; a null message list means the whole conversation.
        for (Conversation conversation : allConversations) {
            if (selected.contains(conversation)) {
                shareConversations.add(new ConversationAndMessages(conversation, null));
            }
        }
        // The date range of the last select by date goes along with the list, or null after select
        // all or deselect all.
        shareController.setExportFilter(exportFilter);
        shareController.setConversationsAndShow(shareConversations);
    }

    void onSettingsClicked() {
        startActivity(new Intent(this, SettingsActivity.class));
    }


    class ConversationsAdapter extends RecyclerView.Adapter<ConversationHolder> {

        /**
         * Either allConversations itself or the last search result; select all and select by date
         * read it to know what is on screen.
         */
        List<Conversation> conversations = new ArrayList<>();

        void setConversations(List<Conversation> conversations) {
            this.conversations = conversations;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ConversationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ConversationHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_conversation, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ConversationHolder holder, int position) {
            holder.bind(conversations.get(position));
        }

        @Override
        public int getItemCount() {
            return conversations.size();
        }
    }

    class ConversationHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title, snippet, date;
        final CheckBox checkBox;
        Conversation conversation;
        // set once a Picasso load into this row's icon was requested; a pending load must not overwrite a new row
        boolean photoRequested;

        ConversationHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            snippet = itemView.findViewById(R.id.text);
            date = itemView.findViewById(R.id.date);
            checkBox = itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap elsewhere on the row opens the conversation, using the one bound last.
                    startActivity(ConversationActivity.createIntent(ConversationsActivity.this, conversation));
                }
            });
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already flipped when the click arrives, so its new state decides
                    // whether to add or remove.
                    if (checkBox.isChecked()) {
                        selected.add(conversation);
                    } else {
                        selected.remove(conversation);
                    }
                }
            });
        }

        void bind(Conversation conversation) {
            this.conversation = conversation;
            Context context = itemView.getContext();
            title.setText(conversation.getDisplayTitle(context));
            snippet.setText(conversation.snippet);
            // A missing date leaves the field empty; today's date shows the time, any other day an
            // abbreviated date.
            date.setText(conversation.date == null ? null : DateUtils.formatDateTime(context, conversation.date.getTime(),
                    DateUtils.isToday(conversation.date.getTime()) ? DateUtils.FORMAT_SHOW_TIME
                            : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
            // Holders are reused, so the box is reset from the set on every bind rather than kept
            // from the previous row.
            checkBox.setChecked(selected.contains(conversation));

            // The conversation's own avatar, else the first contact's photo, else the placeholder.
            String photoUri = conversation.contacts.isEmpty() ? null : conversation.contacts.get(0).photoUri;
            // Cancels the load started for the previous conversation on this reused view, so a
            // slow photo cannot land on the new row.
            if (photoRequested) {
                Picasso.get().cancelRequest(icon);
            }
            // True only when this bind starts a Picasso load, so the next bind cancels only when
            // there is a request to cancel.
            photoRequested = conversation.avatar == null && !TextUtils.isEmpty(photoUri);
            if (conversation.avatar != null) {
                icon.setImageBitmap(conversation.avatar);
            } else if (!TextUtils.isEmpty(photoUri)) {
                // The placeholder shows until the photo arrives, and the photo is cropped to a
                // circle before display.
                Picasso.get().load(photoUri).placeholder(DrawableIds.contact).transform(new CircleTransform()).into(icon);
            } else {
                icon.setImageResource(DrawableIds.contact);
            }
        }
    }
}
