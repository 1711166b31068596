/*
 * Shows one contact card (a photo, a name and a list of detail rows) built from a VCard converted
 * into a Contact. setVCard converts the card at once on the calling thread, or, when async loading
 * is on and the card is not quick to load, in an AsyncTask while a progress bar stands in for the
 * content. Once a Contact is stored, render fills the views from it. Text sizes follow the
 * text-size percentage from PreferencesHelper. release frees the shown photo bitmap and the
 * contact.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltenix.smsshare2.util.Contact;
import com.weltenix.smsshare2.util.PreferencesHelper;

import ezvcard.VCard;

import app.resources.DrawableIds;
import app.resources.Layout;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VCardView extends FrameLayout {

    @BindView(4541)
    ImageView mPhoto;

    @BindView(4493)
    TextView mName;

    @BindView(2569)
    LinearLayout mDetails;

    /**
     * Inflated card layout; showProgress hides it and showContent shows it again.
     */
    private View contentView;
    private Contact contact;
    /**
     * When true, setVCard may convert slow cards off the calling thread.
     */
    private boolean asyncLoad = false;

    // Text sizes as first seen, so repeated scaling does not compound
    private HashMap<View, Float> originalTextSizes = new HashMap<>();

    public VCardView(Context context) {
        super(context);

        // Created here but only attached to this layout the first time showProgress runs.
        progressBar = new ProgressBar(context);
        initView(context);
    }

    /**
     * Appends one detail row to mDetails and skips null or empty text. Each detail type maps to a
     * fixed short label, and the labels are joined with spaces, so HOME plus CELL gives "A D".
     */
    private void addEntry(Contact.PropertyText text) {

        if (TextUtils.isEmpty(text.text)) return;

        View entry = inflate(getContext(), Layout.item_vcard, null);
        TextView textView = entry.findViewById(ViewIds.text);
        CustomFontAutofitTextView typesView = entry.findViewById(ViewIds.types);

        // Rows are freshly inflated on every call, so scaling from their current size cannot
        // compound here.
        scaleText(textView);
        scaleText(typesView);

        textView.setText(text.text);

        List<String> types = new ArrayList<>();
        // A type not listed in the switch adds no label.
        for (Contact.DetailType type : text.types) {
            switch (type) {
                case HOME:
                    types.add("A");
                    break;
                case WORK:
                    types.add("B");
                    break;
                case PHONE:
                    types.add("C");
                    break;
                case CELL:
                    types.add("D");
                    break;
                case EMAIL:
                    types.add("E");
                    break;
                case ADDRESS:
                    types.add("F");
                    break;
                case FAX:
                    types.add("G");
                    break;
            }
        }

        typesView.setText(TextUtils.join(" ", types));

        mDetails.addView(entry);
    }

    private void initView(Context context) {

        // Inflated without a parent and then added, so it fills the width and wraps its height.
        contentView = inflate(context, Layout.vcard, null);
        addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Must run before render or release touch the bound fields.
        ButterKnife.bind(this, contentView);
    }

    /**
     * Does nothing until a contact is set. Detail rows are cleared first so a second render does
     * not duplicate them, then added in order: primary, secondary, other.
     */
    private void render() {
        if (contact == null) return;


        if (contact.photo != null) {
            RoundedBitmapDrawable roundedBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(getContext().getResources(), contact.photo);

            // A radius of half the longer side turns a square photo into a circle; a 200 by 100
            // bitmap gets radius 100.
            roundedBitmapDrawable.setCornerRadius(Math.max(contact.photo.getWidth(), contact.photo.getHeight()) / 2.0f);
            mPhoto.setImageDrawable(roundedBitmapDrawable);
        } else {
            // The placeholder is not a RoundedBitmapDrawable, so release leaves it alone.
            mPhoto.setImageResource(DrawableIds.contact);
        }

        mName.setText(contact.name);
        // The name view is reused across renders, so it is scaled from the first size recorded
        // rather than its current one.
        scaleOriginalText(mName);

        mDetails.removeAllViews();

        for (Contact.PropertyText text : contact.primaryDetails) {
            addEntry(text);
        }
        for (Contact.PropertyText text : contact.secondaryDetails) {
            addEntry(text);
        }
        for (Contact.PropertyText text : contact.otherDetails) {
            addEntry(text);
        }
    }

    /**
     * Scales from the view's current size, so 40 px at 150 percent becomes 60 px; calling it twice
     * on the same view would give 90 px.
     */
    private void scaleText(TextView textView) {
        Float originalTextSize = textView.getTextSize();

        float percent = PreferencesHelper.getInstance().textSize;
        float zoom = percent / 100.0f;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize * zoom);
    }

    /**
     * Scales from the first size seen for this view, so 40 px at 150 percent gives 60 px on every
     * call.
     */
    private void scaleOriginalText(TextView textView) {
        Float originalTextSize = originalTextSizes.get(textView);
        if (originalTextSize == null) {
            originalTextSize = textView.getTextSize();
            originalTextSizes.put(textView, originalTextSize);
        }

        float percent = PreferencesHelper.getInstance().textSize;
        float zoom = percent / 100.0f;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize * zoom);
    }

    public void showContent() {
        progressBar.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
    }

    /**
     * Recycles the photo bitmap only when it came from the contact. It clears the image view first
     * so the view stops drawing that bitmap, then releases the contact.
     */
    public void release() {
        if (mPhoto.getDrawable() != null && mPhoto.getDrawable() instanceof RoundedBitmapDrawable) {
            RoundedBitmapDrawable drawable = (RoundedBitmapDrawable) mPhoto.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null) {
                    mPhoto.setImageBitmap(null);
                    bitmap.recycle();
                }
            }
        }
        if (contact != null)
            contact.release();
    }

    public void showProgress() {
        // Added only once; later calls just switch visibility.
        if (progressBar.getParent() == null) {
            addView(progressBar);
        }

        progressBar.setVisibility(VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    public void setAsyncLoad(boolean async) {
        asyncLoad = async;
    }

    final ProgressBar progressBar;
    private AsyncTask<Void, Void, Contact> loadTask;

    /**
     * In the background path, the converted contact is stored and drawn in onPostExecute on the UI
     * thread. A task cancelled by a later call does not reach onPostExecute, so its result is
     * dropped.
     */
    public void setVCard(final VCard vCard) {
        final Context context = getContext();
        // A load still running for an earlier card is cancelled, so it cannot replace this one.
        if (loadTask != null)
            loadTask.cancel(false);

        if (asyncLoad && !Contact.isQuickToLoad(vCard)) {
            showProgress();
            loadTask = new AsyncTask<Void, Void, Contact>() {

                @Override
                protected Contact doInBackground(Void... voids) {
                    return Contact.fromVCard(context, vCard);
                }

                @Override
                protected void onPostExecute(Contact myContact) {
                    contact = myContact;
                    showContent();
                    render();
                }

            }.execute();
        } else {
            // Hides the spinner of a cancelled load.
            showContent();
            // Conversion runs on the calling thread here.
            contact = Contact.fromVCard(getContext(), vCard);
            render();
        }
    }

}
