package com.fendatia.countrychecker.utils;

import android.content.Context;
import android.util.Log;

/**
 * Uncaught-exception handler: logs the throwable, then hands it on to the handler that was the
 * default before this one was installed.
 */
public class MyException implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;
    private final String tag;

    public MyException(Context context) {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        tag = context.getPackageName();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(tag, "Uncaught exception in thread " + thread.getName(), throwable);
        if (previousHandler != null) previousHandler.uncaughtException(thread, throwable);
    }
}
