/*
 * Chains two DatePickerDialogs: the first one's callback fixes the start at local midnight and
 * only then opens the second, whose earliest pickable day is that start. The second turns its day
 * into an inclusive end by moving to the next midnight and subtracting one millisecond, and only
 * then calls the listener once.
 */
package com.weltenix.smsshare2;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.weltenix.smsshare2.sharer.service.ExportFilter;

import java.util.Calendar;

/**
 * Asks for a first and a last day with two date pickers and gives them as an ExportFilter from the
 * first day's start to the last day's end. Cancelling either picker gives nothing.
 */
public class DateRangePicker {

    public interface Listener {
        void onRangeSelected(ExportFilter filter);
    }

    public static void show(final Context context, final Listener listener) {
        final Calendar start = Calendar.getInstance();
        DatePickerDialog startDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                start.set(year, month, dayOfMonth, 0, 0, 0);
                // set(year, month, day, h, m, s) keeps the milliseconds of the current time, so
                // they are cleared here to land exactly on midnight.
                start.set(Calendar.MILLISECOND, 0);
                showEnd(context, start, listener);
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        startDialog.setTitle(R.string.date_range_start);
        startDialog.show();
    }

    private static void showEnd(Context context, final Calendar start, final Listener listener) {
        final Calendar end = Calendar.getInstance();
        DatePickerDialog endDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                end.set(year, month, dayOfMonth, 0, 0, 0);
                end.set(Calendar.MILLISECOND, 0);
                // Rolling to the next midnight lets Calendar carry month and year ends: picking 31
                // December gives 1 January 00:00:00.000, and the minus one below gives 31 December
                // 23:59:59.999.
                end.add(Calendar.DAY_OF_MONTH, 1);
                ExportFilter filter = new ExportFilter();
                filter.startTime = start.getTimeInMillis();
                filter.endTime = end.getTimeInMillis() - 1;
                listener.onRangeSelected(filter);
            }
        }, end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        // Keeps the end day from being earlier than the start, so startTime never exceeds endTime.
        endDialog.getDatePicker().setMinDate(start.getTimeInMillis());
        endDialog.setTitle(R.string.date_range_end);
        endDialog.show();
    }
}
