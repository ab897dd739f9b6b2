/*
 * Runs runtime permission requests and reports each outcome to a listener as granted, denied or
 * show-rationale. checkAndRequestPermissions stores the listener in the static pendingListeners
 * map under its request code before asking the system. The hosting activity must pass its
 * permission result to onRequestPermissionsResult, which removes that entry and picks the
 * callback. AutoPermissionHandlerListener wraps a caller's listener, showing an Alert on rationale
 * and on denial and then forwarding to the caller. Every new check clears the map, so only the
 * latest request's listener is tracked.
 */
package com.obtalin.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.obtalin.R;

import java.util.HashMap;

public class PermissionUtils {
    /**
     * Maps each request code to the listener awaiting its result; an entry is removed when the
     * result arrives, or earlier when the outcome is known without asking the system.
     */
    public static final HashMap<Integer, OnPermissionHandlerListener> pendingListeners = new HashMap<>();

    public interface OnPermissionHandlerListener {
        void onPermissionGranted(int requestCode);

        //不同意调用这个方法
        void onPermissionDenied(int requestCode);

        //显示rationale逻辑的时候，拆分成2步
        void onShowRationale(int requestCode, String[] permissions);
    }

    /**
     * For callers that only care about a grant; the other two callbacks are final no-ops.
     */
    public static abstract class SimplePermissionListener implements OnPermissionHandlerListener {
        @Override
        public final void onPermissionDenied(int requestCode) {

        }

        @Override
        public final void onShowRationale(int requestCode, String[] permissions) {

        }
    }

    /**
     * Adds standard dialogs around a delegate listener, which may be null.
     */
    public static class AutoPermissionHandlerListener implements OnPermissionHandlerListener {

        public final String denyMessage;
        public final String rationaleMessage;
        public final FragmentActivity activity;
        public final OnPermissionHandlerListener delegate;

        public AutoPermissionHandlerListener(FragmentActivity activity, String rationaleMessage, String denyMessage, OnPermissionHandlerListener delegate) {
            this.activity = activity;
            this.denyMessage = denyMessage;
            this.delegate = delegate;
            this.rationaleMessage = rationaleMessage;
        }

        @Override
        public void onPermissionGranted(int requestCode) {
            if (delegate != null) {
                delegate.onPermissionGranted(requestCode);
            }
        }

        @Override
        public final void onPermissionDenied(int requestCode) {
            Alert.Builder builder = new Alert.Builder(activity);
            builder.message = denyMessage;
            builder.negativeText = activity.getString(R.string.cancel);
            builder.setPositiveText(R.string.setting);
            // This click listener opens the app's system details screen in a new task; if starting
            // it fails, the error is printed rather than thrown.
            builder.cancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = AutoPermissionHandlerListener.this.activity;
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The dialog is shown before the delegate hears of the denial.
            builder.show();

            // 同时调用delegate
            if (delegate != null) {
                delegate.onPermissionDenied(requestCode);
            }
        }

        @Override
        public final void onShowRationale(int requestCode, String[] permissions) {
            Alert.Builder builder = new Alert.Builder(activity);
            builder.message = rationaleMessage;
            builder.negativeText = activity.getString(R.string.cancel);
            builder.setPositiveText(R.string.open);
            builder.cancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        // The retry is registered with the delegate itself, so that request's
                        // result goes straight to the delegate without this wrapper's dialogs.
                        pendingListeners.put(requestCode, delegate);
                    }
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            };
            builder.show();

            // 同时调用delegate
            if (delegate != null) {
                delegate.onShowRationale(requestCode, permissions);
            }
        }
    }


    /**
     * 请求某些权限，不处理显示rationale 和没有权限的逻辑
     *
     * @param activity       activity
     * @param requestCode    请求的requestCode
     * @param permissions    请求的权限
     * @param listener       结果回调
     */
    public static boolean checkAndRequestPermissions(Activity activity, int requestCode, AutoPermissionHandlerListener listener, String... permissions) {
        // Clearing first drops any listener still waiting for an earlier result.
        pendingListeners.clear();
        pendingListeners.put(requestCode, listener);

        // Returns true only when every permission is already held, and then the granted callback
        // runs before returning; false means the outcome arrives later through a callback.
        if (isAnyPermissionMissing(activity, permissions)) {
            if (permissions.length > 0) {
                for (String permission : permissions) {
                    // If any one permission needs a rationale, no request is made and the listener
                    // decides what to do; AutoPermissionHandlerListener shows its rationale
                    // dialog.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        pendingListeners.remove(requestCode);
                        if (listener != null) {
                            listener.onShowRationale(requestCode, permissions);
                        }
                        return false;
                    }
                }
            }

            // The stored listener now waits for onRequestPermissionsResult with this request code.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);

            return false;

        } else {
            pendingListeners.remove(requestCode);
            if (listener != null) {
                listener.onPermissionGranted(requestCode);
            }
        }


        return true;
    }

    public static boolean isAnyPermissionMissing(Context context, String[] permissions) {
        // An empty array counts as nothing missing.
        if (permissions.length > 0) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }

        return false;

    }

    public static String getRejectMessage(int messageRes, Context context) {
        // The permission_reject string is a format whose argument is the text of messageRes.
        return String.format(context.getResources().getString(R.string.permission_reject), context.getResources().getString(messageRes));
    }

    public static String getNeverAskAgainMessage(Activity activity, int messageRes) {
        return String.format(activity.getResources().getString(R.string.permission_reject_never), activity.getResources().getString(messageRes));
    }

    public static void onRequestPermissionsResult(FragmentActivity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Removing the entry means each result reaches its listener at most once; results with no
        // waiting listener are ignored.
        OnPermissionHandlerListener listener = pendingListeners.remove(requestCode);
        if (listener == null) {
            return;
        }

        boolean allGranted;
        // An empty grantResults, as when the request is interrupted, is never treated as granted
        // and falls through to the checks below.
        if (grantResults.length >= 1) {
            allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            if (allGranted) {
                listener.onPermissionGranted(requestCode);

                return;
            }
        }

        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                // A denied permission that can still show a rationale leads to onShowRationale;
                // otherwise, as after the user has chosen not to be asked again, the outcome is
                // onPermissionDenied.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    listener.onShowRationale(requestCode, permissions);

                    return;
                }
            }
        }

        listener.onPermissionDenied(requestCode);
    }

    public static boolean requestRecordAudio(FragmentActivity activity, String rationaleMessage, String denyMessage, OnPermissionHandlerListener listener) {
        // All requests here use request code 2. Before Android 10 (API 29), external storage write
        // access is requested together with audio recording.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return PermissionUtils.checkAndRequestPermissions(activity, 2,
                    new AutoPermissionHandlerListener(activity, rationaleMessage, denyMessage, listener),
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            return PermissionUtils.checkAndRequestPermissions(activity, 2,
                    new AutoPermissionHandlerListener(activity, rationaleMessage, denyMessage, listener),
                    Manifest.permission.RECORD_AUDIO);
        }
    }
}
