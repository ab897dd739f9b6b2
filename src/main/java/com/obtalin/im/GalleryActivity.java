/*
 * Sets up a gallery screen with a selected-count label, a send button whose clicks go to this
 * activity, and a vertical four-column grid. The grid is configured with a spacing decoration and
 * a fixed-size hint before any content is shown.
 */
package com.obtalin.im;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.im.precenters.AlbumContact;
import com.utils.GridDividerItemDecoration;
import com.utils.RecyclerViewHelper;

public class GalleryActivity extends BaseActivity implements AlbumContact.View, View.OnClickListener {
    /**
     * Spacing passed to the adaptive horizontal grid divider, so it is applied between the grid's
     * items.
     */
    public final int itemSpacing = 8;

    public GalleryActivity() {
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_gallery);
        TextView statisticTv = this.findViewById(R.id.tv_selected_count);
        this.findViewById(R.id.btn_send).setOnClickListener(this);
        RecyclerView contentView = this.findViewById(R.id.list);
        RecyclerViewHelper.resetItemAnimator(contentView);
        Context context = contentView.getContext();
        // Four columns, vertical, not reversed.
        GridLayoutManager gm = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        contentView.setLayoutManager(gm);
        contentView.addItemDecoration(GridDividerItemDecoration.newHorizontalAdaptive(contentView, itemSpacing));
        // Tells RecyclerView that adapter changes never alter the list's own size, so it can skip
        // re-measuring itself when items change.
        contentView.setHasFixedSize(true);
    }

    @Override
    public void onClick(View v) {
    }
}
