/*
 * Pulls a RangeTextWatcher's EditText back into [min, max] once typing pauses. Text above max
 * becomes max and text below min becomes min. Empty or unparseable text becomes the seek bar's
 * value, progress + min. Each correction sets the text, then notifies the IntListener and the
 * DismissListener; in-range text is left alone.
 */
package com.weltenix.smsshare2.util;

class RangeCorrectionTask implements Runnable {
    final RangeTextWatcher watcher;

    RangeCorrectionTask(RangeTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        try {
            int number = Integer.parseInt(watcher.editText.getText().toString());
            if (number > watcher.max) {
                watcher.editText.setText(watcher.max + "");
                watcher.listener.onIntChanged(watcher.max);
                ViewBinder.notifyThemeChanged(watcher.dismissListener);
            } else if (number < watcher.min) {
                watcher.editText.setText(watcher.min + "");
                watcher.listener.onIntChanged(watcher.min);
                ViewBinder.notifyThemeChanged(watcher.dismissListener);
            }
        } catch (NumberFormatException e) {
            // For example, with min 10 and progress 5, empty text is restored as 15.
            int value = watcher.seekBar.getProgress() + watcher.min;
            watcher.editText.setText(value + "");
            watcher.listener.onIntChanged(value);
            ViewBinder.notifyThemeChanged(watcher.dismissListener);
        }
    }
}
