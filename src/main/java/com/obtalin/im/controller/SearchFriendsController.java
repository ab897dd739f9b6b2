/*
 * Runs the add-friend user search screen. The constructor binds the title bar, pull-to-refresh
 * list, search box and optional invite layouts, and registers with SongDataMgr under 4042 and with
 * EventBus. performSearch queues a paged HTTP task for 20 users at currentPage. onSearchResult
 * fills a SearchUserAdapter, replacing or appending, and turns load-more off once a page has fewer
 * than 20 entries. The invite layouts share a link through DShare, and a focus event marks the
 * matching listed user as a fan.
 */
package com.obtalin.im.controller;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.alravex.share.DShare;
import app.alravex.share.OnShareListener;
import app.alravex.share.internal.WhereShare;

import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.adapter.SearchUserAdapter;
import com.obtalin.component.pulltorefresh.IPullToRefresh;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.controller.BaseSearchController;
import com.obtalin.controller.BaseSearchTextWatcher;
import com.obtalin.controller.SearchEditorActionListener;
import com.obtalin.controller.SearchRefreshListener;
import com.obtalin.event.ClientEvent;
import com.obtalin.im.model.InviteInfo;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.task.PageHttpJsonTask;
import com.obtalin.url.URLParam;
import com.obtalin.util.TipHelper;
import com.task.TaskManager;

import de.greenrobot.event.EventBus;

import java.util.List;

import ui.NoOpItemClickListener;

public class SearchFriendsController extends BaseSearchController implements OnShareListener {
    /**
     * Handed to the adapter only when onSearchResult first creates it; assigning it later does not
     * reach an existing adapter.
     */
    public SearchUserAdapter.ButtonBinder buttonBinder;
    /**
     * Shown when a search starts and hidden when it finishes.
     */
    public final View addFriendLayout;
    public SearchUserAdapter userAdapter;

