package com.weltenix.smsshare2.sharer.service;

/**
 * Date range of an export, in milliseconds; both ends are inclusive and a value of 0 or less
 * leaves that end open.
 */
public class ExportFilter {

    public long startTime;

    public long endTime;

    @Override
    public ExportFilter clone() {
        ExportFilter copy = new ExportFilter();
        copy.startTime = startTime;
        copy.endTime = endTime;
        return copy;
    }
}
