package com.weltenix.smsshare2.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task's background work on a new thread, then hands its result or exception to the task
 * on the main thread.
 */
public class AsyncRunner {

    /**
     * Override call() or doInBackground() for the work (call() runs doInBackground() unless
     * overridden), and onSuccess/onError for the outcome, as needed.
     */
    public static abstract class TaskCallback {
        public Object call() throws Exception {
            return doInBackground();
        }

        public Object doInBackground() throws Exception {
            return null;
        }

        public void onSuccess(Object result) {
        }

        public void onError(Exception e) {
        }
    }

    public static void run(final TaskCallback task) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Exception error = null;
                try {
                    result = task.call();
                } catch (Exception e) {
                    error = e;
                }
                final Object finalResult = result;
                final Exception finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError != null) task.onError(finalError);
                        else task.onSuccess(finalResult);
                    }
                });
            }
        }).start();
    }

    public static void execute(TaskCallback task) {
        run(task);
    }
}
