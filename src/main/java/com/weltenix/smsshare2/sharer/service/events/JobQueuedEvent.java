/*
 * Carries a job id and its queue position from the queued intent.
 */
package com.weltenix.smsshare2.sharer.service.events;

public class JobQueuedEvent {
    public final int jobId;
    public final int position;

    public JobQueuedEvent(int jobId, int position) {
        this.jobId = jobId;
        this.position = position;
    }
}
