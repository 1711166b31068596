/*
 * Drives one conversation's screen end to end. The setup fills the phone data with two text
 * messages and two multimedia messages, an image and a contact card, in one thread. It then opens
 * the launcher list, taps its first row and builds the message screen from the intent that tap
 * started. Each test reads bubble texts from the message RecyclerView's rows, clicks views by id
 * and lets pending work run before asserting. The tall screen qualifier keeps every row attached,
 * and native graphics give real bitmaps and text measurement for previews and line counts.
 */
package com.weltenix.smsshare2;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.widgets.AnimDialogBack;
import com.weltenix.smsshare2.widgets.CustomFontAutofitTextView;
import com.weltenix.smsshare2.widgets.CustomFontTextView;
import com.weltenix.smsshare2.widgets.MessageView;
import com.weltenix.smsshare2.widgets.VCardView;
import com.weltenix.smsshare2.widgets.waveform.AudioWaveView;

import ezvcard.VCard;
import ezvcard.parameter.ImageType;
import ezvcard.property.Photo;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.resources.ViewIds;

import static com.weltenix.smsshare2.ConversationsScreenTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7-J9: one conversation's bubbles, attachment previews and message selection, opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationScreenTest {
    private ConversationActivity activity;

    @Before
    public void openAConversation() throws Exception {
        // The default EventBus is shared by every test in the process; clearing its sticky events
        // makes the screens start without state posted by an earlier test.
        EventBus.getDefault().removeAllStickyEvents();
        PhoneData phone = new PhoneData();
        phone.contact("+15550001", "Alice");
        phone.thread(1, day(2, 11), "", 4, "+15550001");
        phone.sms(1, "+15550001", "Hi", day(1, 9), 1);
        phone.sms(1, "+15550001", "Hello Alice", day(1, 10), 5); // sending failed
        // A 40 by 30 solid red PNG becomes the image part, so later checks can test both the
        // preview's width and one pixel's colour.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        phone.mms(1, "+15550001", "Look", day(2, 10), "red.png", "image/png", png.toByteArray());
        // This message has an empty body and carries only a contact card; by date it is the last
        // of the four and becomes row 3.
        phone.mms(1, "+15550001", "", day(2, 11), "bob.vcf", "text/x-vcard",
                "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob Builder\r\nTEL:+15550009\r\nEND:VCARD\r\n".getBytes());

        ConversationsActivity list = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        PhoneData.idle();
        ((RecyclerView) list.findViewById(ViewIds.conversations)).getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        activity = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        PhoneData.idle();
    }

    private RecyclerView messages() {
        return activity.findViewById(ViewIds.conversations);
    }

    private View row(int position) {
        // getChildAt counts attached child views, not adapter positions, so this matches message
        // positions only while every row is on screen, which the tall screen qualifier provides.
        return messages().getChildAt(position);
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        PhoneData.idle();
    }

    /**
     * Clicks share and returns the texts of the first shared entry's messages; a null list means
     * nothing was selected and the whole conversation goes out.
     */
    private List<String> shared() throws Exception {
        click(ViewIds.share);
        List<Message> messages = activity.shareConversations.get(0).messages;
        if (messages == null) return null;
        List<String> texts = new ArrayList<>();
        for (Message m : messages) texts.add(m.text);
        return texts;
    }

    @Test
    public void messagesShowAsBubblesWithDatesAndNames() throws Exception {
        assertEquals("Alice", activity.getTitle().toString());
        assertSame(activity, App.conversationActivity);
        assertEquals(4, messages().getChildCount());
        // received bubbles carry the sender, sent ones their status; each shows its date and time
        assertEquals(Arrays.asList("Alice", "Hi", "01 Mar 2024 09:00"), PhoneData.texts(row(0)));
        // The failed outgoing message names the user as sender and adds the failed status string
        // after its date and time.
        assertEquals(Arrays.asList("Me", "Hello Alice", "01 Mar 2024 10:00", activity.getString(R.string.failed)),
                PhoneData.texts(row(1)));
        assertEquals(Arrays.asList("Alice", "Look", "02 Mar 2024 10:00"), PhoneData.texts(row(2)));
        assertBubblesWhole();

        // without dates on the bubbles (saved in the settings), a date header opens each day
        PreferencesHelper.getInstance().showDatesWithMessages = false;
        PreferencesHelper.getInstance().save(false);
        PhoneData.idle();
        // With dates off, the first row of each day starts with a date header and the bubble keeps
        // only the time; the second row of the same day gets no header, so its text sits at index
        // 1 and the fourth row starts with the sender's name.
        assertEquals(Arrays.asList("01 Mar 2024", "Alice", "Hi", "09:00"), PhoneData.texts(row(0)));
        assertEquals("Hello Alice", PhoneData.texts(row(1)).get(1));
        assertEquals("02 Mar 2024", PhoneData.texts(row(2)).get(0));
        assertEquals("Alice", PhoneData.texts(row(3)).get(0));
    }

    /** Each bubble shows its time on one line and stays inside its row. */
    private void assertBubblesWhole() {
        for (int i = 0; i < messages().getChildCount(); i++) {
            // Only the first MessageView in the row is checked, and its first child is taken as
            // the bubble; both edges are compared with the MessageView's own width, so a bubble
            // wider than its row fails.
            MessageView view = PhoneData.find(row(i), MessageView.class).get(0);
            View bubble = view.getChildAt(0);
            assertTrue(bubble.getLeft() >= 0 && bubble.getRight() <= view.getWidth());
            for (TextView text : PhoneData.find(bubble, TextView.class)) {
                // Only texts shaped like a full date with a time (two digits, a word, four digits,
                // hours and minutes) are checked, so these stamps must fit on one line.
                if (text.getText().toString().matches("\\d\\d \\w+ \\d{4} \\d\\d:\\d\\d")) {
                    assertEquals(text.getText().toString(), 1, text.getLineCount());
                }
            }
        }
    }

    @Test
    public void mmsImageAndVCardGetTheirPreviews() {
        // The first ImageView in row 2 is the picture preview; its drawable must keep the PNG's
        // 40-pixel width, and pixel (5, 5) must keep the red fill.
        ImageView image = PhoneData.find(row(2), ImageView.class).get(0);
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
        assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
        // Row 3 holds the contact card message, which must render exactly one VCardView that shows
        // the card's formatted name.
        assertEquals(1, PhoneData.find(row(3), VCardView.class).size());
        assertTrue(PhoneData.texts(row(3)).contains("Bob Builder"));
    }

    @Test
    public void vCardViewShowsOnlyItsLatestContact() throws Exception {
        // The first card gets a PNG photo and the second none, so switching between them checks
        // that a missing photo clears the old one.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        VCard ann = new VCard();
        ann.setFormattedName("Ann");
        ann.addPhoto(new Photo(png.toByteArray(), ImageType.PNG));
        VCard bob = new VCard();
        bob.setFormattedName("Bob");
        VCardView view = new VCardView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        ImageView photo = PhoneData.find(view, ImageView.class).get(0);

        // A card photo is drawn as a rounded bitmap, so the drawable's type tells whether a photo
        // is shown.
        view.setVCard(ann);
        assertTrue(photo.getDrawable() instanceof RoundedBitmapDrawable);
        view.setVCard(bob); // no photo: Ann's goes
        assertFalse(photo.getDrawable() instanceof RoundedBitmapDrawable);

        // With async loading on, the first card's photo loads in the background; setting the
        // second card right away makes a race that the view must settle in favour of the latest
        // card.
        view.setAsyncLoad(true);
        view.setVCard(ann); // with a photo: loads in the background
        view.setVCard(bob); // shown at once; Ann's late load must not replace it
        PhoneData.idle();
        assertEquals(Arrays.asList("Bob"), PhoneData.texts(view));
        assertFalse(photo.getDrawable() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void htmlTextFromTheLayoutShowsFormattedAndKeepsItsSource() {
        // The same attributes are tried on both custom text views: i of 0 builds the autofit one
        // and 1 the plain one.
        for (int i = 0; i < 2; i++) {
            AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "<b>Bold</b> move")
                    .addAttribute(R.attr.allowHTML, "true").build();
            TextView view = i == 0 ? new CustomFontAutofitTextView(activity, attrs) : new CustomFontTextView(activity, attrs);
            assertEquals("<b>Bold</b> move", view.getText().toString());
            // Measuring with specs of 0 (UNSPECIFIED mode, size 0) creates the layout whose text
            // is the displayed one, while getText above still returns the raw markup.
            view.measure(0, 0);
            Spanned shown = (Spanned) view.getLayout().getText();
            assertEquals("Bold move", shown.toString());
            // Exactly one StyleSpan means the bold tag became one span and the rest stayed plain.
            assertEquals(1, shown.getSpans(0, shown.length(), StyleSpan.class).length);
        }
    }

    @Test
    public void measureWithTheSameWidthAsksForNoNewLayout() {
        // The view is first measured and laid out at 1000 by 500, then measured again at the same
        // width but a height of 400.
        AnimDialogBack back = new AnimDialogBack(activity, null);
        back.setLayoutParams(new ViewGroup.MarginLayoutParams(1000, 500));
        back.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        back.layout(0, 0, 1000, 500);
        back.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // After the second measure the top margin and top padding must both be 200, and no layout
        // request may follow, since only the height changed.
        assertEquals(200, ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).topMargin);
        assertEquals(200, back.getPaddingTop());
        assertFalse(back.isLayoutRequested());
    }

    /** The part's stream reports no length, as a pipe does; the extractor stand-in holds the audio. */
    @Test
    public void audioWhoseStreamGivesNoLengthGetsItsWaveform() throws Exception {
        // The audio message is dated after every setup message, so it lands at adapter position 4;
        // its id is kept to find its part row.
        long mms = new PhoneData().mms(1, "+15550001", "", day(3, 9), "note.ogg", "audio/ogg", new byte[0]);
        Uri part;
        // Only the part with seq 1 of that message is looked up, and its row id builds the part
        // URI the screen will read.
        try (Cursor c = activity.getContentResolver().query(Uri.parse("content://mms/part"),
                new String[]{"_id"}, "mid = ? AND seq = 1", new String[]{"" + mms}, null)) {
            c.moveToFirst();
            part = Uri.parse("content://mms/part/" + c.getLong(0));
        }
        // Raw mono audio at 8000 Hz lasting 1,000,000 microseconds, one second; 16000 bytes hold
        // 8000 two-byte samples, and each odd byte gets i mod 100 so the samples vary.
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        byte[] pcm = new byte[16000];
        for (int i = 0; i < pcm.length; i += 2) pcm[i + 1] = (byte) (i % 100);
        // The track is registered under the part's URI, so an extractor given that URI by the
        // screen returns this format and these bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(activity, part, null), format, pcm);
        // The raw audio decoder copies each 1024-byte input buffer to its output unchanged.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));

        // The screen is rebuilt from the same intent so that it loads the message added after
        // setup.
        activity = Robolectric.buildActivity(ConversationActivity.class, activity.getIntent()).setup().get();
        PhoneData.idle();
        // One waveform view at position 4 shows that the duration and samples were read even
        // though the stream reports no length.
        assertEquals(1, PhoneData.find(messages().findViewHolderForAdapterPosition(4).itemView, AudioWaveView.class).size());
    }

    @Test
    public void pdfShowsItsFirstPage() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // Builds a one-page 200 by 100 PDF filled entirely with pure blue (RGB 0, 0, 1), so any
        // pixel of a first-page render should be blue.
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 100));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.setNonStrokingColor(0f, 0f, 1f);
                content.addRect(0, 0, 200, 100);
                content.fill();
            }
            document.save(pdf);
        }
        new PhoneData().mms(1, "+15550001", "", day(3, 9), "ticket.pdf", "application/pdf", pdf.toByteArray());
        activity = Robolectric.buildActivity(ConversationActivity.class, activity.getIntent()).setup().get();
        PhoneData.idle();
        // The new PDF message is at position 4 for the same date reason as the audio one; its
        // preview must show the rendered page.
        ImageView preview = messages().findViewHolderForAdapterPosition(4).itemView.findViewById(ViewIds.preview);
        assertEquals(Color.BLUE, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void selectedMessagesGoToTheShare() throws Exception {
        assertNull(shared()); // nothing selected: the whole conversation
        // Tapping a row toggles its message's selection; rows 0 and 2 are the first text message
        // and the image message.
        row(0).performClick();
        row(2).performClick();
        assertEquals(Arrays.asList("Hi", "Look"), shared());
        assertBubblesWhole(); // after the rows rebind
        // Tapping row 0 again deselects it and leaves only the image message.
        row(0).performClick();
        assertEquals(Arrays.asList("Look"), shared());

        click(ViewIds.select_menu_button);
        click(ViewIds.select_all);
        // Select all gives an explicit list of all four messages instead of the null
        // whole-conversation value.
        assertEquals(4, shared().size());
        click(ViewIds.select_menu_button);
        click(ViewIds.deselect_all);
        assertNull(shared());

        click(ViewIds.select_menu_button);
        click(ViewIds.select_by_date);
        // Select by date opens two date pickers in turn; both get the second day, so only that
        // day's messages stay selected, the image and the empty-bodied contact card.
        for (int i = 0; i < 2; i++) {
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateDate(2024, Calendar.MARCH, 2);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            PhoneData.idle();
        }
        assertEquals(Arrays.asList("Look", ""), shared());
    }
}
