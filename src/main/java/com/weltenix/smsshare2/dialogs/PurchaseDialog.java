/*
 * Shows a purchase offer made of three parts: a warning with the free share limit and a clickable
 * link, an optional free unlock route, and a promo line comparing a higher reference price with
 * the billing price. onCreateView binds the views, builds the warning text, decides whether to
 * show the free option and fills in the promo price. Taps on the warning link and the purchase
 * button go to a PurchaseListener. That listener comes from setListener or from the host in
 * onAttach, and is dropped in onDetach. showDialog creates the dialog and shows it.
 */
package com.weltenix.smsshare2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.BaseActivity;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.MiscUtils;

import com.weltenix.smsshare2.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import com.weltenix.smsshare2.config.AppComponent;

public class PurchaseDialog extends DialogFragment {

    @BindView(R.id.warning_desc)
    public TextView mWarningDescView;

    @BindView(R.id.free)
    public View mFreeView;

    @BindView(R.id.free_separator)
    public View mFreeSepView;

    @BindView(R.id.purchase_promo)
    public TextView mPromoPriceView;

    @BindView(R.id.promo_label)
    public View mPromoLabelView;

    @BindView(R.id.purchase_container)
    public View mPurchaseContainerView;

    @BindView(R.id.purchase_text)
    public TextView mPurchaseTextView;

    private PurchaseListener listener;

    public interface PurchaseListener {
        void onWarningLinkClicked(PurchaseDialog dialog);
        void onPurchaseRequested(PurchaseDialog dialog);
    }

    private void setupWarningText() {
        // The free share limit from AppComponent is substituted into the warning format string.
        String beforeLink = String.format(getString(R.string.purchase_warning), AppComponent.getInstance().getFreeShareLimit());
        String link = getString(R.string.purchase_warning_link);
        String fullText = beforeLink + " " + link;
        SpannableString spannable = new SpannableString(fullText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onWarningLinkClicked(PurchaseDialog.this);
                }
            }
        };

        // The link is appended last, so its spans start at the total length minus the link's
        // length. For example, a 20-character warning and a 9-character link give a 30-character
        // text with spans covering 21 to 30.
        int index = fullText.length() - link.length();
        spannable.setSpan(clickableSpan, index, fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), index, fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#42a5f5")), index,
                fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
        // highlight keeps the pressed link from being shaded.
        mWarningDescView.setMovementMethod(LinkMovementMethod.getInstance());
        mWarningDescView.setText(spannable);
        mWarningDescView.setHighlightColor(Color.TRANSPARENT);
    }

    private void updatePromoPrice() {
        // With no price text there is nothing to compare against, so the promo price and its label
        // are hidden instead.
        if(!TextUtils.isEmpty(BillingHelper.getInstance().priceText)) {
            // reference price: 25% above the actual one, rounded up to a half unit, minus one cent
            float price = BillingHelper.getInstance().priceAmount * 1.25f;
            // For example, a priceAmount of 3.99 gives 4.9875, which rounds up to 5.0 and is shown
            // as 4.99. The currency comes from BillingHelper, while the number format follows the
            // default locale.
            price = roundToHalf(price) - 0.01f;

            DecimalFormat df = (DecimalFormat) NumberFormat.getCurrencyInstance();
            df.setCurrency(BillingHelper.getInstance().currency);

            mPromoPriceView.setText(getString(R.string.promo_price,
                    df.format(price),
                    BillingHelper.getInstance().priceText));
        } else {
            mPromoPriceView.setVisibility(View.GONE);
            mPromoLabelView.setVisibility(View.GONE);
        }
    }

    /**
     * Rounds up to the next multiple of 0.5 by doubling, taking the ceiling and halving: 4.1
     * becomes 4.5, and 4.5 stays 4.5.
     */
    public static float roundToHalf(float d) {
        return (float) (Math.ceil(d * 2) / 2);
    }

    public PurchaseDialog() {}

    /**
     * Returns the shown dialog so the caller can attach a listener with setListener.
     */
    public static PurchaseDialog showDialog(BaseActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        PurchaseDialog dialogFragment = new PurchaseDialog();
        dialogFragment.show(fm, "fragment_dialog_purchase");

        return dialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is used only when no listener has been set, so one given through setListener
        // before attachment takes precedence.
        if(listener == null && context instanceof PurchaseListener) {
            listener = (PurchaseListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to be called before the window gets its content; the transparent
        // background leaves only the layout's own drawing visible.
        Window window = dialog.getWindow();
        if(window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_purchase, container, false);
        ButterKnife.bind(this, view);

        setupWarningText();

        // When the unlocker allows it, the free option and its separator are shown, and the
        // purchase text and its container are resized to 18sp text and 10dp vertical padding.
        // Tapping the free option opens the unlocker's dialog.
        if(com.weltenix.unlockerintegrator.UnlockerManager.getInstance().isAllowed()) {
            mFreeView.setVisibility(View.VISIBLE);
            mFreeSepView.setVisibility(View.VISIBLE);
            mPurchaseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            int padding = (int) MiscUtils.dpToPx(10, getContext());
            mPurchaseContainerView.setPadding(0, padding, 0, padding);

            mFreeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.weltenix.unlockerintegrator.UnlockerManager.getInstance().showDialog((BaseActivity) getActivity());
                }
            });
        }

        updatePromoPrice();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This also drops a listener given through setListener, so that listener has to be set
        // again if the dialog is attached anew.
        listener = null;
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.close)
    public void onCloseClicked() {
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.purchase)
    public void onPurchaseClicked() {
        // dismissAllowingStateLoss does not throw when the host's state has already been saved.
        // The listener is notified only after dismissal has been requested.
        dismissAllowingStateLoss();
        if(listener != null) {
            listener.onPurchaseRequested(PurchaseDialog.this);
        }
    }
}
