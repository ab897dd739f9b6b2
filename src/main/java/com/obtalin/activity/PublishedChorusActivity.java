/*
 * Shows a pull-to-refresh list of chorus entries for one user. initContent builds the search
 * header, the count label, the refresh layout and the RecyclerView. It then sets a
 * PublishedChorusSource as the MVCUltraHelper's data source and a MyChorusAdapter as its adapter,
 * and search simply re-runs a refresh through that helper. The adapter is registered on EventBus
 * in initContent and unregistered in releaseData, which also detaches the source's result listener
 * and destroys the helper.
 */
package com.obtalin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.MyChorusAdapter;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.mvc.MVCUltraHelper;
import com.obtalin.controller.BaseSearchHeaderController;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.template.LoadMoreViewWrapper;
import com.obtalin.util.ISearchable;
import com.obtalin.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 合唱
 */
public class PublishedChorusActivity extends BaseActivity implements ISearchable {

    public PtrClassicFrameLayout refreshLayout;

    public MVCUltraHelper mvcHelper;

    public PublishedChorusSource chorusSource;
    public MyChorusAdapter chorusAdapter;

    public TextView chorusNumTv;

    public BaseSearchHeaderController searchHeader;

    @Override
    public final void search(int searchIndex, String type) {
        // mvcHelper is only assigned in initContent, so a search that arrives before then does
        // nothing.
        if (mvcHelper != null) {
            mvcHelper.refresh(false);
        }
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_chorus);

        View boxSearch = findViewById(R.id.box_search);
        searchHeader = new BaseSearchHeaderController(boxSearch, 0, this);

        chorusNumTv = findViewById(R.id.chorus_num_sing_tv);
        // Both format arguments start at 0 as the initial count text.
        chorusNumTv.setText(getString(R.string.chorus_num_sing, 0, 0));

        refreshLayout = findViewById(R.id.recom_pull_refresh_view);
        ViewUtil.setupPtrLayout(refreshLayout, true);

        RecyclerView recyclerView = findViewById(R.id.list);
        Context appContext = getApplicationContext();
        LinearLayoutManagerEx layoutManager = new LinearLayoutManagerEx(appContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider_line_drawable));

        PublishedChorusEmptyView emptyView = new PublishedChorusEmptyView(this);
        mvcHelper = new MVCUltraHelper<>(refreshLayout, emptyView, new LoadMoreViewWrapper());

        final Intent intent = getIntent();
        // The uid extra defaults to -1, and any value of 0 or less means no user was given. The
        // page then falls back to the signed-in user's uid and the "my chorus" title.
        int requestUid = intent.getIntExtra("uid", -1);
        TextView titleTv = (TextView) findViewById(R.id.action_title);
        if (requestUid <= 0) {
            requestUid = UserInfoManager.getInstance().myUid;
            titleTv.setText(R.string.my_chorus);
        } else {
            // The sex extra defaults to 1, which picks the "his" title; any other value picks the
            // "her" title.
            int sex = intent.getIntExtra("sex", 1);
            int titleId = sex == 1 ? R.string.his_chorus : R.string.her_chorus;
            titleTv.setText(titleId);
        }

        // This is true whenever the resolved uid equals the signed-in user's uid, including the
        // fallback case above.
        boolean foreign = requestUid == UserInfoManager.getInstance().myUid;
        // The source and its count listener are both built with this activity.
        chorusSource = new PublishedChorusSource(this, requestUid, foreign);
        chorusSource.resultListener = new PublishedChorusCountListener(this);
        mvcHelper.dataSource = chorusSource;

        chorusAdapter = new MyChorusAdapter(this);
        chorusAdapter.activity = this;
        chorusAdapter.chorusList = new ArrayList<>();
        chorusAdapter.inflater = LayoutInflater.from(this);
        chorusAdapter.countSuffix = getResources().getString(R.string.sing_song_num);
        chorusAdapter.clickable = true;
        // The adapter receives EventBus events from here until releaseData unregisters it.
        EventBus.getDefault().register(chorusAdapter);
        chorusAdapter.ultraHelper = mvcHelper;
        mvcHelper.setAdapter(chorusAdapter);
    }

    @Override
    public final void releaseData() {
        if (chorusSource != null) {
            // Drops the source's reference to the count listener, which was built around this
            // activity.
            chorusSource.resultListener = null;
        }
        if (mvcHelper != null) {
            mvcHelper.destroy();
        }

        if (chorusAdapter != null) {
            EventBus.getDefault().unregister(chorusAdapter);
        }
    }
}
