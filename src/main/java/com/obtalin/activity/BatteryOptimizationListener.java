package com.obtalin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.util.TipHelper;

public final class BatteryOptimizationListener implements View.OnClickListener {

    public final BaseActivity activity;

    public BatteryOptimizationListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any exception from starting the settings screen is caught here, so a missing settings
        // page only logs the trace and shows the tip.
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            TipHelper.showStringRes(R.string.tip_battery_optimization_error, Toast.LENGTH_SHORT);
        }
    }
}
