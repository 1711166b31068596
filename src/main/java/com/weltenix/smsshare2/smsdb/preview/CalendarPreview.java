/*
 * Renders calendar attachments. It reads the attachment's content as text and parses it with
 * biweekly, trying iCalendar text first, then JSON, then XML, and keeps the result in calendars.
 * buildView stacks one VCalView per calendar, and getText lists each event's title, date text and
 * optional details. There is no HTML form.
 */
package com.weltenix.smsshare2.smsdb.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import biweekly.Biweekly;
import biweekly.ICalendar;

import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.widgets.VCalView;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class CalendarPreview implements AttachmentRenderer {

    private Attachment attachment;
    private Context context;
    private List<ICalendar> calendars;

    /**
     * Exact comparison, so it expects the non-null, lowercased, trimmed type that
     * AttachmentHandlers passes.
     */
    public static boolean isCalendarMimeType(String contentType) {
        return contentType.equals("text/calendar") || contentType.equals("text/x-vcalendar");
    }

    /**
     * Lowercases its input itself; null or empty gives false.
     */
    public static boolean isCalendarExtension(String ext) {
        if (TextUtils.isEmpty(ext)) return false;
        ext = ext.toLowerCase();
        switch (ext) {
            case "ics":
            case "ifb":
            case "icalendar":
            case "ical":
            case "xcal":
                return true;

        }

        return false;
    }

    private void loadCalendars() {
        // Only a non-null result is kept, so a failed parse is attempted again on the next call.
        if (calendars == null) {
            calendars = parseCalendars(context, attachment.uri);
        }
    }

    private static List<ICalendar> parseCalendars(Context context, Uri uri) {
        String text = null;
        List<ICalendar> vcals;


        // Read failures are printed. Empty text returns null without any parsing.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            text = MiscUtils.readStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(text)) {
            return null;
        }


        vcals = null;
        try {
            vcals = Biweekly.parse(text).all();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Each later format is tried only when the previous one produced null or an empty list.
        if (vcals == null || vcals.isEmpty()) {
            try {
                vcals = Biweekly.parseJson(text).all();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (vcals == null || vcals.isEmpty()) {
            try {
                vcals = Biweekly.parseXml(text).all();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return vcals;
    }

    @Override
    public String getHtml(int width, int height, int density, boolean fit, String filePath) {
        // Always null, so callers get no HTML for calendars.
        return null;

    }

    @Override
    public View createView(boolean fullPreview, int width, int height, boolean allowZoom, PreviewErrorListener errorListener) {
        // The size and zoom arguments are ignored; the view keeps its natural layout.
        return buildView();
    }


    @Override
    public Bitmap renderBitmap(int width, int height, int density, boolean fit) {
        View v = buildView();
        if (v == null) return null;
        return BitmapUtils.renderViewToBitmap(v, width, density);
    }

    @Override
    public String getText() {
        loadCalendars();
        if (calendars == null) return null;
        // Each event adds a title line, a date line and, when present, a details line, all ending
        // in CRLF.
        StringBuilder s = new StringBuilder();

        for (ICalendar cal: calendars) {
            List<VCalView.EventSummary> saved = VCalView.EventSummary.fromCalendar(cal);

            for (VCalView.EventSummary d : saved) {
                s.append( "\uD83D\uDCC6 " + d.title  + "\r\n");
                s.append(   d.dateText + "\r\n");
                if (!TextUtils.isEmpty(d.details)) {
                    s.append(d.details + "\r\n");
                }
            }
        }

        String text = s.toString();
        // Null when no event produced any text.
        return TextUtils.isEmpty(text) ? null: text;
    }

    @Override
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public File resolveFile(File sourceFile) {
        return null;
    }

    @Override
    public boolean supports(Attachment attachment) {
        return false;
    }

    public View buildView() {
        loadCalendars();

        // Returns null when parsing produced no calendars.
        if (calendars != null && !calendars.isEmpty()) {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);



            for (ICalendar cal: calendars) {
                VCalView view = new VCalView(context);
                view.setVCal(cal);

                root.addView(view);
            }

            return root;
        }

        return null;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
