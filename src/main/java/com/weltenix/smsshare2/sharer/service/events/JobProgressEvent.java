/*
 * Carries a job id and the progress values that EventSender unwrapped with Parceler from the
 * progress intent.
 */
package com.weltenix.smsshare2.sharer.service.events;

import com.weltenix.smsshare2.sharer.ShareProgressUpdateValues;

public class JobProgressEvent {
    public final int jobId;
    public final ShareProgressUpdateValues progress;


    public JobProgressEvent(int jobId, ShareProgressUpdateValues values) {

        this.jobId = jobId;

        this.progress = values;
    }
}
