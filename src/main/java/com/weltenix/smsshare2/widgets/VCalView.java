package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltenix.smsshare2.util.PreferencesHelper;

import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.util.ICalDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the events of one calendar: a bold title line, a date line and an optional details line
 * per event, scaled by PreferencesHelper.textSize.
 */
public class VCalView extends LinearLayout {

    public VCalView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setVCal(ICalendar calendar) {
        removeAllViews();
        for (EventSummary event : EventSummary.fromCalendar(calendar)) {
            addLine("\uD83D\uDCC6 " + event.title, Typeface.BOLD);
            addLine(event.dateText, Typeface.NORMAL);
            if (!TextUtils.isEmpty(event.details)) {
                addLine(event.details, Typeface.NORMAL);
            }
        }
    }

    private void addLine(String text, int style) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTypeface(null, style);
        float zoom = PreferencesHelper.getInstance().textSize / 100.0f;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * zoom);
        addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The text of one event, shared by the view and the plain-text export.
     */
    public static class EventSummary {
        public String title;
        public String dateText;
        public String details;

        /**
         * One summary per event, in calendar order. Dates use PreferencesHelper's date format,
         * with the time added for date-time values; an end differing from the start follows
         * after " - ". Details are the description and the location, one per line, or null.
         */
        public static List<EventSummary> fromCalendar(ICalendar calendar) {
            PreferencesHelper prefs = PreferencesHelper.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat(prefs.dateFormat);
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat(prefs.dateFormat + " "
                    + (prefs.use24Format ? "HH:mm" : "h:mm a"));

            List<EventSummary> summaries = new ArrayList<>();
            for (VEvent event : calendar.getEvents()) {
                EventSummary summary = new EventSummary();
                summary.title = event.getSummary() == null ? "" : event.getSummary().getValue();

                ICalDate start = event.getDateStart() == null ? null : event.getDateStart().getValue();
                ICalDate end = event.getDateEnd() == null ? null : event.getDateEnd().getValue();
                summary.dateText = "";
                if (start != null) {
                    summary.dateText = (start.hasTime() ? dateTimeFormat : dateFormat).format(start);
                }
                if (end != null && !end.equals(start)) {
                    String endText = (end.hasTime() ? dateTimeFormat : dateFormat).format(end);
                    summary.dateText = TextUtils.isEmpty(summary.dateText) ? endText : summary.dateText + " - " + endText;
                }

                List<String> details = new ArrayList<>();
                if (event.getDescription() != null && !TextUtils.isEmpty(event.getDescription().getValue())) {
                    details.add(event.getDescription().getValue());
                }
                if (event.getLocation() != null && !TextUtils.isEmpty(event.getLocation().getValue())) {
                    details.add(event.getLocation().getValue());
                }
                summary.details = details.isEmpty() ? null : TextUtils.join("\n", details);

                summaries.add(summary);
            }
            return summaries;
        }
    }
}
