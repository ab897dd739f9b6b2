package com.obtalin.activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obtalin.AppApplication;
import com.obtalin.util.ExceptionLogUtil;

import java.io.File;

import com.obtalin.activity.RegionUpdateRunnable;

public final class ErrorLogUploadThread extends Thread {
    public final AboutActivity activity;

    public ErrorLogUploadThread(AboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        AppApplication.runOnMainThread(new RegionUpdateRunnable(1, activity, "正在上傳錯誤日誌，請稍等一會。。"));
        try {
            // The exception is thrown and caught at once, so recordException gets an exception
            // that carries a stack trace.
            throw new IllegalStateException("error collection!");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().sendUnsentReports();

            File dbPath = AppApplication.getAvalibleContext().getDatabasePath("rs_database.db");
            if (dbPath != null) {
                String result = ExceptionLogUtil.uploadLogToServer(dbPath.getAbsolutePath(), "db");
                result = "上傳結果:" + result;
                AppApplication.runOnMainThread(new RegionUpdateRunnable(1, activity, result));
            }
        }
        AppApplication.runOnMainThread(new RegionUpdateRunnable(1, activity, "上傳完畢"));
    }
}
