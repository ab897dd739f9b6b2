/*
 * Handles a pick in the action dialog for one comment, with the comment's list position and data
 * captured at construction. Row 0 copies the comment text to the clipboard. Row 1 sends a
 * comment.delSongComment request for the comment's song and id. Row 2 resets the controller's
 * clicked position, and other rows do nothing.
 */
package com.obtalin.controller;

import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.CommentInfo;
import com.obtalin.util.ShareUtils;

public final class CommentDeleteItemListener implements AttenDialogFragment.OnItemClickListener {

    public final WorkInfoController controller;
    public final int position;
    public final CommentInfo comment;

    public CommentDeleteItemListener(WorkInfoController controller, int position, CommentInfo comment) {
        this.controller = controller;
        this.position = position;
        this.comment = comment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, Parcelable data) {
        WorkInfoController controller = this.controller;
        switch (position) {
            case 0:
                // The text comes from the adapter item at the captured position, not from the
                // captured comment.
                ShareUtils.copyToClipboard(controller.commentAdapter.getItem(this.position).content);
                break;
            case 1:
                // Records on the controller which comment is being deleted before the request is
                // sent.
                controller.clickedCommentPos = this.position;
                SongDataMgr songDataMgr = controller.songDataMgr;
                String[] params = new String[]{"cmd", "comment.delSongComment", "song", String.valueOf(this.comment.songId), "id", String.valueOf(this.comment.id)};
                songDataMgr.request(null, "comment.delSongComment", params);
                break;
            case 2:
                // Setting -1 clears the clicked position; no request is made.
                controller.clickedCommentPos = -1;
        }

    }
}
