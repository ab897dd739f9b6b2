/*
 * Decides whether playback may use the current network. When the user's play-only-on-Wi-Fi setting
 * blocks it, a dialog offers to open FlowSetting. checkNetworkAllowed reads the active network
 * through the application context and calls showWifiOnlyDialog only on the blocked path.
 */
package com.obtalin.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.AppApplication;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.FlowSetting;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.manager.ActivityManager;

public class NetWorkUtil {
    public static boolean checkNetworkAllowed(BaseActivity context) {
        ConnectivityManager connectivity = (ConnectivityManager) AppApplication
                .getAvalibleContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // 如果不是WiFi，则判断是否设置了仅在WiFi下播放
        if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
            if (!Configure.getInstance().isPlayOnlyWifi()) {
                return true;
            }
            showWifiOnlyDialog(R.string.prompt_play_wifi_only, context);
            return false;
        }
        return true;
    }

    public static void showWifiOnlyDialog(int strId, final Context context) {
        Resources res = context.getResources();
        // The title and both button labels come from fixed resources; strId supplies only the
        // message.
        final AlertDialog dialog = AlertDialog.newInstance(res.getString(R.string.prompt), res.getString(strId),
                res.getString(R.string.go_to_setting), res.getString(R.string.get_it), true);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.startActivityOfClass(FlowSetting.class);
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, "setDialog");
        // commitAllowingStateLoss avoids an IllegalStateException when the activity has already
        // saved its state, at the cost that the dialog may not be restored.
        ft.commitAllowingStateLoss();
    }
}
