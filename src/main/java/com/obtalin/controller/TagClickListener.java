/*
 * Jumps the judge display of WorkInfoController to the tapped tag's index. The scheduled automatic
 * switch is cancelled, judgeIndex is taken from the view's tag, and the next judge is shown.
 */
package com.obtalin.controller;

import android.view.View;

public final class TagClickListener implements View.OnClickListener {
    public final WorkInfoController controller;

    public TagClickListener(WorkInfoController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // stop the pending automatic switch while the tapped judge is shown
        controller.judgeSwitchPaused = true;
        controller.handler.removeCallbacks(controller.judgeSwitchRunnable);
        // The tag must hold an Integer; any other tag throws on the cast.
        controller.judgeIndex = (int) v.getTag();
        controller.showNextJudge();
        controller.judgeSwitchPaused = false;
        controller.judgeList.size();
    }
}
