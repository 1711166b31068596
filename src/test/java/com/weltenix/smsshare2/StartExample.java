/*
 * Runs the app over phone data loaded from a pipe-separated text file and prints what its screens
 * show. load turns the file's lines into contact, SMS and MMS rows and then derives one thread row
 * per thread id. run launches the conversations list, opens the first conversation, visits the
 * settings screen and, if asked, exports through the export service, idling the main looper after
 * each step and taking screenshots. The annotations fix the screen size and use native graphics,
 * so the screenshots are real renders.
 */
package com.weltenix.smsshare2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.customize.SettingsActivity;
import com.weltenix.smsshare2.imagecache.CachedImageView;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.sharer.service.ExportingService;
import com.weltenix.smsshare2.util.PreferencesHelper;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.resources.SettingOptionIds;
import app.resources.ViewIds;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example, not part of the test run: the app starts over the stand-in phone provider
 * filled from stubs/phone-data.txt (or -Dphone.data=FILE), prints what the conversations list
 * shows, opens the first conversation, prints its messages and writes a screenshot of each screen
 * to target/ (or -DbuildDir=DIR). It then opens the settings screen from the list, where
 * -DdateFormat=PATTERN picks a date format, and with -Dexport=TEXT,HTML,... (ShareTypeName values) ticks
 * the first two conversations (or the only one) and shares them in each format, printing the files written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /** Inserts the data file's records; threads are made from their messages. */
    private static void load(File file) throws Exception {
        // Created first, so the provider exists before the first insert.
        PhoneData phone = new PhoneData();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // For each thread id, the distinct numbers in first-seen order, which become the thread's
        // recipients.
        Map<Integer, Set<String>> numbers = new LinkedHashMap<>();
        Map<Integer, long[]> dates = new LinkedHashMap<>(); // newest date, count
        // For each thread, the text of its newest message, which becomes the snippet.
        Map<Integer, String> snippets = new LinkedHashMap<>();
        for (String line : FileUtils.readLines(file, "UTF-8")) {
            // Blank lines and lines starting with # are skipped.
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            // Fields are split on | with any spaces around it; for example, "contact | +15550001 |
            // Bob" gives three fields.
            String[] f = line.split("\\s*\\|\\s*");
            if (f[0].equals("contact")) {
                phone.contact(f[1], f[2]);
                continue;
            }
            // sms lines hold kind, thread, number, direction, date and text; other lines hold
            // kind, thread, number, date, text, picture file and content type. A thread that is
            // not a number, or a date that does not match yyyy-MM-dd HH:mm, throws and ends the
            // run.
            int thread = Integer.parseInt(f[1]);
            boolean sms = f[0].equals("sms");
            long date = format.parse(sms ? f[4] : f[3]).getTime();
            String text = sms ? f[5] : f[4];
            if (sms) {
                // "out" gives a sent message (type 2), and anything else a received one.
                phone.sms(thread, f[2], text, date, f[3].equals("out") ? 2 : 1);
            } else {
                // The picture path is resolved relative to the data file's folder.
                File picture = new File(file.getParentFile(), f[5]);
                phone.mms(thread, f[2], text, date, picture.getName(), f[6], FileUtils.readFileToByteArray(picture));
            }
            // A thread's first message creates its number set and its pair of newest date and
            // count.
            if (!numbers.containsKey(thread)) {
                numbers.put(thread, new LinkedHashSet<String>());
                dates.put(thread, new long[2]);
            }
            numbers.get(thread).add(f[2]);
            long[] d = dates.get(thread);
            // Comparing with >= before the newest date is raised lets a later line with an equal
            // date replace the snippet, so ties go to the last line.
            if (date >= d[0]) snippets.put(thread, text);
            d[0] = Math.max(d[0], date);
            d[1]++;
        }
        // Threads are written only after every line has been read, because their date, count and
        // snippet depend on all of their messages; the linked maps keep the first-seen order.
        for (int thread : numbers.keySet()) {
            phone.thread(thread, dates.get(thread)[0], snippets.get(thread), (int) dates.get(thread)[1],
                    numbers.get(thread).toArray(new String[0]));
        }
    }

    /** Each shown row as its texts, with a note for each picture preview. */
    private static List<String> rows(RecyclerView list) {
        // Only the rows currently laid out as children are listed, not every adapter item.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String text = TextUtils.join(" | ", PhoneData.texts(row));
            for (CachedImageView image : PhoneData.find(row, CachedImageView.class)) {
                Drawable picture = image.getDrawable();
                // Prints the drawable's intrinsic size, or a note when the image view has no
                // drawable yet.
                text += picture == null ? " [picture not loaded]"
                        : " [picture " + picture.getIntrinsicWidth() + "x" + picture.getIntrinsicHeight() + "]";
            }
            rows.add(text);
        }
        return rows;
    }

    /**
     * Draws the decor view into an ARGB bitmap of its laid-out size and saves it as a PNG under
     * buildDir, which defaults to target; the folder must already exist or the write fails, and a
     * view with zero size makes createBitmap throw.
     */
    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("buildDir", "target"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        File data = new File(System.getProperty("phone.data", "stubs/phone-data.txt"));
        load(data);
        System.out.println("Phone data: " + data.getAbsolutePath());

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume so the list is on screen, and the idle then lets the
        // background load fill it.
        ConversationsActivity launcher = Robolectric.buildActivity(ConversationsActivity.class, launch).setup().get();
        PhoneData.idle();
        RecyclerView list = launcher.findViewById(ViewIds.conversations);
        System.out.println("Conversations (" + list.getAdapter().getItemCount() + "):");
        for (String row : rows(list)) System.out.println("  " + row);
        screenshot(launcher, "start-conversations.png");

        // The click only records an intent, which is then built into its own activity.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(launcher).getNextStartedActivity();
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        PhoneData.idle();
        RecyclerView messages = conversation.findViewById(ViewIds.conversations);
        System.out.println("Conversation \"" + conversation.getTitle() + "\" (" + messages.getAdapter().getItemCount() + " messages):");
        for (String row : rows(messages)) System.out.println("  " + row);
        screenshot(conversation, "start-conversation.png");

        launcher.findViewById(ViewIds.settings).performClick();
        Intent settingsIntent = shadowOf(launcher).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
        String dateFormat = System.getProperty("dateFormat");
        if (dateFormat != null) {
            // The pattern is looked up among the date-format entries; one that is not in the list
            // gives an index of -1.
            int index = Arrays.asList(app.getResources().getStringArray(SettingOptionIds.date_formats)).indexOf(dateFormat);
            ViewGroup row = settings.get().findViewById(ViewIds.date_format_container);
            ((Spinner) row.getChildAt(1)).setSelection(index);
            PhoneData.idle();
        }
        screenshot(settings.get(), "start-settings.png");
        // The settings screen is ended before the saved date format is printed.
        settings.pause().stop().destroy();
        System.out.println("Date format: " + PreferencesHelper.getInstance().dateFormat);

        String formats = System.getProperty("export", "");
        if (formats.isEmpty()) return;
        // Exporting needs the external storage write permission and must not stop at the theme
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferencesHelper.getInstance().showThemeDialog = false;
        // Ticks rows 0 and 1, or only row 0 when the list holds a single conversation.
        ExportTest.tap(launcher.mConversations, launcher.mConversations.getAdapter().getItemCount() > 1 ? new int[]{0, 1} : new int[]{0});
        // A single service instance is created and fed each start command that the app records,
        // since Robolectric only records startService calls.
        ServiceController<ExportingService> service = Robolectric.buildService(ExportingService.class).create();
        for (String format : formats.split(",")) {
            // A format name that is not a ShareTypeName value makes valueOf throw.
            ExportTest.share(launcher, ShareTypeName.valueOf(format.trim()));
            Intent result = null;
            // Polls up to 2000 times, about 10 ms apart plus idle time, for the result screen;
            // start commands are passed on in every round, so commands issued during the export
            // are handled too.
            for (int i = 0; i < 2000 && result == null; i++) {
                Intent command;
                while ((command = shadowOf(app).getNextStartedService()) != null) service.get().onStartCommand(command, 0, i);
                Thread.sleep(10);
                ExportTest.idle();
                result = shadowOf(app).getNextStartedActivity();
            }
            System.out.println("Export " + format + ": " + (result == null ? "no result screen" : "result screen " + result.getComponent().getShortClassName()));
            if (result != null) {
                // The result intent carries the written files as a serialized list; folders are
                // copied whole and single files one by one into start-exports/FORMAT under
                // buildDir.
                for (File written : (List<File>) result.getSerializableExtra("files")) {
                    File copy = new File(System.getProperty("buildDir", "target"), "start-exports/" + format + "/" + written.getName());
                    if (written.isDirectory()) FileUtils.copyDirectory(written, copy); else FileUtils.copyFile(written, copy);
                    for (File f : copy.isDirectory() ? FileUtils.listFiles(copy, null, true) : Arrays.asList(copy)) {
                        System.out.println("  " + f.getPath() + " (" + f.length() + " bytes)");
                    }
                }
            }
            // When no result came, the latest dialog that is showing, such as the free-limit one,
            // is printed to show why the export stopped.
            Dialog limit = ShadowDialog.getLatestDialog();
            if (result == null && limit != null && limit.isShowing()) System.out.println("  dialog shown: " + PhoneData.texts(limit.getWindow().getDecorView()));
        }
    }
}
