/*
 * Handles the bottom-options pick for one photo: the move-to-top option moves the photo to the
 * front of the adapter's list and sends a user.setPhotoWallTop request with its id.
 */
package com.obtalin.activity;

import com.obtalin.R;
import com.obtalin.adapter.PhotoAdapter;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.PhotoInfo;

public final class PhotoTopOptionsListener implements BottomOptionsDialog.OnOptionsClickListener {
    public final PhotoActivity activity;
    public final PhotoInfo photo;

    public PhotoTopOptionsListener(PhotoActivity activity, PhotoInfo photo) {
        this.activity = activity;
        this.photo = photo;
    }

    @Override
    public void onOptionClick(int index, int id, String name) {
        // Any other option id is ignored.
        if (id == R.string.photo_move_to_top) {
            PhotoAdapter adapter = this.activity.adapter;
            int oldPos = adapter.indexOfPhoto(photo.id);
            // For example, a photo at index 3 is removed and reinserted at 0, and the adapter
            // animates a move from 3 to 0 while the items that were at 0 to 2 shift down by one.
            if (oldPos > 0) {//第一个不处理
                adapter.dataList.remove(oldPos);
                adapter.dataList.add(0, photo);
                adapter.notifyItemMoved(oldPos, 0);
            }
            // The request uses the same test, so an index of 0 or below sends nothing.
            if (oldPos > 0) {
                SongDataMgr.getInstance().sendRequest(null, "user.setPhotoWallTop",
                        new String[]{"cmd", "user.setPhotoWallTop", "id", String.valueOf(photo.id)});
            }
        }
    }
}
