/*
 * Previews contact-card attachments by reading the attachment's uri as text and parsing it into a
 * list of cards, trying several vCard formats in turn. The list is kept in a field, so parsing
 * happens once per renderer. The cards feed a vertical stack of card views for createView and
 * renderBitmap, and a plain-text listing for getText. createView can build that stack on the
 * calling thread or in a background task behind a progress bar. The context and attachment must be
 * set before any of these calls.
 */
package com.weltenix.smsshare2.smsdb.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.Contact;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.widgets.VCardView;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.SimpleProperty;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class VCardRenderer implements AttachmentRenderer {
    protected Attachment attachment;
    protected Context context;
    private List<VCard> cards;

    /**
     * text/directory must match exactly, while the other types match as case-sensitive substrings,
     * e.g. "text/x-vcard" matches.
     */
    public static boolean isVCardMime(String contentType){
        return contentType.equals("text/directory") || contentType.contains("vcard")
                || contentType.contains("hcard")
                || contentType.contains("xcard")
                || contentType.contains("jcard");

    }


    public static boolean isVCardExtension(String extension) {
        if(TextUtils.isEmpty(extension))
            return false;

        // The extension is lowercased first, so "VCF" matches too.
        switch (extension.toLowerCase()){
            case "vcf":
            case "vcard":
                return true;
        }
        return false;
    }
    private static List<VCard> parseVCards(Context context, Uri uri) {
        List<VCard> cards = null;

        String vcardData = null;
        // Reads the whole stream into one string; a failure to open or read is only logged and
        // leads to a null result below.
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            vcardData = MiscUtils.readStream(stream);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if(TextUtils.isEmpty(vcardData))
            return null;

        // Try every supported vCard flavour until one yields cards
        try {
            // Plain vCard text is tried first, then JSON, HTML and XML. Each later parser runs
            // only while no cards have been found, so an empty list can still come back if all of
            // them fail.
            cards = Ezvcard.parse(vcardData).all();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        if(cards == null || cards.isEmpty()){
            try {
                cards = Ezvcard.parseJson(vcardData).all();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        if(cards == null || cards.isEmpty()){
            try {
                cards = Ezvcard.parseHtml(vcardData).all();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }


        if(cards == null || cards.isEmpty()){
            try {
                cards = Ezvcard.parseXml(vcardData).all();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        return cards;
    }

    @Override
    public String getHtml(int width, int height, final int backgroundColor, final boolean fitSize, final String url) {
        return null;
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public View createView(boolean isSlow, int width, int height, boolean isFixedSize, final PreviewErrorListener listener) {
        // When isSlow is false, the cards are built on the calling thread, and the result may be
        // null when there are no cards.
        if(!isSlow){

            return createCardsView();

        }else {
            final FrameLayout frameLayout = new FrameLayout(context);
            final ProgressBar progressBar = new ProgressBar(context);
            frameLayout.addView(progressBar);

            new AsyncTask<Void,Void,View>(){

                private Exception error;

                @Override
                protected View doInBackground(Void... voids) {
                    try {
                        // Parsing and view building happen off the main thread, and any exception
                        // is kept in error.
                        return createCardsView();
                    }catch (Exception ex){
                        error = ex;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(View view) {
                    // A null view with no exception, as when the attachment holds no cards,
                    // reaches the listener with a null error.
                    if(view == null) {
                        if (listener != null)
                            listener.onLoadFailed(frameLayout, error);
                    } else
                        frameLayout.addView(view);
                    super.onPostExecute(view);
                    // The progress bar is removed in every case, leaving an empty frame on
                    // failure.
                    frameLayout.removeView(progressBar);
                }
            }.execute();

            return frameLayout;
        }

    }

    @Override
    public File resolveFile(File cacheDir) {
        return null;
    }

    @Override
    public Bitmap renderBitmap(int width, int height, int backgroundColor, boolean fitSize) {
        // The cards are built on the calling thread; width and background go to the bitmap, and
        // height is not used.
        View v = createCardsView();
        if(v == null)
            return null;
        return BitmapUtils.viewToBitmap(v,width,backgroundColor);
     }

    @Override
    public boolean supports(Attachment attachment) {
        return false;
    }

    @Override
    public String getText() {
        // Each card gives a name line, with an empty name when there is no formatted name,
        // followed by one line per phone, address and email in that order, each with its icon and
        // CRLF. For example, a card with a name and two phones gives three lines.
        loadCards();

        StringBuilder textBuilder = new StringBuilder();

        if (cards != null)
            for(VCard card : cards) {
                String name = "";
                SimpleProperty nameProperty = card.getFormattedName();
                if (nameProperty != null) {
                    name = (String) nameProperty.getValue();
                }
                textBuilder.append("\uD83D\uDC64 ");
                textBuilder.append(name);
                textBuilder.append("\r\n");

                for(Telephone telephone : card.getTelephoneNumbers()){
                    textBuilder.append("☎ ");
                    textBuilder.append(new Contact.PropertyText(telephone));
                    textBuilder.append("\r\n");
                }
                for(Address address : card.getAddresses()){
                    textBuilder.append("🏠 ");
                    textBuilder.append(new Contact.PropertyText(address));
                    textBuilder.append("\r\n");
                }
                for(Email email : card.getEmails()){
                    textBuilder.append("✉ ");
                    textBuilder.append(new Contact.PropertyText(email));
                    textBuilder.append("\r\n");
                }
            }

            String text = textBuilder.toString();
            // No cards, or a failed parse, give null rather than an empty string.
            return !TextUtils.isEmpty(text)?text:null;
    }

    @Override
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public View createCardsView(){
        loadCards();
        if(cards != null && !cards.isEmpty()){
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            VCardView vCardView;
                // Creates one card view per parsed card, stacked top to bottom in the order they
                // appear in the file.
                for(VCard card : cards){
                    vCardView = new VCardView(context);
                    vCardView.setAsyncLoad(false);
                    vCardView.setVCard(card);
                    layout.addView(vCardView);
                }

            return layout;

        }

        // Returns null when parsing failed or found no cards.
        return null;
    }

    protected void loadCards(){
        // Parses only while cards is null, so later calls reuse the first result even after
        // setAttachment, while a failed parse stays null and is retried on the next call.
        if(cards == null)
            cards = parseVCards(context, attachment.uri);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
