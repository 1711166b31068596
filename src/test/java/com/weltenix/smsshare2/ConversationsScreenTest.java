/*
 * Exercises the launcher's conversation list as a user would. Each test fills the phone data with
 * two threads, one from a saved contact and one from an unknown number, or leaves it empty. It
 * then launches the screen from the package's launch intent, reads row texts, clicks views by id
 * and picks dates in the latest date dialog. Its day helper and fill method are also used by the
 * other screen tests.
 */
package com.weltenix.smsshare2;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.sharer.ConversationAndMessages;
import com.weltenix.smsshare2.smsdb.entities.Conversation;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.resources.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2-J5: the launcher's list, filter, selection and opening a conversation, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsScreenTest {
    /**
     * The first thread's message is at 10:00 on day 1 and the second's at 18:00 on day 5, so the
     * newer thread is listed first and a range ending on day 4 takes only the first thread.
     */
    static final long MAR_1 = day(1, 10), MAR_5 = day(5, 18);

    private ConversationsActivity activity;

    static long day(int dayOfMarch, int hour) {
        // clear() resets every calendar field, so seconds and milliseconds are zero and the result
        // depends only on the default time zone and the two arguments.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, dayOfMarch, hour, 0);
        return c.getTimeInMillis();
    }

    /** A fresh process: no sticky result of an earlier test's load. */
    @Before
    public void freshProcess() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    static PhoneData fill() {
        PhoneData phone = new PhoneData();
        phone.contact("+15550001", "Alice");
        // Thread 1 belongs to a saved contact and thread 2 to an unknown number, so the list shows
        // a name for one and the raw number for the other.
        phone.thread(1, MAR_1, "see you", 1, "+15550001");
        phone.sms(1, "+15550001", "see you", MAR_1, 1);
        phone.thread(2, MAR_5, "lunch?", 1, "+15550002");
        phone.sms(2, "+15550002", "lunch?", MAR_5, 1);
        return phone;
    }

    private void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(ConversationsActivity.class, launch).setup().get();
        PhoneData.idle();
    }

    private RecyclerView list() {
        return activity.findViewById(ViewIds.conversations);
    }

    /** Each shown row's title, snippet and date. */
    private List<List<String>> rows() {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) rows.add(PhoneData.texts(list().getChildAt(i)));
        return rows;
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        PhoneData.idle();
    }

    private List<String> shared() throws Exception {
        click(ViewIds.share);
        List<String> addresses = new ArrayList<>();
        // A conversation's address holds its thread id here, as the tap test's expected address of
        // 1 shows.
        for (ConversationAndMessages c : activity.shareConversations) addresses.add(c.conversation.address);
        return addresses;
    }

    private static void pickDate(int dayOfMarch) throws Exception {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2024, Calendar.MARCH, dayOfMarch);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneData.idle();
    }

    @Test
    public void listShowsTitleSnippetAndDateNewestFirst() throws Exception {
        fill();
        launch();
        assertEquals(Arrays.asList(
                Arrays.asList("+15550002", "lunch?", "Mar 5, 2024"),
                Arrays.asList("Alice", "see you", "Mar 1, 2024")), rows());
        // The progress bar must be hidden once the load has finished.
        assertEquals(View.GONE, activity.findViewById(ViewIds.progressBar).getVisibility());
    }

    @Test
    public void failedLoadShowsErrorWithRetry() throws Exception {
        launch(); // no phone provider: the load fails
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.error_container).getVisibility());
        assertTrue(((TextView) activity.findViewById(ViewIds.error)).getText().toString()
                .startsWith(activity.getString(R.string.error_loading_conversations)));
        assertEquals(0, list().getAdapter().getItemCount());

        fill();
        // Retrying after the data is filled must hide the error and show both threads, so a failed
        // load can recover in the same screen.
        click(ViewIds.retry);
        assertEquals(View.GONE, activity.findViewById(ViewIds.error_container).getVisibility());
        assertEquals(2, rows().size());
    }

    @Test
    public void filterBarSearchesAndCloses() throws Exception {
        fill();
        launch();
        TextView filter = activity.findViewById(ViewIds.filter_text);
        // The filter must match the contact name regardless of case and also part of a number.
        filter.setText("ALI");
        PhoneData.idle();
        assertEquals("Alice", rows().get(0).get(0));
        assertEquals(1, rows().size());
        filter.setText("5550002");
        PhoneData.idle();
        assertEquals("+15550002", rows().get(0).get(0));
        filter.setText("nobody");
        PhoneData.idle();
        assertEquals(0, rows().size());

        click(ViewIds.close_filter);
        assertEquals("", filter.getText().toString());
        assertEquals(View.GONE, activity.findViewById(ViewIds.close_filter).getVisibility());
        assertEquals(2, rows().size());
    }

    @Test
    public void selectAllNoneByDateAndBackOut() throws Exception {
        fill();
        launch();
        View menu = activity.findViewById(ViewIds.select_menu_container);
        click(ViewIds.select_menu_button);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Tapping the menu container itself, outside its items, closes the menu.
        click(ViewIds.select_menu_container);
        assertEquals(View.GONE, menu.getVisibility());

        click(ViewIds.select_menu_button);
        click(ViewIds.select_all);
        assertEquals(View.GONE, menu.getVisibility());
        // Child 1 is the older thread; share order follows the list, newest first, so thread 2
        // comes before thread 1.
        assertTrue(((CheckBox) list().getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        assertEquals(Arrays.asList("2", "1"), shared());

        click(ViewIds.select_menu_button);
        click(ViewIds.deselect_all);
        assertFalse(((CheckBox) list().getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        assertEquals(Arrays.asList(), shared());

        // a row's own check box
        list().getChildAt(1).findViewById(R.id.checkbox).performClick();
        assertEquals(Arrays.asList("1"), shared());

        // conversations with a message in the range (not those with newer ones only); the range goes to the export
        click(ViewIds.select_menu_button);
        click(ViewIds.select_by_date);
        // The first pick sets the start day and the second the end day; the end day counts through
        // its last millisecond, as the expected end time of day 5's start minus one shows.
        pickDate(1);
        pickDate(4);
        assertEquals(Arrays.asList("1"), shared());
        assertEquals(day(1, 0), activity.exportFilter.startTime);
        assertEquals(day(5, 0) - 1, activity.exportFilter.endTime);
    }

    @Test
    public void tapOpensTheConversation() throws Exception {
        fill();
        launch();
        // Child 1 is the saved contact's thread; the started intent must carry it as a parcelable
        // extra whose display title resolves to the contact's name.
        list().getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        Conversation conversation = next.getParcelableExtra(ConversationActivity.EXTRA_CONVERSATION);
        assertEquals("1", conversation.address);
        assertEquals("Alice", conversation.getDisplayTitle(activity));
    }
}
