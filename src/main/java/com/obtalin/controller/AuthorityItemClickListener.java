/*
 * Handles a pick in the song visibility dialog opened by WorkInfoItemClickListener. It turns the
 * picked row into a showType value and, when that value differs from the song's current one, sends
 * a song.changSongShow request through SongDataMgr. It then shows a loading dialog and stores it
 * on the WorkInfoController.
 */
package com.obtalin.controller;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.R;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.fragments.DoubleSimpleDialogFragment;
import com.obtalin.manager.SongDataMgr;

public final class AuthorityItemClickListener implements DoubleSimpleDialogFragment.OnItemClickListener {

    public final WorkInfoItemClickListener controller;

    public AuthorityItemClickListener(WorkInfoItemClickListener controller) {
        this.controller = controller;
    }

    @Override
    public final void onItemClick(int position) {
        int type = 0;
        WorkInfoController controller = this.controller.controller;
        // Rows 1 and 2 map to showType 2 and 1, the reverse of the mapping used to preselect the
        // row, so row 1 sends showType 2; any other row gives 0.
        if (position == 1) {
            type = 2;
        } else if (position == 2) {
            type = 1;
        } else {
            type = 0;
        }

        // Picking the current setting sends nothing and shows no dialog.
        if (type != controller.song.showType) {
            SongDataMgr.getInstance().request(
                    null,
                    "song.changSongShow",
                    "cmd", "song.changSongShow",
                    "id", String.valueOf(controller.song.songId),
                    "showType", String.valueOf(type)
            );

            AlertLoadingDialog dialog = AlertLoadingDialog.newInstance(controller.activity.getString(R.string.change_authority_ing), true);
            FragmentManager fragmentManager = controller.activity.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, "changSongShow");
            ft.commitAllowingStateLoss();
            // The dialog is kept on the controller so it can be reached after this listener
            // returns.
            controller.loadingDialog = dialog;
        }
    }
}
