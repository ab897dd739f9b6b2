/*
 * Shows a paged walkthrough whose images come from the guide_array typed-array resource. The
 * images are handed to a GuidePagerAdapter, which also listens to page changes. Pressing back
 * stores a flag through Configure into MMKV before the press goes on. On start it may also launch
 * a background restore of a backup.
 */
package com.obtalin.activity;

import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.adapter.GuidePagerAdapter;
import com.obtalin.util.PermissionUtils;
import com.tencent.mmkv.MMKV;
import com.utils.LogUtils;

import java.util.HashMap;

import runnables.RecoveryBackupTask;

public class GuideActivity extends BaseActivity {

    public ViewPager viewPager;
    public GuidePagerAdapter pagerAdapter;

    @Override
    public final boolean handleBackPressed() {
        Configure configure = Configure.getInstance();
        // Sets the in-memory flag and its stored copy under NCONFIG_INSTALL_FLAG together, so both
        // hold the same value.
        configure.splashEnabled = false;
        MMKV mmkv = configure.mmkv;
        mmkv.putBoolean("NCONFIG_INSTALL_FLAG", configure.splashEnabled);
        mmkv.apply();
        // Returning false marks the back press as not consumed here.
        return false;
    }

    @Override
    public final void releaseData() {

    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);
        viewPager = (ViewPager) findViewById(R.id.vp_container);
        TypedArray array = getResources().obtainTypedArray(R.array.guide_array);

        // Loads one drawable per array entry up front, so the array length sets the page count.
        Drawable[] drawables = new Drawable[array.length()];
        for (int i = 0; i < drawables.length; ++i) {
            drawables[i] = array.getDrawable(i);
        }
        pagerAdapter = new GuidePagerAdapter();
        pagerAdapter.drawables = drawables;
        // The adapter gets its drawables and an empty view cache before setAdapter, so it can
        // build pages as soon as it is attached.
        pagerAdapter.viewCache = new SparseArray<>();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);
        // Restoring the backup runs only below Android 10 and only if write storage permission is
        // already granted; no permission is asked for here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            HashMap<Integer, PermissionUtils.OnPermissionHandlerListener> listeners = PermissionUtils.pendingListeners;
            // Restore the backup in the background once storage permission is granted
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                LogUtils.logPrint("BackupManager", "recovery");
                // Runs on a new plain thread so the restore does not block the UI thread.
                RecoveryBackupTask task = new RecoveryBackupTask(this, 3);
                new Thread(task).start();
            }
        }
        enableBackCallback();
    }
}
