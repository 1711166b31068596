/*
 * Tests the help links in error dialogs, the rating prompt that follows exports, and the promotion
 * of sister apps, reusing an ExportTest instance for its seeded phone data, screens and export
 * steps. setUp and tearDown delegate to that instance, so the same data and cleanup apply here.
 * Each rating case is reached through real exports after setting the prompt's counters and
 * last-asked time directly in the default SharedPreferences. Overflow menu contents are read from
 * the popup windows the platform's window manager holds.
 */
package com.weltenix.smsshare2;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.support.FAQListActivity;
import com.zendesk.sdk.support.ViewArticleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30-J32: error dialogs lead to help, the rating prompt follows the shares, sister apps are promoted. */
@RunWith(RobolectricTestRunner.class)
public class HelpPromptsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // the export test's phone data, screens and steps
    private final ExportTest export = new ExportTest();
    /**
     * The same default preferences the app reads for the rating counters and last-asked time.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        export.setUp();
    }

    @After
    public void tearDown() {
        export.tearDown();
    }

    Intent neutralButtonOfLastDialog() {
        // Presses the neutral button of the latest AlertDialog and returns the activity it
        // started, or null.
        ExportTest.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void exportErrorsLeadToTheHelpArticleOrTheSupportScreen() throws Exception {
        ConversationsActivity list = export.openList(3);
        // a failed write: Troubleshoot opens its help article
        ExportTest.exportDir().delete();
        assertTrue(ExportTest.exportDir().createNewFile());
        ExportTest.tap(list.mConversations, 0);
        ExportTest.share(list, ShareTypeName.TEXT);
        export.until(() -> export.progress(list) == null);
        Intent article = neutralButtonOfLastDialog();
        assertEquals(ViewArticleActivity.class.getName(), article.getComponent().getClassName());
        // The article id must match the one the error dialog passes; -1 would mean the extra is
        // absent.
        assertEquals(115003325333L, article.getLongExtra("article_id", -1));

        // nothing ticked: Get support opens the help topics, whose topic opens its article
        ExportTest.tap(list.mConversations, 0);
        ExportTest.share(list, ShareTypeName.TEXT);
        Intent support = neutralButtonOfLastDialog();
        assertEquals(FAQListActivity.class.getName(), support.getComponent().getClassName());
        FAQListActivity topics = export.open(FAQListActivity.class, support);
        // The topic screen's content root holds its ListView as first child.
        ListView items = (ListView) ((ViewGroup) topics.findViewById(android.R.id.content)).getChildAt(0);
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertEquals(app.getString(R.string.faq_no_space), shadowOf(app).getNextStartedActivity().getStringExtra("article_title"));
    }

    /** Shares the ticked conversation as text; returns the rating prompt, if one showed. */
    AlertDialog shareAndPrompt(ConversationsActivity list) throws Exception {
        ExportTest.share(list, ShareTypeName.TEXT);
        export.runToResult();
        Dialog latest = ShadowDialog.getLatestDialog();
        // The latest dialog may be an older one, so it counts as the prompt only if it is an
        // AlertDialog still showing.
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }

    /** The last prompt was asked long enough ago. */
    void afterCooldown() {
        // Marks the last prompt six minutes ago, which the tests rely on being past the cooldown.
        prefs.edit().putLong("last_time_asked_for_rating", System.currentTimeMillis() - 360000).apply();
    }

    @Test
    public void ratingPromptFollowsTheSeventhShareNotItsCooldownNorNever() throws Exception {
        // With the counter at 5, the first share makes it 6 and shows nothing; the second makes it
        // 7 and shows the prompt.
        prefs.edit().putInt("times_shared_rating", 5).apply();
        ConversationsActivity list = export.openList(3);
        ExportTest.tap(list.mConversations, 0);
        assertNull(shareAndPrompt(list));
        AlertDialog prompt = shareAndPrompt(list);
        assertEquals(app.getString(R.string.rating_dialog_text, app.getString(R.string.app_name)),
                ExportTest.text(prompt, android.R.id.message));
        // Never is offered from the third prompt on; Later starts the count again
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        ExportTest.click(prompt.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(1, prefs.getInt("times_shared_rating", 0));

        // seven shares again, but within the cooldown
        prefs.edit().putInt("times_shared_rating", 6).apply();
        assertNull(shareAndPrompt(list));

        afterCooldown();
        // With the counter at 2, the next prompt is the third, so its Never button shows; pressing
        // it stops later prompts even once the cooldown has passed.
        prefs.edit().putInt("times_show_rating", 2).apply();
        prompt = shareAndPrompt(list);
        ExportTest.click(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
        afterCooldown();
        assertNull(shareAndPrompt(list));
    }

    @Test
    public void rateOpensTheStorePageInTheBrowserWhenNoStoreAppIsThere() throws Exception {
        // Only a browser resolves the store page's web intent; once checkActivities(true) is on,
        // starting an intent nothing resolves throws, so the rate button has to use the web
        // intent.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // One more share brings the counter to 7, so the prompt shows.
        prefs.edit().putInt("times_shared_rating", 6).apply();
        ConversationsActivity list = export.openList(3);
        ExportTest.tap(list.mConversations, 0);
        AlertDialog prompt = shareAndPrompt(list);
        shadowOf(app).checkActivities(true);
        ExportTest.click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    /**
     * Adds the package to the shadow package manager, so the app finds it as installed.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Opens and closes the overflow menu of the screen; returns the texts shown in it (item titles and tooltips). */
    static String menuLines(BaseActivity screen) {
        ArrayList<View> more = new ArrayList<>();
        // The overflow button is found by its content description.
        screen.getWindow().getDecorView().findViewsWithText(more, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        more.get(0).performClick();
        // Gives the popup time to be added as a window before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        StringBuilder lines = new StringBuilder();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            // Only popup windows hold the menu; other roots are skipped.
            if (!name.contains("Popup")) continue;
            View popup = WindowManagerGlobal.getInstance().getRootView(name);
            collect(popup, lines);
            // back closes the menu
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        ExportTest.idle();
        return lines.toString();
    }

    static void collect(View view, StringBuilder lines) {
        if (view instanceof ViewGroup) {
            // Walks depth-first in child order, appending each non-empty text followed by '|'.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), lines);
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            lines.append(((TextView) view).getText()).append('|');
        }
    }

    @Test
    public void sisterAppsArePromotedOnlyWhileNotInstalled() throws Exception {
        // WhatsApp is there, its exporter is not: the banner and the menu promote the exporter
        install("com.whatsapp");
        ConversationsActivity list = export.openList(3);
        assertEquals(View.VISIBLE, list.mToolTip.getVisibility());
        assertEquals(app.getString(R.string.tooltip_download_whatsappexporter), list.mToolTipText.getText().toString());
        String messenger = app.getString(R.string.menu_download_facebook_exporter) + "|";
        String whatsApp = app.getString(R.string.menu_download_whatsappexporter) + "|";
        String tooltip = app.getString(R.string.click_to_download) + "|";
        // Each menu entry is followed by its tooltip line while its app is not installed.
        assertEquals(messenger + tooltip + whatsApp + tooltip, menuLines(list));

        // once the exporter is installed, neither promotes it
        install("com.weltenix.whatsappexporter");
        ExportTest.click(ExportTest.row(list.mConversations, 0).itemView);
        // A freshly opened screen, so its banner reflects the packages installed at creation.
        ConversationActivity screen = export.open(ConversationActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, screen.mToolTip.getVisibility());
        // The second menu entry is still listed, but without its tooltip line.
        assertEquals(messenger + tooltip + whatsApp, menuLines(screen));
    }
}
