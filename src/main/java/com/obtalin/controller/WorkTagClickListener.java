/*
 * Click handler that jumps a WorkInfoController's judge display to the index stored in the tapped
 * view's tag, pausing automatic switching around the jump.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.R;

public final class WorkTagClickListener implements View.OnClickListener {
    public final WorkInfoController controller;

    public WorkTagClickListener(WorkInfoController controller) {
        this.controller = controller;
    }

    @Override 
    public void onClick(View view) {
        WorkInfoController controller = this.controller;
        controller.judgeSwitchPaused = true;
        // Removing the pending runnable keeps an automatic switch from firing right after the
        // manual one.
        controller.handler.removeCallbacks(controller.judgeSwitchRunnable);
        // The tag under ll_avatar1 must be an Integer; a missing tag throws on unboxing.
        controller.judgeIndex = ((Integer) view.getTag(R.id.ll_avatar1)).intValue();
        controller.showNextJudge();
        controller.judgeSwitchPaused = false;
        controller.judgeList.size();
    }
}
