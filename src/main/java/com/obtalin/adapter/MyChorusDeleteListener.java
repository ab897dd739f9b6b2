/*
 * Handles a long press on a chorus row by showing a centred confirm dialog. Confirming queues an
 * HTTP request that asks the server to delete that song, stores the row position in the adapter's
 * mode field and closes the dialog. Cancelling only closes it.
 */
package com.obtalin.adapter;

import android.view.Gravity;
import android.view.View;

import com.obtalin.R;
import com.obtalin.activity.PublishedChorusActivity;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.SongInfo;
import com.obtalin.url.URLParam;
import com.task.HttpJsonTask;
import com.task.TaskManager;

public final class MyChorusDeleteListener implements View.OnLongClickListener {
    public final MyChorusAdapter adapter;
    public final SongInfo song;
    public final int position;

    public MyChorusDeleteListener(MyChorusAdapter adapter, SongInfo song, int position) {
        this.adapter = adapter;
        this.song = song;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        final PublishedChorusActivity activity = adapter.activity;
        final AlertDialog dialog = AlertDialog.newInstance(
                activity.getString(R.string.title_tip),
                activity.getString(R.string.delete_song),
                activity.getString(R.string.ok),
                activity.getString(R.string.cancel), true);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongDataMgr songDataMgr = SongDataMgr.getInstance();
                // Request deletion of the song on the server
                URLParam param = new URLParam();
                param.put("cmd", "song.delSong");
                param.put("song", String.valueOf(song.id));
                // The URL built by param.getUrl(true) and the id 4058 go to the task, which is
                // handed to TaskManager with SongDataMgr as its result listener.
                HttpJsonTask task = new HttpJsonTask(4058, param.getUrl(true));
                task.setListener(songDataMgr);
                TaskManager.getInstance().addTask(task);
                // Only the position is recorded here; this listener does not remove the row from
                // the list itself.
                adapter.mode = position;
                dialog.dismissAllowingStateLoss();
            }
        });

        dialog.setCancelListener(new DismissDialogClickListener(dialog));
        dialog.gravity = Gravity.CENTER;
        dialog.show(activity.getSupportFragmentManager(), "deleteSong");
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
