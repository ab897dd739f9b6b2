/*
 * Keeps an Android service running in the background and switches a foreground notification on or
 * off according to the intent action it receives. onCreate initialises the application, registers
 * the keep-alive notification channel on Android O and later, and sets the static running flag.
 * onStartCommand sends "action.foreground.start", "action.foreground.stop" and
 * "action.service.stop" to showNotification, hideNotification and stopSelf. The isForeground flag
 * is shared by the two notification methods, so each one acts only when the service is not already
 * in the requested state, and onDestroy clears both flags.
 */
package com.obtalin.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.MainActivity;
import com.obtalin.ktv.KtvLiveActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.NotificationChannels;
import com.utils.LogUtils;

public class AppService extends Service {

    // 服务是否正在运行
    public static boolean isRunning =false;

    /**
     * onCreate replaces this with the process id, so the initial value applies only before
     * creation; startForeground rejects an id of 0.
     */
    public int notificationId = 0xE001;
    /**
     * 是否已经显示前台通知
     */
    public boolean isForeground =false;

    @Override
    public void onCreate() {
        super.onCreate();

        notificationId = Process.myPid();
        LogUtils.logPrint("AppService", "onCreate start,notificationId:" + notificationId);
        // The application is initialised here because the system can create this service by
        // itself, for example when it restarts a sticky service, before any activity has run.
        AppApplication.initApp(getApplication());
        // Notification channels exist only from API 26; if creating the channel fails, the error
        // is logged and creation continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.createNotificationChannel(NotificationChannels.keepAlive(getString(R.string.app_name)+getString(R.string.keep_alive_text)));
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logErrorWithStack("AppService", e, "createNotificationChannel error");
            }
        }
        LogUtils.logPrint("AppService", "onCreate end");
        // Set last, so isRunning becomes true only once onCreate has finished.
        isRunning =true;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logPrint("AppService", "onStartCommand");
        // The system delivers a null intent when it restarts a sticky service; a null intent and
        // an empty action both just keep the service sticky.
        if(intent!=null) {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)) {
                return START_STICKY;
            }
            LogUtils.logPrint("AppService", "onStartCommand with action :%s", action);
            switch (action) {
                case "action.foreground.start":
                    showNotification();
                    break;
                case "action.foreground.stop":
                    hideNotification();
                    break;
                case "action.service.stop":
                    // START_NOT_STICKY stops the system from recreating the service after this
                    // explicit stop request.
                    stopSelf();
                    return START_NOT_STICKY;
            }
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.logPrint("AppService", "onBind");
        // Null means no binder is offered, so clients cannot bind to this service.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.logPrint("AppService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Cleared first, so isRunning already reads false while teardown runs.
        isRunning =false;
        super.onDestroy();
        LogUtils.logPrint("AppService", "onDestroy");

        // Removes the foreground notification if one is shown and does nothing otherwise.
        hideNotification();
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        // The system calls this when a time-limited foreground service type reaches its limit;
        // stopSelf ends the service in response.
        stopSelf();
        LogUtils.logPrint("AppService", "onTimeout");
    }

    /**
     * 展示前台通知
     */
    private void showNotification() {
        LogUtils.logPrint("AppService", "showNotification start");

        // While the notification is up, further start actions do nothing, so the text and tap
        // target stay as they were chosen at the first successful call.
        if(!isForeground) {
            try {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "KeepAlive");

                builder.setContentTitle(getString(R.string.app_name))
                        .setSmallIcon(R.drawable.mipush_notification)
                        .setWhen(System.currentTimeMillis());
                builder.setPriority(NotificationCompat.PRIORITY_LOW);

                // The same channel id is passed to the builder constructor; on O and later the
                // notification is posted to this channel.
                builder.setChannelId("KeepAlive");

                // A fixed request code with FLAG_UPDATE_CURRENT means a later call updates the
                // same PendingIntent instead of creating another one.
                int requestCode = 101;

                Intent intent = null;
                // The text and the tap target follow the top activity: with KtvLiveActivity on
                // top, the text is the KTV one and a tap reopens KtvLiveActivity; with no
                // activity, the text is generic and a tap opens MainActivity.
                BaseActivity activity = ActivityManager.getInstance().getTopActivity();
                if (activity != null) {
                    if (activity instanceof KtvLiveActivity) {
                        builder.setContentText(getString(R.string.ktv_running_now));
                    } else {
                        builder.setContentText(getString(R.string.app_running_now));
                    }
                    LogUtils.logPrint("AppService", "activity:" + activity.getClass().getSimpleName());
                    intent = new Intent(this, activity.getClass());
                } else {
                    builder.setContentText(getString(R.string.app_running_now));
                    LogUtils.logPrint("AppService", "activity is null");
                    intent = new Intent(this, MainActivity.class);
                }

                PendingIntent pendingIntent;
                // From Android 12 every PendingIntent must declare its mutability, so FLAG_MUTABLE
                // is added only on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                builder.setContentIntent(pendingIntent);

                //创建Notification
                startForeground(notificationId, builder.build());

                // Reached only if startForeground did not throw.
                isForeground = true;

                LogUtils.logPrint("AppService", "showNotification exec");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logErrorWithStack("AppService", e, "startForeground showNotification error");

                // After a failure the flag stays false, so the next start action tries again.
                isForeground = false;
            }
        }

        LogUtils.logPrint("AppService", "showNotification end");
    }

    /**
     * 隐藏前台通知
     */
    public void hideNotification() {
        LogUtils.logPrint("AppService", "hideNotification start");

        // Runs only after a successful showNotification; stopForeground(true) also removes the
        // notification.
        if(isForeground) {
            LogUtils.logPrint("AppService", "hideNotification exec");

            stopForeground(true);
            isForeground =false;
        }

        LogUtils.logPrint("AppService", "hideNotification end");
    }

}
