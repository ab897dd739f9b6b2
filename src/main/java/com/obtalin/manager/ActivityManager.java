/*
 * Keeps the app's open screens in a static stack of BaseActivity, with the most recently pushed
 * one on top, and finishes or launches screens relative to that top. The only pushes in this class
 * restore a saved top after clearing the stack, so other code is expected to add entries.
 * getTopActivity falls back to mainActivity when the stack is empty. The launch helpers use the
 * top activity as the starting Context. When there is none, popAllWithoutTop and goToMain start
 * from the application context with FLAG_ACTIVITY_NEW_TASK instead, while the other helpers do
 * nothing.
 */
package com.obtalin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obtalin.AppApplication;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.MainActivity;
import com.utils.LogUtils;

import java.util.Iterator;
import java.util.Stack;

public class ActivityManager {
    private static final String TAG = "ActivityManager";

    public static final Stack<BaseActivity> activities = new Stack<>();
    public MainActivity mainActivity = null;
    public static ActivityManager instance = null;

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * Compares exact class names, so instances of subclasses are not matched. Every matching
     * instance is finished. Removal goes through the iterator so the stack is not changed behind
     * the loop, which would otherwise throw ConcurrentModificationException.
     */
    public static void finishActivityOfClass(Class<?> clazz) {
        Stack<BaseActivity> stack = activities;
        if (stack.size() == 0) {
            return;
        }
        final Iterator<? extends Activity> it = stack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass().getName().equals(clazz.getName())) {
                LogUtils.logPrint(TAG, "popActivityAndFinishIfExist name:" + clazz.getName());
                it.remove();
                activity.finish();
            }
        }
    }

    public static void popAllActivity() {
        LogUtils.logDebug(TAG, "popAllActivity");
        Stack<BaseActivity> stack;
        // Pops from the top down and finishes each non-null entry until the stack is empty.
        while ((stack = activities) != null && !stack.empty()) {
            Activity activity = stack.pop();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public static void startCurrentActivity(Intent intent) {
        Activity top = getInstance().getTopActivity();
        if (top != null) {
            top.startActivity(intent);
        }
    }

    public static void startActivityOfClass(Class<?> clazz) {
        Activity top = getInstance().getTopActivity();
        // With an empty stack and no mainActivity there is nothing to launch from, so the request
        // is dropped.
        if (top == null) {
            return;
        }
        Intent intent = new Intent(getInstance().getTopActivity(), clazz);
        startCurrentActivity(intent);
    }

    public static void popAllWithoutTop() {
        Intent intent = new Intent();
        BaseActivity topActivity = activities.isEmpty() ? null : activities.peek();
        // A non-activity context can only start an activity with FLAG_ACTIVITY_NEW_TASK, so this
        // branch adds it before opening MainActivity.
        if (topActivity == null) {
            Context context = AppApplication.getAvalibleContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, MainActivity.class);
            context.startActivity(intent);
            return;
        }
        Activity one;
        LogUtils.logDebug(TAG, "popAllWithout");
        while (activities != null && !activities.empty()) {
            one = activities.pop();
            // Entries are compared by identity, so every stacked reference to the top is skipped
            // rather than finished, and it is pushed back once afterwards as the only entry.
            if (one != topActivity) {
                one.finish();
            }
        }

        if (activities != null) {
            activities.push(topActivity);
        }

        intent.setClass(topActivity, MainActivity.class);
        startCurrentActivity(intent);
    }

    public static void goToMain() {
        BaseActivity top = getInstance().getTopActivity();
        Context context = top != null ? top : AppApplication.getAvalibleContext();
        Intent intent = new Intent(context, MainActivity.class);
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    //结束除栈顶以外的所有界面
    public final void finishActivityWithoutTop() {
        if (activities.isEmpty()) {
            return;
        }
        // The top is taken off first so popAllActivity does not finish it, then put back as the
        // sole entry.
        BaseActivity top = activities.pop();
        popAllActivity();
        activities.push(top);
    }

    //结束 activity 之上的所有界面
    public final void finishAllActivityTopDown(Activity activity) {
        // The contains check stops the loop at once when the activity is not stacked, so nothing
        // is finished. For example, with A, B, C and C on top, passing A finishes C and then B,
        // and leaves A on top.
        while (!activities.isEmpty() && activities.peek() != activity && activities.contains(activity)) {
            activities.pop().finish();
        }
    }

    public final BaseActivity getTopActivity() {
        // May return null when the stack is empty and mainActivity was never set.
        BaseActivity activity = activities.isEmpty() ? null : activities.peek();
        if (activity != null) {
            return activity;
        }
        return mainActivity;
    }

}
