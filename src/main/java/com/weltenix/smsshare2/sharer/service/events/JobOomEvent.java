/*
 * Out-of-memory notice for an export job that keeps only its job id.
 */
package com.weltenix.smsshare2.sharer.service.events;

public class JobOomEvent {
    public final int jobId;

    public JobOomEvent(int jobId, Throwable ex) {
        this.jobId = jobId;
    }
}
