/*
 * Runs one of several deferred actions as a Runnable, choosing the action by the integer type and
 * reading its inputs from two untyped arguments. The two short constructors fix the type and store
 * their inputs in the argument slots that run() expects: 0 for a work-screen action name and 3 for
 * an upload failure. The general constructor can build any type, including 1 (deliver a network
 * response to a listener) and 2 (post a daily-data event). run() casts arg1 and arg2 to the types
 * its chosen branch needs, so a caller that pairs a type with other argument types gets a
 * ClassCastException when run() executes.
 */
package com.obtalin.activity;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.http.FileBlockUploader;
import com.obtalin.R;
import com.obtalin.controller.WorkInfoController;
import com.obtalin.event.ShowEvent;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.model.DailyDataInfo;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Any type other than 0, 1 or 2 takes the upload-failure branch in run(), not just 3.
 */
public final class ActionToRunnable implements Runnable {
    public final int type;
    public final Object arg1;
    public final Object arg2;

    public ActionToRunnable(int type, Object arg1, Object arg2) {
        this.type = type;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**
     * Upload-failure form: the uploader goes in arg2 and the exception in arg1, the order the
     * default branch of run() casts them back in.
     */
    public ActionToRunnable(FileBlockUploader uploader, Exception exception, int i) {
        this.type = 3;
        this.arg2 = uploader;
        this.arg1 = exception;
    }

    /**
     * Work-screen form: the activity goes in arg2 and an action name such as "toComment" or
     * "toSendGift" in arg1.
     */
    public ActionToRunnable(WorkActivity activity, String action) {
        this.type = 0;
        this.arg2 = activity;
        this.arg1 = action;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                // If the activity has no info controller yet, the action is dropped without
                // effect.
                WorkInfoController controller = ((WorkActivity) arg2).infoController;
                if (controller != null) {
                    String action = (String) arg1;
                    // The action must be non-null, since a switch on a null String throws
                    // NullPointerException; names other than the two cases do nothing.
                    switch (action) {
                        case "toComment": {
                            int[] ids = {R.id.work_play_comment};
                            AppCompatActivity hostActivity = controller.activity;
                            if (hostActivity != null) {
                                // Each action works by simulating a tap on the matching button in
                                // the host activity, so it runs the same code as a user click and
                                // does nothing if that view isn't in the current layout.
                                View view = hostActivity.findViewById(ids[0]);
                                if (view != null) {
                                    view.performClick();
                                }
                            }
                            return;
                        }
                        case "toSendGift": {
                            int[] ids = {R.id.work_play_send_gift};
                            AppCompatActivity hostActivity = controller.activity;
                            if (hostActivity != null) {
                                View view = hostActivity.findViewById(ids[0]);
                                if (view != null) {
                                    view.performClick();
                                }
                            }
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                return;
            }
            case 1: {
                OnResponseListener listener = (OnResponseListener) arg1;
                // A null listener or a null payload means nothing is delivered.
                if (listener != null && arg2 != null) {
                    // The payload's runtime type picks the callback: a ResponseInfo goes to
                    // onSuccess, and any other object is cast to ErrorInfo for onError.
                    if (arg2 instanceof ResponseInfo) {
                        listener.onSuccess((ResponseInfo) arg2);
                    }else{
                        listener.onError((ErrorInfo) arg2);
                    }
                }
                return;
            }
            case 2:{
                EventBus.getDefault().post(new ShowEvent(2007, new DailyDataInfo((String) arg1, (ArrayList) arg2)));
                return;
            }
            // The stored resume data is removed only for FileNotFoundException; other errors keep
            // it, and every error still resets the uploader.
            default: {
                FileBlockUploader uploader = (FileBlockUploader) arg2;
                Exception e = (Exception) arg1;
                if (e instanceof FileNotFoundException) {
                    //文件不存在,清空断点数据
                    SharedPreferences.Editor editor = uploader.preferences.edit();
                    editor.remove(uploader.filePath);
                    // commit() writes synchronously, so the entry is gone before reset() runs.
                    editor.commit();
                }
                uploader.reset();
                if (uploader.progressListener != null) {
                    uploader.progressListener.activity.showUploadMvError();
                    // The listener is cleared after one error report, so a later failure on the
                    // same uploader doesn't notify that screen again.
                    uploader.progressListener = null;
                }
                return;
            }
        }
    }
}
