/*
 * Checks rules of the model and utility layer under Robolectric: preference defaults read from
 * resources, the preview class picked for an attachment's name and MIME type, a message's clone
 * and Parcels round trip, file-name cleaning, and a group avatar built from partial photos. Each
 * test builds its objects from the one application context held in a field.
 */
package com.weltenix.smsshare2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.smsdb.preview.AttachmentHandlers;
import com.weltenix.smsshare2.smsdb.preview.FileRenderer;
import com.weltenix.smsshare2.smsdb.preview.ImageRenderer;
import com.weltenix.smsshare2.smsdb.preview.TextPreview;
import com.weltenix.smsshare2.smsdb.preview.VNotePreview;
import com.weltenix.smsshare2.smsdb.preview.VideoPreview;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The rules of the model and utility layer. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    /**
     * Robolectric's application, used as the Context for new attachments and to resolve the
     * default colour resource.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferenceDefaultsComeFromResources() {
        PreferencesHelper prefs = PreferencesHelper.getInstance();
        assertEquals(0, prefs.shareFormat);
        assertEquals(595, prefs.pdfPageWidth);
        assertEquals(842, prefs.pdfPageHeight);
        assertTrue(prefs.showThemeDialog);
        assertEquals(-1, prefs.backgroundImageResId);
        // No value is asserted for the date pattern; SimpleDateFormat's constructor throws if the
        // default pattern is not one it accepts, which fails the test.
        new SimpleDateFormat(prefs.dateFormat).format(new Date());
        // The default sent-bubble colour must equal the colour resource, so the preference is tied
        // to the resource value rather than a literal.
        assertEquals(context.getColor(R.color.default_sent_back), prefs.sentBackColor);
    }

    /**
     * Builds an attachment with a fixed MMS part URI and returns only the class of the handler
     * chosen for it, so the test compares kinds and not handler contents.
     */
    private Class<?> rendererFor(String name, String type) {
        Attachment a = new Attachment(context, name, type, Uri.parse("content://mms/part/1"), true);
        return AttachmentHandlers.forAttachment(context, a).getClass();
    }

    @Test
    public void rendererIsChosenByKind() {
        assertEquals(VideoPreview.class, rendererFor("clip.mp4", "video/mp4"));
        // An empty MIME type still expects the video preview, so the choice must also work from
        // the .webm extension alone.
        assertEquals(VideoPreview.class, rendererFor("clip.webm", ""));
        assertEquals(ImageRenderer.class, rendererFor("a.jpg", "image/jpeg"));
        assertEquals(TextPreview.class, rendererFor("notes.txt", "text/plain"));
        // text/x-vnote starts with text/ yet expects VNotePreview, not TextPreview.
        assertEquals(VNotePreview.class, rendererFor("memo.vnt", "text/x-vnote"));
        assertEquals(FileRenderer.class, rendererFor("data.bin", "application/octet-stream"));
    }

    @Test
    public void messageCloneAndParcelKeepTheirOwnAttachments() {
        Message m = new Message();
        m.id = "sms1";
        m.text = "hello";
        m.date = new Date(1700000000000L);
        m.isOut = true;
        m.seqNumber = 4;
        m.attachments.add(new Attachment(context, "a.jpg", "image/jpeg", Uri.parse("content://mms/part/2"), true));

        // Clearing the copy's list and then finding one attachment in the original shows the clone
        // holds its own attachments list rather than sharing it.
        Message copy = m.clone();
        copy.attachments.clear();
        assertEquals(1, m.attachments.size());

        // Wrapping, writing into a Parcel, rewinding to position 0 and reading back runs the full
        // serialisation path; without the rewind the read would start after the written data.
        Parcelable wrapped = Parcels.wrap(m);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(wrapped, 0);
        parcel.setDataPosition(0);
        Message back = Parcels.unwrap(parcel.readParcelable(getClass().getClassLoader()));
        assertNotSame(m, back);
        assertEquals("hello", back.text);
        assertEquals(m.date, back.date);
        assertTrue(back.isOut);
        assertEquals(4, back.seqNumber);
        assertEquals("a.jpg", back.attachments.get(0).fileName);
    }

    @Test
    public void fileNamesAreMadeSafe() {
        // Per this expected output, a space becomes an underscore while a slash and a colon each
        // become a hyphen.
        assertEquals("a_b-c-d", FileUtils.sanitizeFileName("a b/c:d"));
        // Lower-cased before comparing, so only the extension's letters are checked, not the case
        // the helper returns.
        assertEquals("jpg", FileUtils.getExtensionFromName("photo.JPG").toLowerCase());
        assertFalse(FileUtils.sanitizeFileName("x\\y").contains("\\"));
    }

    @Test
    public void groupAvatarWithoutPhotosOrSourceStillCompletes() {
        Conversation group = new Conversation();
        group.address = "1;2;3";
        for (String key : new String[]{"1", "2", "3"}) {
            group.contacts.add(new Contact2(key, "n" + key));
        }
        // only the first member has a photo: the avatar is that photo alone
        group.contacts.get(0).photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The 40x20 photo gives a collage 20 wide, its smaller side, not its 40-pixel width.
        assertEquals(20, group.createCollage().getWidth());

        // with no avatar source the callback still runs
        final boolean[] called = {false};
        // The callback sets a flag through a one-element array because a lambda can only capture
        // effectively final locals; the assert right after shows that, with no source, the
        // callback runs before loadAvatar returns.
        group.loadAvatar(context, () -> called[0] = true);
        assertTrue(called[0]);
    }
}
