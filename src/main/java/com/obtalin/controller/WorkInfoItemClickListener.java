/*
 * Handles a pick in the action dialog for a song. Row 0 opens EditSongInfoActivity with the song,
 * for a result under request code 140. Row 1 opens the visibility dialog, whose picks go to
 * AuthorityItemClickListener. Row 2 toggles the song's pinned state with a song.setTopSong
 * request. Other rows do nothing.
 */
package com.obtalin.controller;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.R;
import com.obtalin.activity.EditSongInfoActivity;
import com.obtalin.fragments.DoubleSimpleDialogFragment;
import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.SongSummary;

public final class WorkInfoItemClickListener implements AttenDialogFragment.OnItemClickListener {

    public final WorkInfoController controller;

    public WorkInfoItemClickListener(WorkInfoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, Parcelable data) {
        WorkInfoController controller = this.controller;
        if (position != 0) {
            switch (position) {
                case 1:
                    FragmentManager fragmentManager = controller.activity.getSupportFragmentManager();
                    String[] titles = controller.activity.getResources().getStringArray(R.array.authority_titles);
                    String[] descs = controller.activity.getResources().getStringArray(R.array.authority_descs);
                    // Preselects a row from the current showType: 2 selects row 1, 1 selects row
                    // 2, and any other value selects row 0. AuthorityItemClickListener maps the
                    // rows back the same way.
                    int selected = 0;
                    if (controller.song.showType == 2) {
                        selected = 1;
                    } else if (controller.song.showType == 1) {
                        selected = 2;
                    }

                    DoubleSimpleDialogFragment dialog = DoubleSimpleDialogFragment.newInstance(titles, descs, selected);
                    // The new listener reaches the WorkInfoController through this listener's
                    // controller field.
                    dialog.itemClickListener = new AuthorityItemClickListener(this);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.add(dialog, "AuthorityDialog");
                    // The commit allows state loss, so the dialog may not appear if the activity
                    // has already saved its state.
                    ft.commitAllowingStateLoss();
                    break;
                case 2:
                    SongSummary song = controller.song;
                    // A topTime of zero or less counts as not pinned, so top is 1 to pin; a
                    // positive topTime gives 0 to unpin.
                    int top = song.topTime <= 0L ? 1 : 0;
                    SongDataMgr songDataMgr = controller.songDataMgr;
                    String[] params = new String[]{"cmd", "song.setTopSong", "song", String.valueOf(song.songId), "top", String.valueOf(top)};
                    songDataMgr.request(null, "song.setTopSong", params);
            }
        } else {
            Intent intent = new Intent(controller.activity, EditSongInfoActivity.class);
            intent.putExtra("songInfo", controller.song);
            controller.activity.startActivityForResult(intent, 140);
        }
    }
}
