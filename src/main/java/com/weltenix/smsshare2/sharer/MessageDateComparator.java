/*
 * Orders messages by date for export: descending when the preferred sort direction is 0, ascending
 * for any other value, with the preference read on every comparison.
 */
package com.weltenix.smsshare2.sharer;

import com.weltenix.smsshare2.smsdb.entities.Message;

import java.util.Comparator;

class MessageDateComparator implements Comparator<Message> {
    final ExportTask task;

    MessageDateComparator(ExportTask task) {
        this.task = task;
    }

    @Override
    public int compare(Message m1, Message m2) {
        return task.shareExporter.preferences.sortDirection == 0
                ? m2.date.compareTo(m1.date)
                : m1.date.compareTo(m2.date);
    }
}
