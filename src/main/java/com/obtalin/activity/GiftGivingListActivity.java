/*
 * Shows the gift-giving ranking for one song and lets the user send a gift. initContent reads the
 * preloaded list, the song id, the total count and the "original" value from the intent and hands
 * them to a GiftGivingListPresenter. Through the GiftGivingListContact.View methods, the presenter
 * controls the pull mode and ends refreshes. A pull up from the end requests the next page through
 * the presenter's SongDataMgr, using the presenter's own page counter and page size.
 */
package com.obtalin.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.component.pulltorefresh.PullToRefreshRecyclerView;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.controller.GiftGivingListContact;
import com.obtalin.controller.GiftGivingListPresenter;
import com.obtalin.controller.LoginController;
import com.obtalin.dialog.GiftGivingDialog;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.gson.GiftPeopleDataInfo;
import com.utils.RecyclerViewHelper;

public class GiftGivingListActivity extends BaseActivity implements GiftGivingListContact.View, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<RecyclerView> {
    public AvatarView avatarView;
    public TextView songNameView;
    public TextView contentView;
    public TextView countView;
    public int dataCount;
    public PullToRefreshRecyclerView pullRefreshList;
    public RecyclerView recyclerView;

    public GiftGivingListPresenter presenter;
    public long songId;

    @Override
    public final void initContent(Bundle bundle) {
        setContentView(R.layout.activity_gift_giving_list);
        TextView actionTitle = (TextView) findViewById(R.id.action_title);
        actionTitle.setText(R.string.gift_giving_rank);
        avatarView = (AvatarView) findViewById(R.id.img_avatar);
        songNameView = (TextView) findViewById(R.id.tv_song_name);
        contentView = (TextView) findViewById(R.id.tv_content);
        TextView giftGiving = (TextView) findViewById(R.id.tv_gift_giving);
        giftGiving.setOnClickListener(this);
        countView = (TextView) findViewById(R.id.tv_count);

        pullRefreshList = (PullToRefreshRecyclerView) findViewById(R.id.list);
        pullRefreshList.setOnRefreshListener(this);
        // Pulling is disabled by default and is switched to PULL_FROM_END only below.
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        recyclerView = pullRefreshList.getRefreshableView();
        RecyclerViewHelper.setupVerticalList(recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, true));
        GiftPeopleDataInfo.GiftPeopleDataInfo_ data = getIntent().getParcelableExtra("data");
        // A missing songId defaults to -1 and a missing data_count defaults to 0.
        songId = getIntent().getLongExtra("songId", -1);
        dataCount = getIntent().getIntExtra("data_count", 0);
        // Loading from the end is enabled only when data_count is positive and equals the size of
        // the preloaded list; a missing list counts as 0 entries.
        if(dataCount > 0) {
            int count = 0;
            if(data != null && data.list != null){
                count = data.list.size();
            }
            if(dataCount == count) {
                pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }
        String original = getIntent().getStringExtra("original");
        presenter = new GiftGivingListPresenter(this, data, songId, dataCount, original);
        // The presenter is started only after the views and the pull mode are set up.
        presenter.start();
    }

    @Override
    public final void onPullUpToRefresh() {
        if(presenter != null){
            // The page number is incremented in the presenter before the request, so the presenter
            // and the request agree on which page is being loaded.
            int page = ++presenter.page;
            SongDataMgr songDataMgr = presenter.dataMgr;
            songDataMgr.getSongGainData(page, presenter.pageSize, presenter.songId);
        }
    }

    @Override
    public final void releaseData() {
        // Guarded because the presenter exists only once initContent has run.
        if (this.presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_gift_giving) {
            Context context = view.getContext();
            // Without a network, or when the login dialog had to be shown, the click does nothing
            // more.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }
            if (LoginController.getInstance().showLoginDialogIfNeeded()) {
                return;
            }
            // The song id is passed to the dialog as a string.
            GiftGivingDialog dialog = GiftGivingDialog.newInstance(0, String.valueOf(songId), false);
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public final void onPresenterIdle() {

    }

    @Override
    public final void completeRefresh() {
        // Ends the pull-to-refresh animation when the presenter reports that a load has finished.
        pullRefreshList.onRefreshComplete();
    }

    @Override
    public final void setRefreshMode(PullToRefreshBase.Mode mode) {
        pullRefreshList.setMode(mode);
    }
}
