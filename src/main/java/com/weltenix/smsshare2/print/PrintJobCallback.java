/*
 * Receives the print job that a print request created, or null where none is kept.
 */
package com.weltenix.smsshare2.print;

import android.print.PrintJob;

public interface PrintJobCallback {

    void onJobCreated(PrintJob printJob);
}
