/*
 * Builds a fixed tree of views once in the constructor, and refresh fills it from the stored
 * message. setMessage, setExportMode and setImageMaxWidth only store values, so a caller sets them
 * and then calls refresh or update to see the result. Each refresh releases and removes the old
 * attachment previews before it builds new ones through AttachmentHandlers, and falls back to a
 * FileRenderer card when a preview fails. refresh also sets the bubble's gravity, and onMeasure
 * reads that gravity back to put the free margin on the opposite side.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.smsdb.preview.AttachmentHandlers;
import com.weltenix.smsshare2.smsdb.preview.AttachmentRenderer;
import com.weltenix.smsshare2.smsdb.preview.FileRenderer;
import com.weltenix.smsshare2.smsdb.preview.PreviewErrorListener;
import com.weltenix.smsshare2.util.LogUtils;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;

import app.resources.ColorIds;
import app.resources.StringIds;

import java.text.SimpleDateFormat;

/**
 * One message as a bubble: sender title, subject, attachment previews, text, link, then time and
 * delivery status. Colours, sides, text size, font and date format come from PreferencesHelper
 * on each refresh. In export mode attachments render synchronously, so the view can be drawn to a
 * bitmap at once.
 */
public class MessageView extends FrameLayout {

    /**
     * Its FrameLayout.LayoutParams carry the side of the screen: refresh writes the gravity and
     * onMeasure turns it into a margin.
     */
    private final BubbleLayout bubble;
    private final TextView titleView, subjectView, textView, linkView, timeView, statusView;
    private final LinearLayout attachmentsView;

    /**
     * Null until setMessage is called; while it is null, refresh returns without touching any
     * view.
     */
    private Message message;
    private boolean exportMode;
    /**
     * Defaults to the screen width in pixels and is passed to every renderer, including the file
     * card fallback.
     */
    private int imageMaxWidth;

    public MessageView(Context context) {
        super(context);
        imageMaxWidth = getResources().getDisplayMetrics().widthPixels;

        bubble = new BubbleLayout(context, null);
        int padding = (int) MiscUtils.dpToPx(8, context);
        bubble.setPadding(padding, padding, padding, padding);
        // WRAP_CONTENT keeps the bubble as narrow as its content, up to the margin that onMeasure
        // leaves free.
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        bubble.addView(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The order in which views are added is the order shown from top to bottom: title,
        // subject, attachments, text, link, then the footer.
        titleView = addText(content);
        titleView.setTypeface(null, Typeface.BOLD);
        subjectView = addText(content);
        subjectView.setTypeface(null, Typeface.BOLD);
        attachmentsView = new LinearLayout(context);
        attachmentsView.setOrientation(LinearLayout.VERTICAL);
        content.addView(attachmentsView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView = addText(content);
        linkView = addText(content);
        // The underline is set only here; setText changes text, colour, size and typeface but
        // leaves the paint flags alone.
        linkView.setPaintFlags(linkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        LinearLayout footer = new LinearLayout(context);
        // Gravity END on both the footer and its layout params pushes time and status to the
        // bubble's end edge.
        footer.setGravity(Gravity.END);
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        footerParams.gravity = Gravity.END;
        content.addView(footer, footerParams);
        timeView = addText(footer);
        statusView = addText(footer);
        // Half the bubble padding separates the status from the time.
        statusView.setPadding(padding / 2, 0, 0, 0);
    }

    private TextView addText(LinearLayout parent) {
        TextView view = new TextView(getContext());
        parent.addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return view;
    }

    /**
     * Only stores the message; nothing is shown until refresh or update runs.
     */
    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * The width, in pixels, that image previews are decoded at.
     */
    public void setImageMaxWidth(int imageMaxWidth) {
        this.imageMaxWidth = imageMaxWidth;
    }

    /**
     * Read only when refresh creates attachment views, so a change needs a refresh to take effect.
     */
    public void setExportMode(boolean exportMode) {
        this.exportMode = exportMode;
    }

    public void update() {
        refresh();
    }

    /**
     * Rebuilds the bubble from the message and the current preferences.
     */
    public void refresh() {
        // With no message, every view keeps whatever it showed before.
        if (message == null) return;
        PreferencesHelper prefs = PreferencesHelper.getInstance();
        Context context = getContext();

        // Sent with sentOnLeft true gives left, received with sentOnLeft true gives right, and
        // received with sentOnLeft false gives left.
        boolean onLeft = message.isOut == prefs.sentOnLeft;
        ((LayoutParams) bubble.getLayoutParams()).gravity = onLeft ? Gravity.LEFT : Gravity.RIGHT;
        bubble.setBubbleColor(message.isOut ? prefs.sentBackColor : prefs.resBackColor);
        int titleColor = message.isOut ? prefs.sentTitleColor : prefs.resTitleColor;
        int contentColor = message.isOut ? prefs.sentContentColor : prefs.resContentColor;

        // A null typeface makes setTypeface use the default family with the given style; a font
        // asset that fails to load is logged and also falls back to the default.
        Typeface typeface = null;
        if (!TextUtils.isEmpty(prefs.fontPath)) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), prefs.fontPath);
            } catch (Exception e) {
                LogUtils.logError(MessageView.class, e);
            }
        }
        // textSize is a percentage: 125 gives a zoom of 1.25, so body text is 16 * 1.25 = 20sp and
        // the time is 15sp.
        float zoom = prefs.textSize / 100.0f;

