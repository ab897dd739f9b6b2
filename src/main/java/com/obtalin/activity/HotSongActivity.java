/*
 * Shows the hottest songs with pull-to-refresh and load-more. MVCUltraHelper ties together the
 * refresh layout, a SongInfoSource for melody._hot and a TabSongListAdapter. A DwnToViewHelper is
 * bound to the same list and adapter. releaseData undoes these steps, each guarded against null.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.mvc.MVCUltraHelper;
import com.obtalin.model.datasource.SongInfoSource;
import com.obtalin.template.LoadMoreViewWrapper;
import com.obtalin.template.LoadingViewWrapper;
import com.obtalin.util.DwnToViewHelper;
import com.obtalin.util.ViewUtil;

public class HotSongActivity extends BaseActivity {
    public MVCUltraHelper mvcHelper;
    public PtrClassicFrameLayout refreshLayout;
    public RecyclerView listView;
    public TabSongListAdapter adapter;
    public DwnToViewHelper dwnHelper;
    public int fromType;

    @Override
    public final void releaseData() {
        // Releases in order: the download helper, then the adapter, then the MVC helper.
        if (dwnHelper != null) {
            dwnHelper.unregister();
        }
        if (adapter != null) {
            adapter.release();
        }
        if (mvcHelper != null) {
            mvcHelper.destroy();
        }
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hot_song);
        if (getIntent() != null) {
            // Defaults to 0 when absent.
            fromType = getIntent().getIntExtra("key_from_type", 0);
        }
        TextView title = ((TextView) findViewById(R.id.action_title));
        title.setText(R.string.hottest_songs);
        PtrClassicFrameLayout refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.recom_pull_refresh_view);
        ViewUtil.setupRefresh(refreshLayout, true);
        this.refreshLayout = refreshLayout;

        listView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManagerEx layoutManager = new LinearLayoutManagerEx(AppApplication.getAvalibleContext());
        listView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider_line_drawable));
        listView.setLayoutManager(layoutManager);


        // The helper is given its data source and adapter right after construction.
        mvcHelper = new MVCUltraHelper<>(refreshLayout, new LoadingViewWrapper(), new LoadMoreViewWrapper());
        SongInfoSource dataSource = new SongInfoSource(com.obtalin.url.URLConst.api(), "melody._hot");
        mvcHelper.dataSource = dataSource;
        // The third argument is true only when fromType is 0, and fromType itself is passed as
        // well.
        adapter = new TabSongListAdapter(this, false, fromType == 0, fromType, false);
        adapter.playButtonListener = new PlayButtonTrackListener();
        mvcHelper.setAdapter(adapter);
        View actionBar = findViewById(R.id.action_bar);
        // Tapping the action bar runs the scroll-to-top listener, which receives this activity.
        actionBar.setOnClickListener(new HotSongScrollToTopListener(this));
        dwnHelper = new DwnToViewHelper(listView);
        dwnHelper.adapter = adapter;
        // Paired with unregister in releaseData.
        dwnHelper.register();
    }
}
