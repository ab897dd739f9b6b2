/*
 * Acts on the choice made in the menu of one comment in WorkInfoController's list. Item 0 copies
 * that comment's text to the clipboard. Item 1 records the comment's row and sends a
 * comment.delComment request. Item 2 resets the recorded row to -1.
 */
package com.obtalin.controller;

import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.CommentInfo;
import com.obtalin.util.ShareUtils;

public final class CommentMenuClickListener implements AttenDialogFragment.OnItemClickListener {
    public final WorkInfoController controller;
    public final int position;
    public final CommentInfo comment;

    public CommentMenuClickListener(WorkInfoController controller, int position, CommentInfo comment) {
        this.controller = controller;
        this.position = position;
        this.comment = comment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, Parcelable extra) {
        // Row captured at construction, distinct from the menu index that arrives in the position
        // parameter.
        int pos = this.position;
        WorkInfoController controller = this.controller;
        switch (position) {
            case 0:
                // Copying reads the adapter's current item at the stored row, while deletion uses
                // the comment object captured at construction; the two match only if the list has
                // not changed since the menu opened.
                CommentInfo info = controller.commentAdapter.getItem(pos);
                ShareUtils.copyToClipboard(info.content);
                break;

            case 1:
                controller.clickedCommentPos = pos;
                SongDataMgr mgr = controller.songDataMgr;
                String[] params = {"cmd", "comment.delComment", "song", String.valueOf(comment.songId),
                        "id", String.valueOf(comment.id)};
                mgr.sendCommand(null, "comment.delComment", params);
                break;

            case 2:
                controller.clickedCommentPos = -1;
                break;

            default:
                break;
        }
    }
}
