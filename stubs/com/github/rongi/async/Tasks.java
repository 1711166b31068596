// Stand-in for Tasks (com.github.rongi.async, async-task, not served): runs a Callable on a background thread
// and hands its result or exception to the Callback on the main thread. As in the library, the callback is
// held weakly unless Options.strongReferencedCallback is set.
package com.github.rongi.async;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public class Tasks {

    public static class Options {
        public boolean strongReferencedCallback;
    }

    public static <T> void execute(Callable<T> callable, Callback callback) {
        execute(callable, callback, null);
    }

    public static <T> void execute(final Callable<T> callable, Callback callback, Options options) {
        final Callback strong = options != null && options.strongReferencedCallback ? callback : null;
        final WeakReference<Callback> weak = new WeakReference<>(callback);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Throwable error = null;
                try {
                    result = callable.call();
                } catch (Throwable t) {
                    error = t;
                }
                final T finalResult = result;
                final Throwable finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        Callback target = strong != null ? strong : weak.get();
                        if (target != null) target.onFinish(finalResult, callable, finalError);
                    }
                });
            }
        }).start();
    }
}
