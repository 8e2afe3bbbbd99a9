package com.tuya.smart.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Where tasks run: a background pool, the main thread, or one serial background thread.
 */
public final class TaskRunners {

    /**
     * Runs tasks at once or after a delay.
     */
    public static final class Runner {
        private final ScheduledExecutorService pool;
        private final Handler handler;

        private Runner(ScheduledExecutorService pool, Handler handler) {
            this.pool = pool;
            this.handler = handler;
        }

        public void post(Runnable task, long delayMs) {
            if (handler != null) handler.postDelayed(task, delayMs);
            else pool.schedule(task, delayMs, TimeUnit.MILLISECONDS);
        }

        public void post(Runnable task) {
            post(task, 0);
        }
    }

    private static final Runner BACKGROUND = new Runner(Executors.newScheduledThreadPool(4), null);
    private static final Runner SERIAL = new Runner(Executors.newSingleThreadScheduledExecutor(), null);
    private static final Runner MAIN = new Runner(null, new Handler(Looper.getMainLooper()));

    /** A pool whose tasks may block. */
    public static Runner background() {
        return BACKGROUND;
    }

    public static Runner mainThread() {
        return MAIN;
    }

    /** One thread: its tasks run one after another, so multi-packet sends never interleave. */
    public static Runner serial() {
        return SERIAL;
    }
}
