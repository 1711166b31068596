/*
 * Carries the job id and the Throwable that EventSender read from the error intent.
 */
package com.weltenix.smsshare2.sharer.service.events;

public class JobErrorEvent {
    public final int jobId;
    public final Throwable error;

    public JobErrorEvent(int jobId, Throwable ex) {

        this.jobId = jobId;

        this.error = ex;
    }
}
