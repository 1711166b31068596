/*
 * Job id of a canceled export, which EventSender posts as a sticky event.
 */
package com.weltenix.smsshare2.sharer.service.events;

public class JobCanceledEvent {
    public final int jobId;

    public JobCanceledEvent(int jobId) {
        this.jobId = jobId;
    }
}
