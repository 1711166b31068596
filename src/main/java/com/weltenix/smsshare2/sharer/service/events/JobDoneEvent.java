/*
 * Carries the result of a finished export job, which EventSender builds from the done intent. It
 * holds the job id, the produced files, the share options, and flags telling whether the output is
 * restorable and whether media was included.
 */
package com.weltenix.smsshare2.sharer.service.events;

import com.weltenix.smsshare2.sharer.ShareOptions;

import java.io.File;
import java.util.List;

public class JobDoneEvent {
    public final List<File> files;
    public final ShareOptions options;
    public final int jobId;
    public final boolean restorable;
    public final boolean includeMedia;

    public JobDoneEvent(int jobId, List<File> files, ShareOptions options, boolean isRestorable, boolean includeMedia) {
        this.jobId = jobId;
        this.files = files;
        this.options = options;
        restorable = isRestorable;
        this.includeMedia = includeMedia;
    }
}
