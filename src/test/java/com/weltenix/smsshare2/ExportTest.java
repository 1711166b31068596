/*
 * Drives exports end to end under Robolectric, from the conversation list or a conversation screen
 * to the result screen. setUp seeds three contacts and three threads through PhoneData and grants
 * storage permission. Each test opens a screen, ticks rows, taps share and a format, then calls
 * until() to hand the queued start commands to ExportingService and run the main looper until the
 * result screen's intent appears. Screens opened through open() are kept so tearDown can close
 * them, and lastResult holds the latest result intent for tests that read its extras or open the
 * result screen from it. The helpers are package-visible so HelpPromptsTest can run the same steps
 * through an instance of this class.
 */
package com.weltenix.smsshare2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.dialogs.DoubleProgressDialog;
import com.weltenix.smsshare2.dialogs.ExportDialog;
import com.weltenix.smsshare2.sharedialog.ShareType;
import com.weltenix.smsshare2.sharedialog.ShareTypesAdapter;
import com.weltenix.smsshare2.sharer.ConversationAndMessages;
import com.weltenix.smsshare2.sharer.ShareExporter;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.sharer.service.ExportingService;
import com.weltenix.smsshare2.sharer.service.events.JobQueuedEvent;
import com.weltenix.smsshare2.theming.Theme2;
import com.weltenix.smsshare2.theming.ThemeCodec;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6, J9, J10, J13-J15, J17-J20, J22, J23: exports run from the share buttons of both lists to the
 * result screen; then the free limit, date filter, file naming, cancel and error rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built and created once per test instance; Robolectric does not run started services by
     * itself, so until() and some tests hand it the commands the app queued, and tearDown destroys
     * it.
     */
    private final ServiceController<ExportingService> service = Robolectric.buildService(ExportingService.class).create();
    /**
     * Raised before each delivered command, so every onStartCommand call gets its own id, starting
     * at 1.
     */
    private int startId;
    /**
     * Every controller opened through open(), in opening order, so tearDown can stop and destroy
     * each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by runToResult; tests reuse it to open ExportDialog or to read extras such as
     * "restorable".
     */
    private Intent lastResult;

    /**
     * Returns the local-time millis of the given day and hour in one fixed month, so day(1, 9) <
     * day(3, 9) < day(5, 12) and equal arguments always give equal values.
     */
    static long day(int dayOfMonth, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, dayOfMonth, hour, 0, 0);
        // Calendar.set leaves the current milliseconds in place, so they are cleared here to keep
        // each timestamp exact.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Before
    public void setUp() throws Exception {
        // Ann's thread holds messages on days 1, 3 and 5, Bob's on day 4 and Cy's on day 2; the
        // tests expect the rows as Ann, Bob, Cy, which matches the thread dates from newest.
        PhoneData data = new PhoneData();
        data.contact("+111", "Ann");
        data.contact("+222", "Bob");
        data.contact("+333", "Cy");
        data.thread(1, day(5, 12), "see you", 3, "+111");
        data.sms(1, "+111", "hello Ann here", day(1, 9), 1);
        data.sms(1, "+111", "fine thanks", day(3, 9), 2);
        data.sms(1, "+111", "see you", day(5, 12), 1);
        data.thread(2, day(4, 12), "ok", 1, "+222");
        data.sms(2, "+222", "Bob says ok", day(4, 12), 1);
        data.thread(3, day(2, 12), "later", 1, "+333");
        data.sms(3, "+333", "Cy says later", day(2, 12), 1);
        // With the permission granted, share goes straight to the export; the permission test
        // denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Keeps the theme picker out of the share flow; the theme test turns it back on.
        PreferencesHelper.getInstance().showThemeDialog = false;
    }

    /** Screens are stopped after each test, as their controllers then leave the event bus. */
    @After
    public void tearDown() {
        // Runs posted work before the screens are torn down, so nothing queued runs against a
        // destroyed screen.
        idle();
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        // Destroyed after all screens are closed.
        service.destroy();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views and lists exist
        // on return.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    static File exportDir() {
        // Folder where exports land; tests compare result files and their parent folders against
        // it.
        return new File(Environment.getExternalStorageDirectory(), "MessageExport/conversations");
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    ConversationsActivity openList(int rows) throws Exception {
        ConversationsActivity list = open(ConversationsActivity.class, null);
        // The list fills its adapter asynchronously, so this waits until the expected number of
        // rows is there.
        until(() -> list.mConversations.getAdapter().getItemCount() == rows);
        return list;
    }

    static RecyclerView.ViewHolder row(RecyclerView view, int position) {
        // A RecyclerView makes view holders only after measure and layout; the exact 480 by 4000
        // size is tall enough that each row of these short lists gets a holder, else
        // findViewHolderForAdapterPosition returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        return view.findViewHolderForAdapterPosition(position);
    }

    /** Ticks (or unticks) the conversations at the given positions of the list. */
    static void tap(RecyclerView list, int... positions) {
        for (int p : positions) {
            // Each tap toggles the box, so tap(list, 1, 0) after a tick on row 1 unticks row 1 and
            // ticks row 0, as later tests rely on.
            click(((ConversationsActivity.ConversationHolder) row(list, p)).checkBox);
        }
    }

    /** Taps the share button, then the format in ShareTypeDialog. */
    static void share(BaseActivity activity, ShareTypeName format) {
        click(activity.findViewById(R.id.share));
        // The picker fragment must be showing: when a default format is set in the settings there
        // is no fragment with this tag, so callers click share directly instead.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_share_type")).getDialog();
        ListView list = dialog.findViewById(R.id.share_type_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((ShareType) list.getItemAtPosition(i)).typeName == format) {
                // performItemClick needs a view, so the adapter builds one for the row of the
                // matching format.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Runs what the chosen format posted, such as queuing the service command and showing the
        // progress dialog.
        idle();
    }

    /** ButterKnife takes the next click only after the main looper has run. */
    static void click(View view) {
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the started service commands to the service and runs the main looper until the condition holds. */
    void until(BooleanSupplier condition) throws Exception {
        // At most 400 rounds of a 10 ms sleep plus a looper run, about four seconds; the condition
        // is checked first, so one that already holds returns without delivering anything.
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) return;
            Intent command;
            // getNextStartedService consumes each queued intent, so the inner loop drains them
            // all, including a second job queued while the first runs.
            while ((command = shadowOf(app).getNextStartedService()) != null) {
                service.get().onStartCommand(command, 0, ++startId);
            }
            // The sleep lets the export's background threads progress; idle() then runs what they
            // posted to the main thread.
            Thread.sleep(10);
            idle();
        }
        throw new AssertionError("timed out");
    }

    /** Runs the export until the result screen is started; returns its files. */
    @SuppressWarnings("unchecked")
    List<File> runToResult() throws Exception {
        // getNextStartedActivity consumes the intent it returns, so each call sees only activities
        // started since the last read.
        until(() -> (lastResult = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ExportDialog.class.getName(), lastResult.getComponent().getClassName());
        // The first file is the export file itself for a single conversation, or the folder
        // holding one file per conversation when several are ticked.
        return (List<File>) lastResult.getSerializableExtra("files");
    }

    DoubleProgressDialog progress(BaseActivity activity) {
        // Null once the progress dialog is gone, which tests wait for to know a job has ended.
        return (DoubleProgressDialog) activity.getSupportFragmentManager().findFragmentByTag("fragment_double_progress");
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void listExportsTheTwoTickedConversationsAsText() throws Exception {
        ConversationsActivity list = openList(3);
        tap(list.mConversations, 0, 1);
        share(list, ShareTypeName.TEXT);
        // two conversations go into one dated folder
        File folder = runToResult().get(0);
        assertEquals(exportDir(), folder.getParentFile());
        assertEquals(2, folder.list().length);
        String ann = read(new File(folder, "Me_Ann.txt"));
        assertTrue(ann, ann.startsWith("Conversation between Me and Ann"));
        assertTrue(ann.contains("hello Ann here") && ann.contains("see you"));
        assertTrue(read(new File(folder, "Me_Bob.txt")).contains("Bob says ok"));

        // a default format from the settings skips the picker
        PreferencesHelper.getInstance().shareFormat = 6;
        // share() cannot be used here, as it expects the picker fragment that the default format
        // skips.
        click(list.findViewById(R.id.share));
        assertNull(list.getSupportFragmentManager().findFragmentByTag("fragment_share_type"));
        assertEquals(2, runToResult().get(0).list().length);
    }

    @Test
    public void conversationScreenExportsTheTappedMessages() throws Exception {
        ConversationsActivity list = openList(3);
        // Tapping a row starts ConversationActivity by intent, which Robolectric only records, so
        // the next line opens it from that intent.
        click(row(list.mConversations, 0).itemView);
        ConversationActivity screen = open(ConversationActivity.class, shadowOf(app).getNextStartedActivity());
        until(() -> screen.mMessagesView.getAdapter().getItemCount() == 3);
        // Rows 0 and 2 hold the first and last of Ann's three messages; the middle one stays
        // unselected, as the asserts check.
        click(row(screen.mMessagesView, 0).itemView);
        click(row(screen.mMessagesView, 2).itemView);
        share(screen, ShareTypeName.TEXT);
        File file = runToResult().get(0);
        // A single conversation is written straight into the export folder, with no subfolder.
        assertEquals(new File(exportDir(), "Me_Ann.txt"), file);
        String text = read(file);
        assertTrue(text.contains("hello Ann here") && text.contains("see you"));
        assertFalse(text.contains("fine thanks"));
    }

    @Test
    public void htmlCsvMergedCsvAndBackupAreWritten() throws Exception {
        ConversationsActivity list = openList(3);
        tap(list.mConversations, 0);
        share(list, ShareTypeName.HTML);
        File html = runToResult().get(0);
        assertEquals("Me_Ann.html", html.getName());
        assertTrue(read(html).contains("fine thanks"));

        share(list, ShareTypeName.CSV);
        File csv = runToResult().get(0);
        assertEquals("Me_Ann.csv", csv.getName());
        assertTrue(read(csv).contains("fine thanks"));

        share(list, ShareTypeName.RESTORABLE);
        File backup = runToResult().get(0);
        assertEquals("Me_Ann.smsbackup", backup.getName());
        // The backup is a JSON array holding Ann's three messages.
        assertEquals(3, new JSONArray(read(backup)).length());
        assertTrue(lastResult.getBooleanExtra("restorable", false));

        // merged: one CSV for both conversations, though Ann's part first saves a .csv attachment
        new PhoneData().mms(1, "+111", "the list", day(2, 9), "list.csv", "text/csv", "a,b".getBytes());
        PreferencesHelper.getInstance().enableCSVMarge = true;
        // Ann is still ticked from the earlier shares, so this adds Bob and exports two
        // conversations.
        tap(list.mConversations, 1);
        share(list, ShareTypeName.CSV);
        // Only .csv names are counted; finding exactly one shows that the .csv attachment does not
        // remain as a second CSV beside the merged file.
        File[] merged = runToResult().get(0).listFiles((dir, name) -> name.endsWith(".csv"));
        assertEquals(1, merged.length);
        String both = read(merged[0]);
        assertTrue(both, both.contains("fine thanks") && both.contains("Bob says ok"));
    }

    @Test
    public void anExportWithoutACallbackStillWritesItsFile() throws Exception {
        List<ConversationAndMessages> ann = new ArrayList<>();
        // Builds the export directly with no screen; the first fetched conversation is Ann's, as
        // the assert on its text shows.
        ann.add(new ConversationAndMessages(AppComponent.getInstance().getFetcher(app).getConversations(false).get(0), null));
        ShareExporter exporter = new ShareExporter(new ShareTypesAdapter(app).getShareType(ShareTypeName.TEXT), ann, app,
                false, false, true, PreferencesHelper.getInstance().clone());
        exporter.startExport();
        // With no callback to report the end, the test polls getFiles until the file is there.
        until(() -> exporter.getFiles().size() == 1);
        assertTrue(read(exporter.getFiles().get(0)).contains("hello Ann here"));
    }

    @Test
    public void zipHoldsTheExportAndNeedsThePasswordWhenSet() throws Exception {
        ConversationsActivity list = openList(3);
        tap(list.mConversations, 0);
        share(list, ShareTypeName.ZIP);
        File plain = runToResult().get(0);
        assertEquals("Me_Ann.zip", plain.getName());
        assertFalse(new ZipFile(plain).isEncrypted());
        // the text file it was made of is gone
        assertFalse(new File(exportDir(), "Me_Ann.txt").exists());

        PreferencesHelper.getInstance().zipUsePassword = true;
        PreferencesHelper.getInstance().zipPassword = "s3cret";
        share(list, ShareTypeName.ZIP);
        ZipFile zip = new ZipFile(runToResult().get(0));
        assertTrue(zip.isEncrypted());
        File out = new File(app.getCacheDir(), "unzipped");
        try {
            // Without the password set, extraction must throw ZipException; fail() is reached only
            // if it does not.
            zip.extractAll(out.getPath());
            fail();
        } catch (ZipException expected) {
        }
        zip.setPassword("s3cret");
        zip.extractAll(out.getPath());
        assertTrue(read(new File(out, "Me_Ann.txt")).contains("fine thanks"));
    }

    public static class QueueWatcher {
        final List<JobQueuedEvent> queued = new ArrayList<>();

        @Subscribe
        public void onQueued(JobQueuedEvent event) {
            queued.add(event);
        }
    }

    @Test
    public void aJobRunsInBackgroundWhileTheNextWaitsItsTurn() throws Exception {
        ConversationsActivity list = openList(3);
        tap(list.mConversations, 0);
        share(list, ShareTypeName.TEXT);
        Dialog first = progress(list).getDialog();
        assertEquals(app.getString(R.string.preparing_to_share), text(first, R.id.title));
        // The background button closes the progress dialog while the job keeps running in the
        // service.
        click(first.findViewById(R.id.background));
        assertNull(progress(list));

        QueueWatcher watcher = new QueueWatcher();
        EventBus.getDefault().register(watcher);
        share(list, ShareTypeName.CSV);
        File csv = runToResult().get(0);
        EventBus.getDefault().unregister(watcher);
        assertEquals("Me_Ann.csv", csv.getName());
        // Exactly one job was queued while the first still ran, and it waited at position 1.
        assertEquals(1, watcher.queued.size());
        assertEquals(1, watcher.queued.get(0).position);
        // the first job told its end in a notification that opens its result screen
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.export_done), shadowOf(done).getContentTitle());
        assertTrue(new File(exportDir(), "Me_Ann.txt").exists());
    }

    @Test
    public void resultScreenSharesOpensAndCloses() throws Exception {
        ConversationsActivity list = openList(3);
        tap(list.mConversations, 0);
        share(list, ShareTypeName.TEXT);
        File file = runToResult().get(0);
        ExportDialog screen = open(ExportDialog.class, lastResult);
        assertEquals("Me_Ann.txt", ((TextView) screen.findViewById(R.id.filename)).getText().toString());
        assertEquals(app.getString(R.string.media_included), ((TextView) screen.findViewById(R.id.media)).getText().toString());
        assertEquals(app.getString(R.string.not_restorable), ((TextView) screen.findViewById(R.id.restore)).getText().toString());

        click(screen.findViewById(R.id.share));
        // The share button starts a chooser, which carries the actual send intent in EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Ann"));

        click(screen.findViewById(R.id.file_container));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());

        click(screen.findViewById(R.id.close));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aZipCancelledOnTheResultScreenKeepsTheFolder() throws Exception {
        ConversationsActivity list = openList(3);
        tap(list.mConversations, 0, 1);
        share(list, ShareTypeName.TEXT);
        File folder = runToResult().get(0);
        ExportDialog screen = open(ExportDialog.class, lastResult);
        // the folder is zipped before it is shared; Cancel comes while the zip runs
        screen.findViewById(R.id.share).performClick();
        screen.findViewById(R.id.zip_cancel).performClick();
        // The progress overlay hides once the cancel has taken effect.
        until(() -> screen.findViewById(R.id.progress_back).getVisibility() == View.GONE);
        assertEquals(2, folder.list().length);
        assertFalse(new File(exportDir(), folder.getName() + ".zip").exists());
        // No share or other activity was started after the cancelled zip.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storagePermissionIsExplainedThenAskedBeforeTheExport() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConversationsActivity list = openList(3);
        tap(list.mConversations, 0);
        share(list, ShareTypeName.CSV);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.export_storage_permission), text(rationale, android.R.id.message));
        // Until the user agrees, no export command is queued.
        assertNull(shadowOf(app).getNextStartedService());

        click(rationale.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Consumes the activity the permission request started, so runToResult reads the result
        // screen next.
        shadowOf(app).getNextStartedActivity();
        // Robolectric does not deliver the permission result itself, so it is passed to the screen
        // by hand.
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Me_Ann.csv", runToResult().get(0).getName());
    }

    @Test
    public void themeChosenBeforeTheExportColoursThatExportOnly() throws Exception {
        PreferencesHelper.getInstance().showThemeDialog = true;
        int ownColour = PreferencesHelper.getInstance().sentBackColor;
        // The second theme asset; row 1 of the picker is expected to show this theme.
        String themeFile = app.getAssets().list("themes")[1];
        Theme2 theme = (Theme2) ThemeCodec.getInstance().decodeFromStream(app.getAssets().open("themes/" + themeFile));
        // The colours must differ, else finding the theme colour in the HTML would prove nothing.
        assertNotEquals(ownColour, theme.sentBackColor);

        ConversationsActivity list = openList(3);
        tap(list.mConversations, 0);
        share(list, ShareTypeName.HTML);
        Dialog picker = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_choose_media")).getDialog();
        RecyclerView themes = picker.findViewById(R.id.themes);
        until(() -> themes.getAdapter() != null);
        click(row(themes, 1).itemView);

        String html = read(runToResult().get(0));
        assertTrue(html.contains(BitmapUtils.toHexColor(theme.sentBackColor)));
        // The chosen theme applies to this export only; the saved preference colour stays as it
        // was.
        assertEquals(ownColour, PreferencesHelper.getInstance().sentBackColor);
    }

    @Test
    public void cancelStopsTheJobAndRemovesItsFiles() throws Exception {
        ConversationsActivity list = openList(3);
        tap(list.mConversations, 0, 1);
        share(list, ShareTypeName.TEXT);
        // the job starts, and is cancelled before its end reaches the main thread
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, ++startId);
        Dialog dialog = progress(list).getDialog();
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(app.getString(R.string.canceling), text(dialog, R.id.title));
        // Cancelling queues another command for the service, which must be delivered for the job
        // to stop.
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, ++startId);
        until(() -> progress(list) == null);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The cancelled job leaves no files or folders behind in the export folder.
        assertEquals(0, exportDir().list().length);
    }

    @Test
    public void aFailedExportShowsTheErrorDialog() throws Exception {
        ConversationsActivity list = openList(3);
        // a file where the export folder should be
        exportDir().delete();
        // createNewFile returns true only if nothing was at that path, so the folder is now
        // blocked by a plain file.
        assertTrue(exportDir().createNewFile());
        tap(list.mConversations, 0);
        share(list, ShareTypeName.TEXT);
        until(() -> progress(list) == null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.share_error_desc), text(ShadowDialog.getLatestDialog(), android.R.id.message));
    }

    @Test
    public void anExportOverTheFreeLimitIsBlockedWhileUnpaid() throws Exception {
        // The new thread is the newest, so it becomes row 0 and shifts Ann to row 1 and Bob to row
        // 2.
        new PhoneData().thread(4, day(6, 12), "many", 98, "+444");
        ConversationsActivity list = openList(4);
        // 98 + 3 stored messages is over the limit of 100
        tap(list.mConversations, 0, 1);
        share(list, ShareTypeName.TEXT);
        // A blocked export queues no service command.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(String.format(app.getString(R.string.dialog_limit_share_body), 100),
                text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // 98 + 1 is not
        tap(list.mConversations, 1, 2);
        share(list, ShareTypeName.TEXT);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void selectByDateExportsOnlyTheMessagesInTheRange() throws Exception {
        ConversationsActivity list = openList(3);
        // Two date pickers follow in turn; the loop sets the first to day 3 and the second to day
        // 4.
        click(list.findViewById(R.id.select_by_date));
        for (int dayOfMonth : new int[]{3, 4}) {
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2024, Calendar.MARCH, dayOfMonth);
            click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        }
        PhoneData.idle(); // the conversations in the range are counted in the background
        // Ann and Bob have messages since March 3, Cy has not
        share(list, ShareTypeName.TEXT);
        File folder = runToResult().get(0);
        assertEquals(2, folder.list().length);
        String ann = read(new File(folder, "Me_Ann.txt"));
        assertTrue(ann.contains("fine thanks"));
        // Ann's day 1 and day 5 messages fall outside the chosen range; only her day 3 message is
        // exported.
        assertFalse(ann.contains("hello Ann here") || ann.contains("see you"));
        assertTrue(read(new File(folder, "Me_Bob.txt")).contains("Bob says ok"));
    }

    @Test
    public void fileNamesComeFromTheNamesAndNeverOverwrite() throws Exception {
        PhoneData data = new PhoneData();
        // A group thread with Bob and Cy and no title; being newest, it is row 0, which moves Ann
        // to row 1.
        data.thread(4, day(6, 12), "all", 1, "+222", "+333");
        data.sms(4, "+222", "hi all", day(6, 12), 1);
        // The name "Me & I" becomes "Me_I" in file names, as the next asserts show.
        PreferencesHelper.getInstance().myName = "Me & I";
        ConversationsActivity list = openList(4);
        tap(list.mConversations, 1);
        share(list, ShareTypeName.TEXT);
        assertEquals("Me_I_Ann.txt", runToResult().get(0).getName());
        share(list, ShareTypeName.TEXT);
        // A second export with the same name gets a "(1)" suffix instead of replacing the first
        // file.
        assertEquals("Me_I_Ann(1).txt", runToResult().get(0).getName());
        // a group without a title
        tap(list.mConversations, 1, 0);
        share(list, ShareTypeName.TEXT);
        assertEquals("group_conversation.txt", runToResult().get(0).getName());
    }

    @Test
    public void sharingWithNothingTickedSaysSo() throws Exception {
        ConversationsActivity list = openList(3);
        share(list, ShareTypeName.TEXT);
        assertEquals(app.getString(R.string.no_conversations), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // With nothing ticked, no export command is queued.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
