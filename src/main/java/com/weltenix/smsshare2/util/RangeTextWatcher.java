/*
 * Keeps an EditText bound to a SeekBar within [min, max]. In-range input moves the seek bar to
 * number - min at once and notifies both listeners. Empty or out-of-range input only schedules
 * RangeCorrectionTask one second later.
 */
package com.weltenix.smsshare2.util;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.SeekBar;

import com.weltenix.smsshare2.customize.DismissListener;

final class RangeTextWatcher implements TextWatcher {
    final int max;
    final EditText editText;
    final DismissListener dismissListener;
    final SeekBar seekBar;
    final int min;
    final ViewBinder.IntListener listener;
    /**
     * Built without a Looper argument, so it posts to the thread that created the watcher.
     */
    Handler handler;
    /**
     * A single shared instance, so removeCallbacks can cancel the pending correction.
     */
    Runnable correctionTask;

    RangeTextWatcher(EditText editText, int max, ViewBinder.IntListener listener, DismissListener dismissListener, int min, SeekBar seekBar) {
        this.editText = editText;
        this.max = max;
        this.listener = listener;
        this.dismissListener = dismissListener;
        this.min = min;
        this.seekBar = seekBar;

        handler = new Handler();
        correctionTask = new RangeCorrectionTask(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public synchronized void afterTextChanged(Editable editable) {
        // Cancelling first means only the last edit within a second gets corrected: with min 10,
        // typing "1" then "5" yields 15 without "1" being clamped.
        handler.removeCallbacks(correctionTask);
        if (TextUtils.isEmpty(editable.toString())) {
            handler.postDelayed(correctionTask, 1000);
            return;
        }
        try {
            int number = Integer.parseInt(editable.toString());
            if (number > max || number < min) {
                handler.postDelayed(correctionTask, 1000);
            } else {
                seekBar.setProgress(number - min);
                listener.onIntChanged(number);
                ViewBinder.notifyThemeChanged(dismissListener);
            }
        } catch (NumberFormatException e) {
            // Reached when the digits overflow an int, for example "99999999999"; the text is
            // replaced with max at once rather than after the delay.
            String maxStr = "" + max;
            editable.replace(0, editable.length(), maxStr, 0, maxStr.length());
            listener.onIntChanged(max);
            ViewBinder.notifyThemeChanged(dismissListener);
        }
    }
}
