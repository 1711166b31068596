// Stand-in for Callback (com.github.rongi.async, async-task, not served): receives a task's result or error on the main thread.
package com.github.rongi.async;

import java.util.concurrent.Callable;

public interface Callback<T> {
    void onFinish(T result, Callable callable, Throwable e);
}
