/*
 * Announces that a job is preparing, with the cancelable flag passed to sendJobPreparing.
 */
package com.weltenix.smsshare2.sharer.service.events;

public class JobPreparingEvent {
    public final int jobId;
    public final boolean cancelable;

    public JobPreparingEvent(int jobId, boolean cancelable) {
        this.jobId = jobId;
        this.cancelable = cancelable;
    }
}
