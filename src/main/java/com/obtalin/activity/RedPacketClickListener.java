/*
 * Runs the red-packet ad action when its button is clicked, using the action stored in the view's
 * tag and the executor registered for that action's type.
 */
package com.obtalin.activity;

import android.view.View;
import android.widget.Toast;

import app.alravex.admob.ActionExecutorManager;
import app.alravex.admob.beans.ActionInfo;
import app.alravex.admob.executors.IActionExecutor;

import com.obtalin.R;
import com.obtalin.util.TipHelper;

public final class RedPacketClickListener implements View.OnClickListener {
    public final SongCommitActivity activity;

    public RedPacketClickListener(SongCommitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag is set by RedPacketAdObserver; a view without a tag falls through to the tip.
        ActionInfo info = (ActionInfo) v.getTag();
        ActionExecutorManager manager = activity.actionExecutorManager;
        if (info != null) {
            IActionExecutor executor = manager.executors.get(info.type);
            if (executor != null) {
                executor.execute(info);
                return;
            }
        }
        // This line is reached when there is no action or no executor for its type, and a short
        // toast then says the action is not supported.
        TipHelper.showStringRes(R.string.tip_action_not_support, Toast.LENGTH_SHORT);
    }
}
