/*
 * Starts the process-wide services once and provides static helpers that the rest of the app
 * calls. onCreate passes the Application to initApp. initApp loads native libraries and sets up
 * MMKV, Firebase, the xlog file logger, crash handlers, the database thread, storage roots, the
 * notification channel and many singletons, then queues background work on TaskManager.
 * getAppDeviceId and buildEncodedDeviceKey keep their first result in static fields, so later
 * calls return the same value. logoutUser and resetLoginSession take apart the login state,
 * restartToSplash relaunches the entry activity, and runOnMainThread sends work to the main
 * looper.
 */
package com.obtalin;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import app.alravex.admob.GoogleMobileAdsConsentManager;
import app.alravex.dplayer.DPlayer;

import app.chat.ChatCleanupThread;

import com.aspsine.multithreaddownload.DownloadConfiguration;
import com.aspsine.multithreaddownload.DownloadManager;
import com.database.DbHelper;
import com.database.RcDatabase;
import com.database.ThreadDbHandler;
import com.getkeepsafe.relinker.ReLinker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.braderix.instancestate.InstanceStateCallbacks;
import com.braderix.instancestate.InstanceStateManager;
import com.obtalin.activity.SplashActivity;
import com.obtalin.controller.LoginController;
import com.obtalin.event.ShowEvent;
import com.obtalin.im.IMProtoControler;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.im.utils.ChatRecordHelper;
import com.obtalin.im.utils.IMDBHelper;
import com.obtalin.im.utils.IMMsgManager;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.CacheManager;
import com.obtalin.manager.Downloader;
import com.obtalin.manager.GoogleAnalyticsManager;
import com.obtalin.manager.LoginManger;
import com.obtalin.manager.PluginManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.DiscoverPluginInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.model.gson.AccountInfo;
import com.obtalin.task.FetchGatewayTask;
import com.obtalin.task.LoadFaceInfoTask;
import com.obtalin.util.ActLifecycleHandler;
import com.obtalin.util.AppUtils;
import com.obtalin.util.DefaultNotificationChannel;
import com.obtalin.util.HistoryRecorder;
import com.obtalin.util.NotificationChannels;
import com.obtalin.util.NotificationHelper;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TimeFormatHelper;
import com.obtalin.util.Util;
import com.task.Task;
import com.task.TaskManager;
import com.tencent.mars.xlog.Xlog;
import com.tencent.mmkv.MMKV;
import com.utils.FileUtils;
import com.utils.LogUtils;
import com.utils.Utils;

