/*
 * Submits a fixed star rating, given at construction, for the dialog's song through SongDataMgr as
 * an event.judge request.
 */
package listeners;

import android.view.View;

import com.obtalin.dialog.RatingDialog;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.gson.EventDataInfo;

public final class RatingSubmitListener implements View.OnClickListener {
    public final RatingDialog dialog;
    public final int star;

    public RatingSubmitListener(RatingDialog dialog, int star) {
        this.dialog = dialog;
        this.star = star;
    }

    @Override
    public void onClick(View v) {
        RatingDialog dialog = this.dialog;
        // 禁止按钮点击
        if (dialog.ratingBar != null) {
            // Turning off clicks on the rating bar keeps the shown rating from being changed after
            // submission.
            dialog.ratingBar.setClickable(false);
        }

        // 提交评分
        final EventDataInfo dataInfo = dialog.dataInfo;
        // The star is written into dataInfo first, so the request's star value is read back from
        // it.
        dataInfo.myStar = star;

        SongDataMgr mgr = SongDataMgr.getInstance();
        mgr.request(null, "event.judge", new String[]{
                "cmd", "event.judge",
                "issue", String.valueOf(dialog.dataInfo.issue),
                "songId", String.valueOf(dialog.songId),
                "star", String.valueOf(dataInfo.myStar)});
    }
}
