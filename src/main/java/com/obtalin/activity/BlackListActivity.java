/*
 * Shows a black list in a recycler view and lets a presenter fill it. initContent picks the room
 * or user presenter from the "ROOM_ID" extra, wires it to the adapter, the shared data manager and
 * a response listener, then starts it. The presenter calls back into showLoading, showContent,
 * showEmpty and showError, which keep exactly one of the four views visible. Row clicks reach the
 * presenter through the adapter's clickListener, a tap on the error view starts the load again,
 * and releaseData destroys the presenter.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.http.volley.DataFilter;
import com.obtalin.R;
import com.obtalin.adapter.BlackListAdapter;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.controller.BlackListContact;
import com.obtalin.controller.BlackListPresenter;
import com.obtalin.controller.RoomBlackListPresenter;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.DataResponseListener;

/**
 * The user's black list, or a room's when started with "ROOM_ID"; each row adds or removes the user.
 */
public class BlackListActivity extends BaseActivity {
    public RecyclerView listView;
    public View loadingView;
    public View emptyView;
    public View errorView;
    /**
     * Either presenter, assigned before start is called, so the error view's click and releaseData
     * always find it set.
     */
    public BlackListContact.Presenter presenter;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_black_list);
        findViewById(R.id.action_back).setOnClickListener(v -> finish());
        listView = (RecyclerView) findViewById(R.id.list);
        loadingView = findViewById(R.id.loading_layout);
        emptyView = findViewById(R.id.empty_layout);
        errorView = findViewById(R.id.error_layout);
        errorView.setOnClickListener(v -> presenter.start());
        listView.setLayoutManager(new LinearLayoutManagerEx(this));
        BlackListAdapter adapter = new BlackListAdapter(this);
        listView.setAdapter(adapter);
        SongDataMgr dataMgr = SongDataMgr.getInstance();
        // A missing or non-positive extra (default 0) means the user's own list; e.g. ROOM_ID 57
        // selects the room presenter with roomId 57.
        int roomId = getIntent().getIntExtra("ROOM_ID", 0);
        if (roomId > 0) {
            RoomBlackListPresenter p = new RoomBlackListPresenter();
            p.activity = this;
            p.adapter = adapter;
            p.roomId = roomId;
            p.dataManager = dataMgr;
            p.listener = new DataResponseListener(p);
            // Only responses for these three request names are passed to this presenter's
            // listener.
            DataFilter filter = new DataFilter("roomblacklist.roomBlacklist");
            filter.add("roomblacklist.delFromBlacklist");
            filter.add("roomblacklist.addInBlacklist");
            dataMgr.registerListener(p.listener, filter);
            adapter.clickListener = p;
            presenter = p;
        } else {
            BlackListPresenter p = new BlackListPresenter();
            p.activity = this;
            p.adapter = adapter;
            p.dataMgr = dataMgr;
            p.listener = new DataResponseListener(p);
            // Same wiring as the room case, with the user list's three request names.
            DataFilter filter = new DataFilter("blacklist.UserBlackList");
            filter.add("blacklist.pushUserOut");
            filter.add("blacklist.putUserIn");
            dataMgr.registerListener(p.listener, filter);
            adapter.clickListener = p;
            presenter = p;
        }
        presenter.start();
    }

    @Override
    public void releaseData() {
        super.releaseData();
        presenter.destroy();
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(listView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    /**
     * Each call hides the other three, so two states are never shown at once; the comparison is by
     * reference because only these four views are ever passed.
     */
    private void show(View shown) {
        for (View v : new View[]{listView, loadingView, emptyView, errorView}) {
            v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
        }
    }
}