    public SearchFriendsController(BaseActivity activity) {
        super();
        // onEventMainThread acts only when loadStatus is 2, so events are ignored while it stays
        // 0.
        loadStatus = 0;
        titleView = (TextView) activity.findViewById(R.id.action_title);
        rightView = (TextView) activity.findViewById(R.id.action_right);
        loadingView = activity.findViewById(R.id.search_loading);
        pullToRefresh = (IPullToRefresh) activity.findViewById(R.id.pull_to_refresh);
        pullToRefresh.setOnRefreshListener(new SearchRefreshListener(this));
        pullToRefresh.setScrollingWhileRefreshingEnabled(true);
        resultListView = (ListView) activity.findViewById(R.id.search_results_lv);
        searchEditText = (EditText) activity.findViewById(R.id.search_et);
        emptyView = activity.findViewById(R.id.search_empty);
        titleView.setText(R.string.add_focus_person);
        rightView.setVisibility(View.GONE);
        deleteAllView = activity.findViewById(R.id.search_del_all);
        deleteAllView.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchEditText.addTextChangedListener(new BaseSearchTextWatcher(this));
        addFriendLayout = activity.findViewById(R.id.im_add_fri_layout);
        View layout = activity.findViewById(R.id.im_add_wechat_friends);
        // Each invite layout gets this click listener only if the activity's layout contains it.
        if (layout != null) {
            layout.setOnClickListener(this);
        }
        layout = activity.findViewById(R.id.im_add_line_friends);
        if (layout != null) {
            layout.setOnClickListener(this);
        }

        resultListView.setOnItemClickListener(new NoOpItemClickListener());

        // The activity supplies the context for the adapter built in onSearchResult and for
        // shareInvite.
        this.activity = activity;
        // This is the same 4042 id stored as businessId and passed to each PageHttpJsonTask in
        // performSearch.
        SongDataMgr.getInstance().addListener(this, 4042);
        businessId = 4042;
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onSearchResult(int taskError, List dataList) {
        if (userAdapter == null) {
            BaseActivity context = activity;
            SearchUserAdapter adapter = new SearchUserAdapter(0);
            adapter.context = context;
            adapter.inviteInfos = dataList;
            adapter.inflater = LayoutInflater.from(context);
            adapter.resources = context.getResources();
            userAdapter = adapter;
            adapter.buttonBinder = buttonBinder;
            if (keywords != null) {
                adapter.keyword = keywords.toLowerCase();
            }
            resultListView.setAdapter(userAdapter);
            currentPage = 1;
        } else {
            // When taskError is 0 the list is replaced and paging restarts at 1; otherwise the
            // page is appended and currentPage advances.
            if (taskError == 0) {
                if (this.keywords != null) {
                    userAdapter.keyword = this.keywords.toLowerCase();
                }
                if (userAdapter.inviteInfos == null) {
                    userAdapter.inviteInfos = dataList;
                } else {
                    // The list is cleared and refilled in place, so the adapter keeps the same
                    // list object.
                    userAdapter.inviteInfos.clear();
                    if (dataList != null) {
                        userAdapter.inviteInfos.addAll(dataList);
                        userAdapter.notifyDataSetChanged();
                    }
                }
                currentPage = 1;
            } else {
                currentPage++;
                if (dataList != null) {
                    userAdapter.inviteInfos.addAll(dataList);
                    userAdapter.notifyDataSetChanged();
                }
            }
        }
        // With page size 20, a full page of 20 enables pulling from the end for more, while 7
        // results disable pulling, since no further page is expected.
        if (dataList.size() < 20) {
            pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    /**
     * Base handling runs first, then the invite layout appears during the search and is hidden
     * again in onSearchFinished.
     */
    @Override
    public final void onSearchStarted() {
        super.onSearchStarted();
        addFriendLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onSearchFinished(int taskError, List inviteInfos) {
        super.onSearchFinished(taskError, inviteInfos);
        addFriendLayout.setVisibility(View.GONE);
    }

    @Override
    public final void performSearch(String keywords) {
        final SongDataMgr songDataMgr = SongDataMgr.getInstance();
        final int page = currentPage;
        URLParam param = new URLParam("user.searchUser");
        param.putString("page", String.valueOf(page));
        param.putString("qty", String.valueOf(20));
        param.putString("string", keywords);
        String url = param.buildEncodedQuery(true);
        PageHttpJsonTask task = new PageHttpJsonTask(4042, url, page);
        task.songDataMgr = songDataMgr;
        TaskManager.getInstance().addTask(task);
    }

    @Override
    public final void onShareFailed(int where, String tip) {

    }

    @Override
    public final void onShareSuccess(int where, String tip) {

    }

    @Override
    public final void onShareCanceled(int where, String tip) {

    }

    /**
     * If the share target is unavailable, only an app_not_installed tip is shown. Otherwise every
     * DShare field is set, including a link carrying the uid from AppData's token info, with this
     * controller as listener, before startShare is called.
     */
    public final void shareInvite(int where) {
        Context context = this.activity;
        if (WhereShare.isShareTargetAvailable(where)) {
            DShare share = DShare.getInstance();
            share.whereShare = where;
            share.shareType = 2;
            share.linkToShare = "https://invite.example?share_uid=" + AppData.instance.tokenInfo.uid;
            share.title = context.getString(R.string.invite_friend_title);
            share.description = context.getString(R.string.invite_friend_description);
            share.listener = this;
            share.startShare();
        } else {
            TipHelper.showStringRes(R.string.app_not_installed, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final void onClick(View v) {
        // The base class handles its own views, such as the delete-all button, before the invite
        // layouts are checked.
        super.onClick(v);
        int int_id = v.getId();
        if (int_id == R.id.im_add_wechat_friends) {
            shareInvite(2);
        } else if (int_id == R.id.im_add_line_friends) {
            shareInvite(4);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ClientEvent event) {
        if (event.type == 1039 && loadStatus == 2) {
            if (userAdapter != null) {
                ContentValues values = (ContentValues) event.data;
                if (values.getAsBoolean("focus")) {
                    int uid = values.getAsInteger("uid").intValue();
                    for (InviteInfo info : userAdapter.inviteInfos) {
                        if (info.uid == uid) {
                            info.isFan = true;
                            userAdapter.notifyDataSetInvalidated();
                            TipHelper.showStringRes(R.string.focus_success, Toast.LENGTH_SHORT);
                            break;
                        }
                    }
                }
            }
        }
    }
}
