/*
 * Checks the picker for an attachment whose file was not found. The shared chat is imported with
 * no media, so its image attachment has no uri. Test files are then placed in media folders on
 * external storage with chosen modification times, and the conversation screen is opened from
 * ConversationManager's cache. The test checks the placeholder and the choose-media button, the
 * dialog's list and a video thumbnail, and that picking an entry updates the attachment and
 * rebuilds the messages. A second test opens the dialog with no date and expects only the files
 * that exist. Each step is followed by PhoneData.idle.
 */
package com.weltenix.whatsappexporter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.ConversationActivity;
import com.weltenix.smsshare2.PhoneData;
import com.weltenix.smsshare2.smsdb.ConversationManager;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.whatsappexporter.media.ChooseMediaDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J34: an imported file that was not found shows "choose media"; the picked file becomes it. */
@RunWith(RobolectricTestRunner.class)
public class ChooseMediaTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates the media subfolder if needed and sets the file's modification time, which the
     * dialog filters and sorts by.
     */
    private static File mediaFile(String folder, String name, long modified) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/" + folder);
        dir.mkdirs();
        File file = ChatImporterTest.write(new File(dir, name), new byte[]{1, 2, 3});
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void notFoundFileIsPickedFromMedia() throws Exception {
        File txt = ChatImporterTest.write(new File(context.getCacheDir(), ChatImporterTest.CHAT_NAME), ChatImporterTest.CHAT.getBytes("UTF-8"));
        // No callback is needed here; only the importer's messages and chat are used.
        ChatImporter importer = ChatImporterTest.load(context, Uri.fromFile(txt), Collections.<Uri>emptyList(), null);
        Attachment attachment = importer.messages.get(2).attachments.get(0);
        // One minute (60000 ms) after the message that names the image.
        long after = attachment.creationDate.getTime() + 60000;
        File image = mediaFile("WhatsApp Images", ChatImporterTest.IMAGE, after);
        // Two minutes after the message, so it sorts after the image.
        File video = mediaFile("WhatsApp Video", "VID-20200101-WA0002.mp4", after + 60000);
        // A day (86400000 ms) before the message, so the dialog leaves it out; the expected list
        // count is 2.
        mediaFile("WhatsApp Images", "IMG-20191230-WA0009.jpg", after - 86400000L);
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        // Registers a 32 x 24 frame for the video's path, so its thumbnail can be checked by width
        // later.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), -1, frame);

        // The activity gets the imported chat through this cache; nothing is written elsewhere.
        ConversationManager.getInstance().cacheMessages(importer.chat, importer.messages);
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class,
                ConversationActivity.createIntent(context, importer.chat)).setup().get();
        PhoneData.idle();
        // The activity registers itself in App.conversationActivity once it is set up.
        assertSame(activity, App.conversationActivity);
        View button = activity.findViewById(R.id.choose_media);
        // the missing file shows the placeholder beside the button
        ViewGroup container = ((View) button.getParent()).findViewById(R.id.container);
        // The first child of the attachment's container shows the media-omitted text.
        assertEquals(context.getString(R.string.media_omitted), ((TextView) container.getChildAt(0)).getText().toString());
        assertTrue(button.performClick());
        PhoneData.idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_choose_media");
        RecyclerView list = dialog.getDialog().findViewById(R.id.file_list);
        // files changed since the message, oldest first; the video shows a frame
        assertEquals(2, list.getAdapter().getItemCount());
        // Picasso batches its results for 200 ms of the looper clock
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        PhoneData.idle();
        // Position 1 is the video, the newer of the two listed files; its thumbnail is the
        // registered frame.
        ImageView thumbnail = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.preview);
        assertEquals(32, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        // Position 0 is the image, the older file.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PhoneData.idle();
        assertEquals(Uri.fromFile(image), attachment.uri);
        assertEquals(ChatImporterTest.IMAGE, attachment.fileName);
        assertTrue(attachment.exact);
        // Picking a file closes the dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_choose_media"));
        // the messages were rebuilt: the picker button is gone
        assertNull(activity.findViewById(R.id.choose_media));
    }

    @Test
    public void withoutADateOnlyExistingFilesAreListed() throws Exception {
        // Modified at 1000 ms, which would not pass a date filter; here it is listed anyway.
        mediaFile("WhatsApp Images", ChatImporterTest.IMAGE, 1000L);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Both trailing arguments are null, so there is no message date to filter by.
        ChooseMediaDialog.show(activity.getSupportFragmentManager(), null, null);
        PhoneData.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_choose_media");
        // the other media folders do not exist and add nothing
        assertEquals(1, ((RecyclerView) dialog.getDialog().findViewById(R.id.file_list)).getAdapter().getItemCount());
    }
}