        setText(titleView, message.getTitle(), titleColor, 14 * zoom, typeface, Typeface.BOLD);
        setText(subjectView, message.subject, contentColor, 16 * zoom, typeface, Typeface.BOLD);
        setText(textView, message.text, contentColor, 16 * zoom, typeface, Typeface.NORMAL);
        setText(linkView, message.link, contentColor, 16 * zoom, typeface, Typeface.NORMAL);

        String timePattern = prefs.use24Format ? "HH:mm" : "h:mm a";
        if (prefs.showDatesWithMessages) timePattern = prefs.dateFormat + " " + timePattern;
        // SimpleDateFormat uses the default locale; a null date gives null text, which hides the
        // time view.
        String time = message.date == null ? null : new SimpleDateFormat(timePattern).format(message.date);
        setText(timeView, time, contentColor, 12 * zoom, typeface, Typeface.NORMAL);

        // Same rule as the HTML export: any report shows green, none shows red; only delivered,
        // read, failed and queued have a label.
        String status = null;
        if (message.deliveryReport == 2) status = context.getString(StringIds.delivered);
        else if (message.deliveryReport == 3) status = context.getString(StringIds.read);
        else if (message.deliveryReport == 0 && message.messageType == Message.MessageType.FAILED)
            status = context.getString(StringIds.failed);
        else if (message.deliveryReport == 0 && message.messageType == Message.MessageType.QUEUED)
            status = context.getString(StringIds.queued);
        // The colour is chosen even when there is no label, but the view is then hidden. Delivery
        // report values other than 0, 2 and 3 give no label.
        int statusColor = ContextCompat.getColor(context, message.deliveryReport != 0 ? ColorIds.green : ColorIds.red);
        setText(statusView, status, statusColor, 12 * zoom, typeface, Typeface.NORMAL);

        // Clearing first keeps repeated refreshes from stacking duplicate previews.
        release();
        if (message.attachments != null) {
            for (Attachment attachment : message.attachments) {
                // Never null, because createAttachmentView falls back to the file card.
                View view = createAttachmentView(attachment);
                // A preview tagged true asks to fill the bubble's width.
                boolean fill = Boolean.TRUE.equals(view.getTag());
                attachmentsView.addView(view, fill ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private void setText(TextView view, String text, int color, float sizeSp, Typeface typeface, int style) {
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTypeface(typeface, style);
    }

    /**
     * The renderer's view, or the plain file card when the renderer fails or has nothing to show.
     * An asynchronous preview that fails later is swapped for the file card too.
     */
    private View createAttachmentView(final Attachment attachment) {
        // The renderer gets !exportMode as its first argument and exportMode as its fourth, so the
        // two flags are always opposite.
        PreferencesHelper prefs = PreferencesHelper.getInstance();
        AttachmentRenderer renderer = AttachmentHandlers.forAttachment(getContext(), attachment);
        View view = null;
        try {
            view = renderer.createView(!exportMode, imageMaxWidth, prefs.maxImageHeight, exportMode, new PreviewErrorListener() {
                @Override
                public void onLoadFailed(View attachmentView, Exception error) {
                    // The index is -1 once a later refresh has removed the view, and the late
                    // failure is then ignored; otherwise the file card takes the same position.
                    int index = attachmentsView.indexOfChild(attachmentView);
                    if (index >= 0) {
                        attachmentsView.removeViewAt(index);
                        attachmentsView.addView(createFileView(attachment), index);
                    }
                }
            });
        } catch (Exception e) {
            // A renderer exception is only logged, and the file card is used in its place.
            LogUtils.logError(MessageView.class, e);
        }
        return view != null ? view : createFileView(attachment);
    }

    /**
     * Passes false and no listener, so the card itself has no failure callback.
     */
    private View createFileView(Attachment attachment) {
        FileRenderer renderer = new FileRenderer();
        renderer.setContext(getContext());
        renderer.setAttachment(attachment);
        return renderer.createView(false, imageMaxWidth, PreferencesHelper.getInstance().maxImageHeight, exportMode, null);
    }

    /**
     * Removes the attachment previews, releasing the contact photos of vCard previews.
     */
    public void release() {
        // Releasing first, while the VCardViews are still children, lets releaseViews reach them.
        releaseViews(attachmentsView);
        attachmentsView.removeAllViews();
    }

    /**
     * Depth-first walk; a VCardView is released but its own children are not searched.
     */
    private static void releaseViews(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof VCardView) {
                ((VCardView) child).release();
            } else if (child instanceof ViewGroup) {
                releaseViews((ViewGroup) child);
            }
        }
    }

    /**
     * With an exact or at-most width of 1080, the margin is 180: a right-hand bubble gets
     * leftMargin 180, and an UNSPECIFIED width gets no margin.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bubble leaves a sixth of the width free on the far side.
        int margin = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec) / 6;
        LayoutParams params = (LayoutParams) bubble.getLayoutParams();
        // Any gravity other than RIGHT counts as left, including the default before the first
        // refresh.
        boolean onLeft = params.gravity != Gravity.RIGHT;
        params.leftMargin = onLeft ? 0 : margin;
        params.rightMargin = onLeft ? margin : 0;
        // The margins are set before super.onMeasure, so the bubble is measured within them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
