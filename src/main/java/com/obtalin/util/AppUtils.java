/*
 * Gathers unrelated static helpers for fragments, activity lifecycle, streams, clipboard,
 * installed packages and value checks, none of which keeps state between calls. isEmpty is also
 * what Alert.Builder uses to decide which texts get defaults.
 */
package com.obtalin.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.fragments.BaseFragment;

import java.io.Closeable;
import java.util.Collection;
import java.util.Map;

//应用中通用的一些功能
public class AppUtils {

    public static boolean enabled;

    public static void addFragment(FragmentActivity act, int containerId, BaseFragment fragment) {
        if (act != null) {
            FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
            // The same slide animation pair is used for entering and for popping, and
            // addToBackStack lets Back pop the fragment; a null act does nothing.
            ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out,
                    R.anim.slide_left_in, R.anim.slide_right_out);
            ft.addToBackStack(null);
            ft.add(containerId, fragment);
            ft.commitAllowingStateLoss();
        }

    }

    public static boolean isActivityAlive(Context context) {
        // An activity counts as alive when it is non-null, not flagged destroyed by BaseActivity,
        // and not reported destroyed by Activity.isDestroyed. Other contexts, such as the
        // application, count as alive.
        return context != null && !((context instanceof BaseActivity)
                && ((BaseActivity) context).destroyed) && !((context instanceof Activity)
                && ((Activity) context).isDestroyed());
    }

    public static void closeQuietly(Closeable... closeables) {
        // Null entries are skipped, and a failing close is printed without stopping the rest.
        for (Closeable c : closeables) {
            if (c != null)
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    public static void copyToClipboard(String content) {
        // Null or empty text is ignored, and the copy_over toast appears only after setPrimaryClip
        // returns.
        if (!TextUtils.isEmpty(content)) {
            ClipboardManager clipboard = (ClipboardManager) AppApplication.getAvalibleContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if(clipboard!=null){
                ClipData clip = ClipData.newPlainText("copy", content);
                clipboard.setPrimaryClip(clip);
                TipHelper.showStringRes(R.string.copy_over, Toast.LENGTH_LONG);
            }
        }
    }

    public static boolean isPackageInstalled(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return false;
        }

        PackageManager pm = context.getPackageManager();

        boolean appInstalled = false;

        try {
            // A missing package makes getPackageInfo throw NameNotFoundException, which ends up as
            // false.
            PackageInfo packageInfo = pm.getPackageInfo(name, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                appInstalled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appInstalled;
    }

    public static boolean isEmpty(Object object) {
        return !isNonEmpty(object);
    }

    /**
     * Rules are checked in order. Null is empty, and a String is empty when it holds only
     * whitespace. Collections, maps and arrays are empty when they have no elements. A Number is
     * empty unless it is above zero, so 0 and -3 count as empty. Any other CharSequence is empty
     * only when its length is 0, without trimming, and every other object counts as non-empty.
     */
    public static boolean isNonEmpty(Object object) {
        if (object == null)
            return false;

        if (object instanceof String) {
            return !((String) object).trim().isEmpty();
        }

        if (object instanceof Collection<?>) {
            return !((Collection<?>) object).isEmpty();
        }

        if (object instanceof Map<?, ?>) {
            return !((Map<?, ?>) object).isEmpty();
        }

        if (object instanceof Object[]) {
            return ((Object[]) object).length > 0;
        }

        if (object instanceof Number) {
            return Double.parseDouble(object.toString()) > 0;
        }

        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() > 0;
        }

        return true;
    }
    
    public static boolean isXposedHooked() {
        try {
            // Throws and immediately catches an exception only to obtain the current call stack.
            // Any class name containing xposed, in any letter case, makes this return true.
            throw new Exception("test");
        } catch (Exception tr) {
            StackTraceElement[] stes = tr.getStackTrace();
            for (StackTraceElement stackTraceElement : stes) {
                String clazzName = stackTraceElement.getClassName();
                if (clazzName != null
                        && clazzName.toLowerCase().contains("xposed")) {
                    return true;
                }
            }
            return false;
        }
    }
    
}