import de.greenrobot.event.EventBus;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppApplication extends Application {
    /**
     * Set at the start of initApp. Once it is non-null, further initApp calls return at once, and
     * getAvalibleContext returns it.
     */
    public static Application application;
    /**
     * Holds the thread that ran initApp; runOnMainThread falls back to the main looper's thread
     * while this is still null.
     */
    public static Thread mainThread;
    public static boolean ready = false;
    /**
     * initApp queues MobileAdsInitTask only when getAndSet finds this false, and it stays true
     * afterwards.
     */
    public static final AtomicBoolean adsRequested = new AtomicBoolean(false);

    public static void initApp(Application application) {
        if (AppApplication.application != null) {
            return;
        }
        // This must be assigned before anything else: getAvalibleContext is called later in this
        // method and would otherwise call initApp again instead of returning this application.
        AppApplication.application = application;
        try {
            ReLinker.loadLibrary(application, "c++_shared");
            ReLinker.loadLibrary(application, "marsxlog");
        } catch (UnsatisfiedLinkError e) {
            // A load failure is only logged, and startup continues.
            Log.e("AppApplication", "WARNING: Could not load native library: " + e.getMessage());
        }

        // MMKV has to be initialized before mmkvWithID is used below; the logged value is what
        // initialize returns.
        Log.e("AppApplication", MMKV.initialize(application) + "");//初始化MMKV


        // Stays empty when the package manager is missing, the package lookup fails, there are no
        // signatures, or SHA-1 is unavailable.
        String tmpAppSign = "";
        PackageManager packageManager = application.getPackageManager();
        if (packageManager != null) {
            String packageName = application.getPackageName();

            // Labeled block: each break skips the hashing, so tmpAppSign keeps its default.
            no_sign:
            {
                PackageInfo packInfo;
                try {
                    packInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                } catch (PackageManager.NameNotFoundException e) {
                    break no_sign;
                }
                Signature[] signatures = packInfo.signatures;
                if (signatures == null || signatures.length == 0) {
                    break no_sign;
                }
                MessageDigest digest;
                try {
                    digest = MessageDigest.getInstance("SHA-1");
                } catch (NoSuchAlgorithmException e) {
                    break no_sign;
                }
                // Only the first signing certificate is hashed. The 20-byte SHA-1 digest becomes a
                // 27-character URL-safe Base64 string with no padding (160 bits / 6 rounds up to
                // 27).
                digest.update(packInfo.signatures[0].toByteArray());
                tmpAppSign = Base64.encodeToString(digest.digest(), Base64.URL_SAFE | Base64.NO_PADDING);
            }
        }

        final String appSign = tmpAppSign;
        // Firebase is initialized before Crashlytics.getInstance; appSign is then attached as a
        // custom key to later crash reports.
        FirebaseApp.initializeApp(application);
        FirebaseCrashlytics.getInstance().setCustomKey("appSign", appSign);


        String logPath = application.getFilesDir() + "/log";
        String logFilePrefix = application.getFilesDir() + "";

        // The logger is stored in LogUtils.xlog and read back from there before each step, so each
        // step acts on whatever LogUtils holds. The alive time is given in seconds: 5*24*60*60 =
        // 432000.
        Xlog xLog = new Xlog();
        LogUtils.xlog = xLog;
        xLog.setMaxAliveTime(0, 5 * 24 * 60 * 60);// 5天
        LogUtils.logFilePrefix = logFilePrefix;
        LogUtils.logPath = logPath;

        xLog = LogUtils.xlog;
        if (xLog != null) {
            xLog.appenderOpen(logFilePrefix, logPath);

        }

        xLog = LogUtils.xlog;
        if (xLog != null) {
            // Console output is switched off after the appender is opened.
            xLog.setConsoleLogOpen(0, false);
        }

        // The handler receives the previous default handler and is also set as RxJava's global
        // error handler, so uncaught thread errors and RxJava errors reach the same object.
        AppExceptionHandler exceptionHandler = new AppExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        RxJavaPlugins.setErrorHandler(exceptionHandler);

        LogUtils.logDebug("AppApplication", "appInit,in...");
        LogUtils.logInfo("AppApplication", "appSign:" + appSign);

        // Activity state is kept in a separate MMKV store named InstanceStateManager, which
        // logoutUser clears.
        InstanceStateManager instanceStateManager = InstanceStateManager.getInstance();
        MMKV sharedPreferences = MMKV.mmkvWithID("InstanceStateManager");
        instanceStateManager.mmkv = sharedPreferences;
        // Register life callbacks for activity so that we can store
        // activity recreate state
        application.registerActivityLifecycleCallbacks(new InstanceStateCallbacks(instanceStateManager));

        AppApplication.mainThread = Thread.currentThread();

        RcDatabase.getInstance(application);//初始化数据库
        DbHelper dbHelper = new DbHelper();
        RcDatabase database = dbHelper.rcDatabase = RcDatabase.getInstance(application);
        // The thread is started before getLooper is called; HandlerThread.getLooper returns null
        // for a thread that is not alive.
        HandlerThread dbThread = new HandlerThread("DbHelper");
        dbThread.start();
        dbHelper.threadDbHandler = new ThreadDbHandler(dbThread.getLooper(), database.getWritableDatabase());
        // Assigned after both fields are set, so code reading DbHelper.instance afterwards gets a
        // helper that has its handler.
        DbHelper.instance = dbHelper;//init dbHelper

        IMDBHelper imDbHelper = IMDBHelper.getInstance();
        // IMDBHelper shares DbHelper's ThreadDbHandler, so its database work goes to the same
        // thread. The assignment is made under the IMDBHelper class lock.
        synchronized (IMDBHelper.class) {
            RcDatabase.getInstance(application).getWritableDatabase();
            imDbHelper.dbHandler = DbHelper.instance.threadDbHandler;
        }


        StatusCodeUtils.application = application;

        // objTrackMap maps hash codes to names of tracked objects. onTerminate removes this entry
        // and logs whatever is still listed.
        HashMap<Integer, String> map = LifeCycle.objTrackMap;
        int code = application.hashCode();
        map.put(code, "AppApplication");

        application.registerActivityLifecycleCallbacks(new ActLifecycleHandler());

        //记录程序切前后台状态
        application.registerActivityLifecycleCallbacks(new KeepAliveMonitor());

        String filesDir, cacheDir;
        File externalFilesDir = application.getExternalFilesDir(null);
        // getExternalFilesDir and getExternalCacheDir return null when shared storage is not
        // mounted; the internal dirs are used in that case.
        filesDir = externalFilesDir != null ? externalFilesDir.getAbsolutePath() : application.getFilesDir().getAbsolutePath();
        File externalCacheDir = application.getExternalCacheDir();
        cacheDir = externalCacheDir != null ? externalCacheDir.getAbsolutePath() : application.getCacheDir().getAbsolutePath();
        // Both roots end in "/" because ensureSubDir joins paths by plain concatenation.
        AppCacheDir.filesRootDir = filesDir + "/";
        AppCacheDir.cacheRootDir = cacheDir + "/";
        // This call must follow the two assignments above, because updateExternalFileDir can fall
        // back to filesRootDir.
        AppCacheDir.updateExternalFileDir(application);
        LogUtils.logDebug("AppCacheDir", "initAppHome InFilesDir:" + AppCacheDir.filesRootDir + ",InCacheDir:" + AppCacheDir.cacheRootDir + ",ExtFilesDir:" + AppCacheDir.externalFilesDir);

        DPlayer.getInstance();



        // getAppDeviceId reaches getAvalibleContext, which now returns the application set above.
        LogUtils.logDebug("AppApplication", "initApp,os.sdk.level:%d,dev:%s", Build.VERSION.SDK_INT, getAppDeviceId());

        AppFontManager.getInstance();

        AppUtils.enabled = Configure.getInstance().isDotsShown("CONFIG_LIMIT_VERSION", false);

        // The saved dark mode setting is read from Configure's MMKV; with nothing saved, the app
        // follows the system setting.
        int mode = Configure.getInstance().mmkv.getInt("CONFIG_DARK_MODE", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppCompatDelegate.setDefaultNightMode(mode);

        // The instance is created under the class lock, and only if no other code has set it
        // already.
        synchronized (KtvDataManager.class) {
            if (KtvDataManager.instance == null) {
                KtvDataManager.instance = new KtvDataManager();
            }
        }

        IMProtoControler.getInstance();
        LoginController.getInstance();

        AppData.instance.versionInfo.versionCode = 1800696;
        AppData.instance.versionInfo.versionName = "";

        GoogleAnalyticsManager.getInstance();

        // Face info loading is queued on TaskManager rather than run here.
        TaskManager.getInstance().addTask(new LoadFaceInfoTask());

        ChatRecordHelper.instance = new ChatRecordHelper();

        NotificationHelper notificationHelper = new NotificationHelper();
        notificationHelper.application = application;
        // Notification channels exist only from API 26. If NotificationChannels.getDefault throws
        // or returns null, DefaultNotificationChannel.create supplies the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = null;
                try {
                    channel = NotificationChannels.getDefault(notificationManager);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                notificationManager.createNotificationChannel(channel == null ? DefaultNotificationChannel.create() : channel);
            }
        }
        // Published only after the channel step has finished.
        NotificationHelper.instance = notificationHelper;

        synchronized (ChatMsgHelper.class) {
            if (ChatMsgHelper.instance == null) {
                ChatMsgHelper.instance = new ChatMsgHelper();
            }
        }
        IMMsgManager.instance = new IMMsgManager();

        // At this point this returns the application, which is used to load the localized
        // "yesterday" string.
        Context avalibleContext = getAvalibleContext();
        TimeFormatHelper timeFormatHelper = new TimeFormatHelper();
        // These patterns use the device's default locale and time zone.
        TimeFormatHelper.dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        TimeFormatHelper.timeFormat = new SimpleDateFormat("HH:mm");
        TimeFormatHelper.monthDayFormat = new SimpleDateFormat("MM-dd");
        TimeFormatHelper.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        new SimpleDateFormat("");
        // currentDate and compareDate both start at the current time.
        timeFormatHelper.currentDate = new Date();
        timeFormatHelper.compareDate = new Date();
        timeFormatHelper.yesterday = avalibleContext.getString(R.string.yesterday);
        TimeFormatHelper.instance = timeFormatHelper;

        HistoryRecorder.instance = new HistoryRecorder(application);

        CacheManager cacheManager = new CacheManager();
        cacheManager.cacheDir = application.getApplicationContext().getCacheDir();
        CacheManager.instance = cacheManager;

        // The hash is only logged; the return value is not used here.
        getAppSignHash();

        Downloader.instance = new Downloader();

        // The single-download size is 1048576 bytes, with 3 threads by default and at most 10.
        // Connect and read timeouts are 15000 ms each.
        DownloadConfiguration configuration = new DownloadConfiguration();
        configuration.setSingleDownloadSize(1024 * 1024);
        configuration.setThreadNum(3);
        configuration.setMaxThreadNum(10);
        configuration.setConnectTimeout(15 * 1000);
        configuration.setReadTimeout(15 * 1000);//timeout
        DownloadManager.getInstance().init(getAvalibleContext(), configuration);

        AudioSourceManager.getInstance();

        TaskManager.getInstance().addTask(new FetchGatewayTask());

        // run the push message cleanup at most once a day
        if (!DateUtils.isToday(Configure.getInstance().mmkv.getLong("CONFIG_LAST_PUSH_MSG_CLEAN_TIME", 0L))) {
            // The time is saved before the thread starts, so the cleanup is skipped for the rest
            // of that day even if it fails. With no saved value the default 0 is not today, so the
            // first launch runs the cleanup.
            long cleanTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = Configure.getInstance().mmkv;
            editor.putLong("CONFIG_LAST_PUSH_MSG_CLEAN_TIME", cleanTime);
            editor.apply();
            new ChatCleanupThread(cleanTime).start();
        }

        // getAndSet runs only when canRequestAds is true, so the flag is set only when consent
        // allows ads.
        if (GoogleMobileAdsConsentManager.getInstance().consentInformation.canRequestAds() && !adsRequested.getAndSet(true)) {
            TaskManager.getInstance().addTask(new MobileAdsInitTask());
        }

        // Clears the .temp folder under externalFilesDir. ensureSubDir creates the folder if
        // needed and returns its path ending in "/".
        TaskManager.getInstance().addTask(new Task() {
            @Override
            public final void execute() {
                String cacheDir = AppCacheDir.ensureSubDir(AppCacheDir.externalFilesDir, ".temp");
                FileUtils.deleteDir(cacheDir);
            }
        });

        LogUtils.logDebug("AppApplication", "appInit,out...");
    }




    /**
     * Reads the signatures of the package "app.alravex", not of this app's own package. Each
     * signature is hashed with SHA (SHA-1 in the standard providers) and encoded with
     * Base64.DEFAULT, which adds a trailing newline. Only the last hash is returned. Any
     * exception, such as the package not being installed, is logged and gives an empty string.
     */
    public static String getAppSignHash() {
        String hash = "";
        try {
            Context context = getAvalibleContext();
            PackageInfo info = context.getPackageManager().getPackageInfo("app.alravex", PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                    LogUtils.logDebug("AppApplication", "AppSignKeyHash", hash);
                }
            }
        } catch (Exception e) {
            LogUtils.logError("AppApplication", e);
        }
        return hash;
    }


    /**
     * Cache for buildEncodedDeviceKey; while it is empty, the next call builds a new key.
     */
    public static String encodedDeviceKey = "";

    /**
     * 构建加密后的 设备密钥
     */
    public static String buildEncodedDeviceKey() {
        // keyp3 depends on the clock, so the cache is what keeps the key the same for the rest of
        // the process.
        if (!Util.isEmptyString(encodedDeviceKey)) {
            return encodedDeviceKey;
        }
        String deviceId = getAppDeviceId();
        // The substring calls need md5String to return at least 32 characters. Its two
        // 16-character halves are hashed again to give keyp1 and keyp2.
        String key = Utils.md5String("android-device");

        String keyp1 = Utils.md5String(key.substring(0, 16));
        String keyp2 = Utils.md5String(key.substring(16, 32));
        String keyp3 = "";

        long keyTm1 = System.currentTimeMillis();

        // The time is split into whole seconds (keyTm1S) and the float fraction left over
        // (keyTm1FS), joined by a space. For example, 5123 ms gives 5 whole seconds and a fraction
        // near 0.123.
        float keyTm1F = (float) (keyTm1 / 1000.0F);
        long keyTm1S = keyTm1 / 1000;
        float keyTm1FS = keyTm1F - keyTm1S;
        String keyTm1Keyp3 = keyTm1FS + " " + keyTm1S;;
        keyp3 = Utils.md5String(keyTm1Keyp3);
        // Only the last 16 characters of the time hash are kept. The same 16 characters are put in
        // front of the final output.
        keyp3=keyp3.substring(keyp3.length()-16);

        // The cipher key is keyp1 followed by MD5(keyp1 + keyp3), which is 64 characters when
        // md5String gives 32-character hex.
        key = keyp1 + Utils.md5String(keyp1+keyp3) + "";
        int keyLength = key.length();

        long keyTm2 = System.currentTimeMillis();
        String keyTm2Default = String.format("", 0);
        // The plaintext is a prefix ending in the first 16 characters of MD5(deviceId + keyp2),
        // followed by the device id.
        String prefix = keyTm2Default + Utils.md5String(deviceId + keyp2).substring(
                0, 16);

        String value = prefix + deviceId + "";
        byte[] data = null;
        try {
            data = value.getBytes("utf-8");
        } catch (Exception e) {
        }

        int n, i, j, k;

        // The steps from here are the RC4 stream cipher. Key scheduling permutes s using the key
        // characters, then each input byte is XORed with the next keystream byte.
        int[] s = new int[256];

        for (i = 0; i < 256; i++) {
            s[i] = i;
        }

        byte[] inbuf = data;

        int[] charKey = new int[256];

        // The key's characters are repeated to fill 256 slots; with a 64-character key, slot 70
        // takes character 6.
        for (i = 0; i < 256; i++) {
            int keyIndex = i % keyLength;
            int charIndex = (int) key.charAt(keyIndex);
            charKey[i] = charIndex;
        }
        int tmp;
        // Key scheduling: each slot is swapped with one chosen by the running sum of s[i] and the
        // key character, taken mod 256.
        for (j = i = 0; i < 256; i++) {
            j = (j + s[i] + charKey[i]) % 256;
            tmp = s[i];
            s[i] = s[j]; // 交换s[i]和s[j]
            s[j] = tmp;
        }

        n = data.length;

        byte[] outbuf = new byte[n];

        // Keystream generation: i and j advance and swap on every byte, so running the same key
        // over the output again gives back the input.
        for (i = j = k = 0; k < n; k++) {
            i = (i + 1) % 256;
            j = (j + s[i]) % 256;

            tmp = s[i];
            s[i] = s[j]; // 交换s[i]和s[j]
            s[j] = tmp;

            int t = (s[i] + s[j]) % 256;

            // The byte is sign-extended to an int, but the cast back to byte keeps only the low 8
            // bits, so the sign does not change the result.
            int theByte = inbuf[k];

            int keyByte = s[t];
            byte outByte = (byte) (keyByte ^ theByte);
            outbuf[k] = outByte;
        }

        String customString = "";

        customString = new String(com.base64.Base64.encode(outbuf));

        // '=' padding is stripped and keyp3 is put in front. URL encoding then turns characters
        // such as '+' and '/' into %2B and %2F.
        customString = customString.replace("=", "");
        customString = keyp3 + customString;
        String encoded = null;
        try {
            encoded = URLEncoder.encode(customString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        encodedDeviceKey = encoded;

        return encodedDeviceKey;
    }

    /**
     * Cache for getAppDeviceId; after the first lookup, later calls return it directly.
     */
    public static String deviceId = "";

    public static String getAppDeviceId() {
        if (!Util.isEmptyString(deviceId)) {
            return deviceId;
        }

        // ANDROID_ID is used when present. Otherwise the id is read from a file on shared storage,
        // then from the "UUID" key in Configure's MMKV, and last a random UUID is created and
        // written to both.
        String androidId = Settings.Secure.getString(getAvalibleContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Util.isEmptyString(androidId)) {
            // The file path is set at most once, and only when the SD card is available.
            // ".keepsafe" is appended directly to getSdcardPath's result.
            if (Util.isEmptyString(AppCacheDir.deviceIdFilePath)) {
                if (FileUtils.isSdcardAvailable()) {
                    String dirPath = FileUtils.getSdcardPath();
                    dirPath += ".keepsafe";
                    FileUtils.mkdirs(dirPath);
                    AppCacheDir.deviceIdFilePath = dirPath + "/" + ".ufile";
                }
            }

            File file = new File(AppCacheDir.deviceIdFilePath);
            androidId = FileUtils.readString(file);

            if (Util.isEmptyString(androidId)) {
                // A value found in MMKV is written back to the file, so the file and MMKV hold the
                // same id.
                androidId = Configure.getInstance().mmkv.getString("UUID", "");
                FileUtils.writeString(file, androidId);
            }

            if (Util.isEmptyString(androidId)) {
                // A random UUID string is 36 characters. It is stored in the file and in MMKV so
                // later launches reuse it.
                androidId = UUID.randomUUID().toString();
                FileUtils.writeString(file, androidId);

                SharedPreferences.Editor editor = Configure.getInstance().mmkv;
                editor.putString("UUID", androidId);
                editor.apply();
            }
        }
        LogUtils.logPrint("AppApplication", "getDeviceId:%s", androidId);

        deviceId = androidId;
        return deviceId;
    }


    //获取主线程handler
    public static Handler mainHandler = null;

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            // Created lazily without a lock; any handler made here is bound to the main looper.
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    /**
     * Logout user. This will close all activity.
     *
     * @param clearLastToken whether the saved last login is cleared as well
     */
    public static void logoutUser(boolean clearLastToken) {
        // Activities are closed first. Task 4001 is removed only while a login request is in
        // progress.
        ActivityManager.getInstance().popAllActivity();
        LoginController loginController = LoginController.getInstance();
        if (loginController.loginRequesting) {
            TaskManager.getInstance().removeTask(4001);
        }

        AppData.instance.tokenInfo.uid = 0;
        AppData.instance.tokenInfo.token = "";

        if (null != loginController.lastLoginWay) {
            // With clearLastToken, the saved last login for this login type is overwritten with 0
            // and an empty string.
            if (clearLastToken) {
                Configure.getInstance().saveLastLogin(0, loginController.lastLoginWay.getLoginType(), "");
            }
            // logout is called before release, and the reference is dropped after both calls.
            loginController.lastLoginWay.logout();
            loginController.lastLoginWay.release();
            loginController.lastLoginWay = null;
        }
        loginController.hasLoggedIn = false;
        loginController.loginRequesting = false;
        // Only the static field is reset; loginController still points at the old object for the
        // rest of this method.
        LoginController.instance = null;

        IMProtoControler.getInstance().logout();
        IMMsgManager.clearInstance();

        // A PluginManager is created if missing so that its list can be cleared; a null list is
        // left as it is.
        if (PluginManager.instance == null) {
            PluginManager.instance = new PluginManager();
        }
        ArrayList<DiscoverPluginInfo> plugins = PluginManager.instance.plugins;
        if (plugins != null) {
            plugins.clear();
        }

        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        // myInfo stays the same object but takes its fields from a blank UserInfo, so code holding
        // that reference sees the reset.
        userInfoManager.myInfo.copyFrom(new UserInfo());
        userInfoManager.myUid = 0;

        EventBus.getDefault().post(new ShowEvent(2060, null));

        // Saved activity state is cleared in memory and in its MMKV store, so no screen from the
        // old session is restored.
        InstanceStateManager instanceStateManager = InstanceStateManager.getInstance();
        instanceStateManager.savedUuids.clear();
        instanceStateManager.activityUuids.clear();
        instanceStateManager.memoryBundles.clear();
        SharedPreferences.Editor editor = instanceStateManager.mmkv;
        editor.clear();
        editor.apply();
    }

    /**
     * Logout user session, user has to finish password validation to login next time
     */
    public static void resetLoginSession() {
        // Must run before logoutUser, which sets myUid to 0; here it still has the logged-out
        // user's uid.
        LoginManger.getInstance().clearLoginInfo(UserInfoManager.getInstance().myUid);
        SharedPreferences.Editor editor = Configure.getInstance().mmkv;
        editor.putString("NCONFIG_LAST_PASSWORD", "");
        editor.putString("NCONFIG_LAST_TOKEN", "");
        editor.apply();
        AppApplication.logoutUser(true);
        // Relaunches with no account extra.
        AppApplication.restartToSplash(null);
    }

    //获取最合适的Contex
    public static Context getAvalibleContext() {

        // Before initApp has run, this falls back to the top activity, whose Application is passed
        // to initApp.
        if (application != null) {
            return application;
        }

        Activity topActivity = ActivityManager.getInstance().getTopActivity();
        if (topActivity != null) {
            // This local variable hides the static field; the check at 596 reads the static field
            // that initApp set.
            Application application = topActivity.getApplication();
            if (application != null) {
                initApp(application);
            }
        }

        if (application != null) {
            return application;
        }

        // Reached only if initApp could not run; the result is null when there is no top activity.
        return topActivity;
    }

    public static void restartToSplash(AccountInfo accountInfo) {
        Context context = getAvalibleContext();
        PackageManager packageManager = context.getPackageManager();
        // The package's launch intent is preferred; SplashActivity is used when there is none.
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (null == intent) {
            intent = new Intent(context, SplashActivity.class);
        }

        // NEW_TASK is needed because the context may be the Application rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LogUtils.logPrint("AppApplication", "FLAG_ACTIVITY_CLEAR_TOP ");

        if (accountInfo != null) {
            intent.putExtra("account", accountInfo);
        }

        context.startActivity(intent);
    }

    /** Switch to main thread */
    public static void runOnMainThread(Runnable runnable) {
        if (mainThread == null)
            mainThread = Looper.getMainLooper().getThread();

        // Already on the main thread, the runnable runs at once; otherwise it is posted, and this
        // method returns before it runs.
        if (Thread.currentThread() != mainThread)
            AppApplication.getMainHandler().post(runnable);
        else
            runnable.run();
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate loads classes from the secondary dex
        // files.
        MultiDex.install(getBaseContext());
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        initApp(this);
    }

    @Override
    public final void onLowMemory() {
        LogUtils.logDebug("AppApplication", "");
        // A Throwable from the framework callback is caught and sent to Crashlytics, so it does
        // not crash the app; errors while reporting are only printed.
        try {
            super.onLowMemory();
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void onTerminate() {
        LogUtils.logDebug("AppApplication", "onTerminate");

        HashMap<Integer, String> mapObjTrace = LifeCycle.objTrackMap;
        int code = hashCode();
        // This application's own entry is removed first, so the loop logs only the other tracked
        // objects still listed.
        mapObjTrace.remove(code);

        LogUtils.logInfo("LifeCycle", "-------------------ListTrackObject begin-------------------");
        for (Map.Entry<Integer, String> entry : mapObjTrace.entrySet()) {
            LogUtils.logWarn("LifeCycle", "----->obj: %s,hasCode:%d", entry.getValue(), entry.getKey());
        }
        LogUtils.logInfo("LifeCycle", "-------------------ListTrackObject end-------------------");

        super.onTerminate();
    }

    @Override
    public final void onTrimMemory(int level) {
        LogUtils.logDebug("AppApplication", "onTrimMemory:%d", level);
        try {
            // Same protection as onLowMemory: failures are printed and reported to Crashlytics.
            super.onTrimMemory(level);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }



}
