/*
 * Callback with no arguments, fired when something is dismissed.
 */
package com.weltenix.smsshare2.customize;

public interface DismissListener {
    void onDismiss();
}
