/*
 * Counts down from initialCount and calls onCompleted when the count reaches zero, unless cancel
 * ran first; starting at zero, it never fires.
 */
package com.weltenix.smsshare2.util;

public abstract class CompletionCounter{

    private int remaining;
    private boolean cancelled = false;

    public CompletionCounter(int initialCount){
        this.remaining = initialCount;
    }

    public void cancel(){
        this.cancelled = true;
    }

    public void countDown(){
        if (--remaining == 0 && !cancelled) onCompleted();
    }


    protected abstract void onCompleted();
}
