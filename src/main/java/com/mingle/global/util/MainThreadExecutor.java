package com.mingle.global.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs the REST callbacks on the main thread, where the screens touch their views. */
public class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        // Posts even when already on the main thread, so the command always runs later and never
        // inline.
        handler.post(command);
    }
}
