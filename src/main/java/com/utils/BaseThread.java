/*
 * Runs one piece of work on its own thread and relays progress and the end of the work to the main
 * thread through a Handler bound to the main looper. start raises the three running flags before
 * the thread begins, and run calls onRun down a chain of hooks ending at doWork. A finally then
 * clears the flags and posts a completion message whatever the outcome. handleMessage hands
 * progress to progressListener and the thread id to completionListener.
 */
package com.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obtalin.template.OnCompletionListener;
import com.obtalin.template.OnProgressListener;

/**
 * A worker thread that reports progress and its end on the main thread. The work goes in one of
 * the hooks (onRun, runTask, runLoop, doWork) or in task; a loop stops when running (or isRunning,
 * mIsLooping: all three are set on start and cleared at the end) is cleared. completionListener is
 * told the thread id when the work is over.
 */
public class BaseThread extends Thread {
    public static final int MSG_PROGRESS = 2;
    public static final int MSG_COMPLETION = 3;

    public static class MessageHandler extends Handler {
        public final BaseThread thread;

        public MessageHandler(BaseThread thread) {
            super(Looper.getMainLooper());
            this.thread = thread;
        }

        @Override
        public void handleMessage(Message msg) {
            thread.handleMessage(msg);
        }
    }

    public volatile boolean running;
    public volatile boolean isRunning;
    public volatile boolean mIsLooping;
    public final MessageHandler handler = new MessageHandler(this);
    public Runnable task;
    public OnCompletionListener<Long> completionListener;
    public OnProgressListener<Long, Long> progressListener;

    @Override
    public synchronized void start() {
        running = true;
        isRunning = true;
        mIsLooping = true;
        super.start();
    }

    @Override
    public final void run() {
        try {
            onRun();
        } finally {
            // This runs even when onRun throws, so the flags are cleared and completionListener is
            // told of a failed run too.
            running = false;
            isRunning = false;
            mIsLooping = false;
            onFinish();
        }
    }

    public void onRun() {
        runTask();
    }

    public void runTask() {
        runLoop();
    }

    public void runLoop() {
        doWork();
    }

    public void doWork() {
        if (task != null) {
            task.run();
        }
    }

    public void onFinish() {
        handler.sendEmptyMessage(MSG_COMPLETION);
    }

    public final void postProgress(int progress, int total) {
        // Message.obtain takes a pooled message with progress in arg1 and total in arg2, so
        // postProgress(30, 120) reaches the listener as onProgress(30L, 120L).
        Message.obtain(handler, MSG_PROGRESS, progress, total).sendToTarget();
    }

    public final void updateProgress(int progress, int total) {
        postProgress(progress, total);
    }

    public final void notifyProgress(int progress, int total) {
        postProgress(progress, total);
    }

    /** Runs on the main thread. */
    public void handleMessage(Message msg) {
        if (msg.what == MSG_PROGRESS && progressListener != null) {
            progressListener.onProgress((long) msg.arg1, (long) msg.arg2);
        } else if (msg.what == MSG_COMPLETION && completionListener != null) {
            // getId is this worker thread's id, read on the main thread after the work has ended.
            completionListener.onCompletion(getId());
        }
    }
}
