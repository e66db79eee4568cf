package com.meldaren.recommandationapp.controller;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

/**
 * Records which hooks ran, and whether they all ran on the main thread.
 */
class RecordingCallBack extends FusionCallBack {
    volatile boolean started;
    volatile FusionMessage finished;
    volatile FusionMessage failed;
    volatile boolean allOnMainThread = true;

    @Override
    public void onStart() {
        started = true;
        checkThread();
    }

    @Override
    public void onFinish(FusionMessage msg) {
        finished = msg;
        checkThread();
    }

    @Override
    public void onFailed(FusionMessage msg) {
        failed = msg;
        checkThread();
    }

    private void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            allOnMainThread = false;
        }
    }

    /**
     * Runs main-looper tasks until onFinish or onFailed has run, for at most 10 seconds.
     */
    void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (finished == null && failed == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
