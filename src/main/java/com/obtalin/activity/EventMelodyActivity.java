/*
 * Shows a pull-to-refresh list of the hottest songs. MVCUltraHelper joins the refresh layout, the
 * loading and load-more wrappers, an EventInfoSource for "melody._hot" and a TabSongListAdapter
 * that has a header view. A DwnToViewHelper is attached to the same RecyclerView and adapter.
 * releaseData unregisters the helper, releases the adapter and destroys the MVC helper.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.obtalin.model.datasource.EventInfoSource;
import com.obtalin.template.LoadMoreViewWrapper;
import com.obtalin.template.LoadingViewWrapper;
import com.obtalin.util.DwnToViewHelper;
import com.obtalin.util.ViewUtil;

public class EventMelodyActivity extends BaseActivity {

    public PtrClassicFrameLayout refreshLayout;
    public RecyclerView recyclerView;
    public TabSongListAdapter adapter;
    public DwnToViewHelper dataViewHelper;

    public MVCUltraHelper mvcHelper;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        // Uses the activity_nearby layout, which supplies the refresh view, the list and the
        // title.
        setContentView(R.layout.activity_nearby);
        TextView titleTv = (TextView) findViewById(R.id.action_title);
        titleTv.setText(R.string.hottest_songs);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.recom_pull_refresh_view);
        ViewUtil.setupRefresh(refreshLayout, true);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManagerEx layoutManager = new LinearLayoutManagerEx(AppApplication.getAvalibleContext());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider_line_drawable));
        recyclerView.setLayoutManager(layoutManager);

        // The helper drives loading. It takes the data source and adapter assigned to it just
        // below.
        mvcHelper = new MVCUltraHelper(refreshLayout, new LoadingViewWrapper(), new LoadMoreViewWrapper());
        EventInfoSource dataSource = new EventInfoSource("melody._hot", true);
        mvcHelper.dataSource = dataSource;
        adapter = new TabSongListAdapter(this);
        mvcHelper.setAdapter(adapter);

        // Inflated with no parent and handed to the adapter as its header.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_event_melody, null);
        adapter.headerView = headerView;

        dataViewHelper = new DwnToViewHelper(recyclerView);
        dataViewHelper.adapter = adapter;
        // Paired with unregister in releaseData.
        dataViewHelper.register();
    }

    @Override
    public final void releaseData() {
        // Each object is checked for null, so release still works if initContent did not create
        // it.
        if (dataViewHelper != null) {
            dataViewHelper.unregister();
        }
        if (adapter != null) {
            adapter.release();
        }
        if (mvcHelper != null) {
            mvcHelper.destroy();
        }
    }
}
