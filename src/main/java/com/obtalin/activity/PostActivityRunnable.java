/*
 * Carries one progress value from an upgrade thread to the UI thread: e.g. 37 sets the text to
 * "37%", while 100 or more calls continueLaunch instead.
 */
package com.obtalin.activity;

/**
 * Runs on the splash's handler for the storage upgrade threads: below 100 it shows the progress,
 * at 100 the launch continues.
 */
public final class PostActivityRunnable implements Runnable {
    public final SplashActivity activity;
    public final int progress;

    public PostActivityRunnable(SplashActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (progress < 100) {
            activity.progressText.setText(progress + "%");
        } else {
            activity.continueLaunch();
        }
    }
}
