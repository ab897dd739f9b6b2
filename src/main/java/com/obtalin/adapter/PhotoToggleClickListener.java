/*
 * Toggles a photo's selection. Its id is added to or removed from the adapter's shared selectedIds
 * set, and the check mark is shown or hidden to match. If the adapter has an activity, its delete
 * button label is then rewritten to show how many photos are selected.
 */
package com.obtalin.adapter;

import android.view.View;
import android.widget.ImageView;

import com.obtalin.activity.PhotoActivity;
import com.obtalin.model.PhotoInfo;

import java.util.HashSet;

/**
 * 选择功能
 */
public final class PhotoToggleClickListener implements View.OnClickListener {
    public final PhotoAdapter adapter;
    public final PhotoInfo photo;
    public final ImageView checkView;

    public PhotoToggleClickListener(PhotoAdapter adapter, PhotoInfo photo, ImageView checkView) {
        this.adapter = adapter;
        this.photo = photo;
        this.checkView = checkView;
    }

    @Override
    public void onClick(View v) {
        PhotoAdapter adapter = this.adapter;
        HashSet<Integer> selectedIds = adapter.selectedIds;
        PhotoInfo photo = this.photo;

        // Membership in selectedIds, not the check view's visibility, decides which way the toggle
        // goes.
        if (selectedIds.contains(photo.id)) {
            selectedIds.remove(photo.id);
            checkView.setVisibility(View.GONE);
        } else {
            selectedIds.add(photo.id);
            checkView.setVisibility(View.VISIBLE);
        }

        PhotoActivity activity = adapter.activity;
        if (activity != null) {
            int size = selectedIds.size();
            // With 3 ids selected the label becomes deleteText followed by "(3)"; when none remain
            // it falls back to plain deleteText.
            if (size > 0) {
                StringBuffer sb = new StringBuffer(activity.deleteText);
                sb.append('(').append(size).append(')');
                activity.deleteButton.setText(sb.toString());
            } else {
                activity.deleteButton.setText(activity.deleteText);
            }
        }
    }
}
