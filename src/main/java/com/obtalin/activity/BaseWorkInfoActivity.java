/*
 * Loads a user's works page by page through SongDataMgr's "song._getUserSongList" request into a
 * ProductionAdapter. initContent builds per-user cache keys and finishes when the uid is not
 * positive; otherwise it runs initParams and initViews. initViews wires the pull handlers and
 * registers as data listener. It then either replays a cached first page, for UserInfoActivity
 * only, or loads page 0. onSuccess reads page and cmd from the request tag, reshapes a
 * UserInfoActivity first page into sectioned rows, sets or appends items, advances page and caches
 * a fresh first page. EventBus events on the main thread trigger more loads and update the
 * has-more flag.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.adapter.ProductionAdapter;
import com.obtalin.component.pulltorefresh.IPullToRefresh;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.event.EventData;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.EventListItem;
import com.obtalin.model.WorkInfo;
import com.obtalin.util.EventNotify;
import com.obtalin.util.StrCacheManager;
import com.obtalin.util.TipHelper;
import com.utils.DataCacheContact;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseWorkInfoActivity extends BaseActivity implements SongDataMgr.DataListener, View.OnLongClickListener {
    /**
     * Used for the optional delayed first load; the cache replay path creates its own handler.
     */
    public final Handler handler = new Handler();
    public IPullToRefresh pullToRefresh;
    public RecyclerView recyclerView;
    public ProductionAdapter adapter;
    public TextView titleView;
    /**
     * Next page to request on pull-up. It becomes 1 after page 0 and is incremented after each
     * later page.
     */
    public int page;
    public SongDataMgr dataManager;
    /**
     * Set when an event asks for more data; the next has-more event clears it and forwards its
     * flag.
     */
    public boolean refreshPending;
    public String dataCacheKey;
    public String tagCacheKey;
    public String haveDataCacheKey;
    /**
     * True only while cached data is replayed. loadData resets it, so only a fresh first page is
     * written back to the cache.
     */
    public boolean fromCache;

    /**
     * Builds one WorkInfo per array index, in order; the array must not be null.
     */
    public static ArrayList<WorkInfo> parseWorkInfos(JSONArray array) {
        ArrayList<WorkInfo> songList = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject songObj = array.optJSONObject(i);
            WorkInfo workInfo = new WorkInfo();
            workInfo.toObject(songObj);
            songList.add(workInfo);
        }
        return songList;
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText(getTitleText());
        pullToRefresh = (IPullToRefresh) findViewById(R.id.pull_to_refresh_layout);
        setupListView();
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh() {
                loadData(0);
            }

            @Override
            public void onPullUpToRefresh() {
                // Pulling up with an empty list only ends the gesture, because there is nothing
                // loaded to continue from.
                int count = adapter.getItemCount();
                if (count == 0) {
                    pullToRefresh.onRefreshComplete();
                    return;
                }
                loadData(page);
            }
        });
        adapter = new ProductionAdapter(this, recyclerView, getListType(), getUid(), showsHeader(), "BaseWorkInfoActivity_" + getListType());
        recyclerView.setAdapter(adapter);
        adapter.longClickListener = this;
        // Registered before any load, so both the cache replay and the first request reach
        // onSuccess.
        registerDataFilter();
        String tag = null;
        if (tagCacheKey != null) {
            StrCacheManager manager = StrCacheManager.getInstance(this);
            tag = manager.getString(tagCacheKey);
        }
        // Show the cached first page of the user's works before requesting fresh data
        if (tag != null && tag.length() != 0 && this instanceof UserInfoActivity) {
            fromCache = true;
            final String tagValue = tag;
            String data = null;
            if (dataCacheKey != null) {
                StrCacheManager manager = StrCacheManager.getInstance(this);
                data = manager.getString(dataCacheKey);
            }
            // An empty cached body returns here, before any runnable or loadData(0) is scheduled.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            final String dataValue = data;
            final Handler handler = new Handler();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    String tmode = null;
                    if (haveDataCacheKey != null) {
                        StrCacheManager manager = StrCacheManager.getInstance(BaseWorkInfoActivity.this);
                        tmode = manager.getString(haveDataCacheKey);
                    }
                    // Restores the pull mode saved with the cache. An empty value falls back to
                    // BOTH, and DISABLED goes to onNoMoreData instead of setMode.
                    PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.valueOf(TextUtils.isEmpty(tmode) ? "BOTH" : tmode);
                    if (mode == PullToRefreshBase.Mode.DISABLED) {
                        onNoMoreData();
                    } else {
                        pullToRefresh.setMode(mode);
                    }
                    // The tag is the request's key-value string; a missing or non-numeric page
                    // stays 0.
                    HashMap<String, String> params = SongDataMgr.parseKeyValues(tagValue);
                    if (params != null) {
                        int pageIndex = 0;
                        try {
                            pageIndex = Integer.parseInt(params.get("page"));
                        } catch (Exception ex) {

                        }
                        String cmd = params.get("cmd");
                        page = pageIndex;
                        int type = getRequestType();
                        boolean eventData = false;
                        // With the default request type 2 and this command, the raw string goes to
                        // onSuccess, which parses it there. In every other case the body is parsed
                        // here and only songList is passed on.
                        if (type == 2 && !TextUtils.isEmpty(cmd) && cmd.equals("song._getUserSongList")) {
                            eventData = true;
                        }
                        if (eventData) {
                            onSuccess(dataValue, tagValue);
                        } else {
                            Response response = new Response(dataValue);
                            if (!response.isSuccess()) {
                                return;
                            }
                            JSONObject json = response.json;
                            JSONArray array = json.optJSONArray("songList");
                            ArrayList<WorkInfo> infos = parseWorkInfos(array);
                            onSuccess(infos, tagValue);
                        }

                    }

                }
            };
            // Both runnables are posted with the same 50 ms delay on one handler, so the replay
            // runs before the fresh page 0 request.
            handler.postDelayed(run, 50);
            handler.postDelayed(() -> loadData(0), 50);
            return;
        }
        // Subclasses can delay the first load by 400 ms by overriding shouldDelayInit.
        if (shouldDelayInit()) {
            Runnable run = () -> loadData(0);
            handler.postDelayed(run, 400);
        } else {
            loadData(0);
        }
    }

    public boolean shouldMergeData() {
        return false;
    }

    public void loadData(int pageIndex) {
        fromCache = false;
        // A request is sent only when a token exists; the current item count is sent along with
        // the page.
        if (AppData.instance.tokenInfo != null) {
            dataManager.getUserSongList("", getUid(), pageIndex, adapter.getItemCount(), getRequestType());
        }
    }

    public boolean shouldDelayInit() {
        return false;
    }

    public void registerDataFilter() {
        DataFilter filter = new DataFilter("song._getUserSongList");
        dataManager.registerListener(this, filter);
    }

    public void unregisterDataListener() {
        if (dataManager != null) {
            dataManager.unregisterListener(this);
        }
    }

    public int getRequestType() {
        return 2;
    }


    public abstract void initParams();

    public abstract int getListType();

    public abstract int getUid();

    public abstract String getTitleText();

    public abstract String getCacheSuffix();

    @Override
    public void initContent(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // All three keys combine uid and suffix, so each user and list variant has its own cached
        // body, tag and pull mode. They are built before the uid check.
        dataCacheKey = "song._getUserSongList_" + getUid() + "_" + getCacheSuffix();
        tagCacheKey = "song._getUserSongList_Tag_" + getUid() + "_" + getCacheSuffix();
        haveDataCacheKey = "song._getUserSongList_Have_Data_" + getUid() + "_" + getCacheSuffix();
        dataManager = SongDataMgr.getInstance();
        if (getUid() <= 0) {
            finish();
            return;
        }
        initParams();
        initViews();
    }

    @Override
    public void releaseData() {
        EventBus.getDefault().unregister(this);
        // Removes the adapter's own data observer only when the adapter reports that it is
        // observing.
        if (adapter != null && adapter.observeData) {
            adapter.unregisterAdapterDataObserver(adapter.dataObserver);
        }
        unregisterDataListener();
    }

    public abstract void setupListView();

    public void onEventMainThread(EventData ed) {
        switch (ed.type) {
            case 2065:
            case 2076:
                // With an empty list there is nothing to extend, so the refresh indicator is only
                // closed. Otherwise the current page is requested and refreshPending marks the
                // reply.
                if (adapter.getItemCount() == 0) {
                    pullToRefresh.onRefreshComplete();
                } else {
                    refreshPending = true;
                    loadData(page);
                }
                break;
            case 2066:
            case 2075:
                if (ed.data == null) {
                    break;
                }
                EventListItem item = (EventListItem) ed.data;
                // Only a reply to a load started by event 2065 or 2076 is forwarded, as a boolean
                // event with key 1.
                if (refreshPending) {
                    adapter.hasMoreData = item.hasMore;
                    EventNotify.postBoolEvent(1, item.hasMore);
                } else {
                    adapter.hasMoreData = item.hasMore;
                }
                refreshPending = false;
                break;
        }
    }

    @Override
    public void onError(String tag, ResponseError error) {
        LogUtils.logPrint("BaseWorkInfoActivity", "Error : " + error.message + "   " + error.code);
        pullToRefresh.onRefreshComplete();
        TipHelper.showText(error.message, Toast.LENGTH_LONG);
    }

    public boolean supportsLoadMore() {
        return false;
    }

    public boolean showsHeader() {
        return false;
    }

    public List<WorkInfo> getExtraData() {
        return null;
    }

    @Override
    public final void onSuccess(Object result, String tag) {
        // A tag that cannot be parsed drops the result; a bad page value stays 0.
        HashMap<String, String> params = SongDataMgr.parseKeyValues(tag);
        if (params == null) {
            return;
        }
        int pageIndex = 0;
        try {
            pageIndex = Integer.parseInt(params.get("page"));
        } catch (Exception ex) {

        }
        String cmd = params.get("cmd");
        Object data = result;
        // Only UserInfoActivity reshapes the response. For other subclasses the result is used as
        // delivered.
        if (getRequestType() == 2 && cmd.equals("song._getUserSongList") && this instanceof UserInfoActivity) {
            UserInfoActivity activity = (UserInfoActivity) this;
            Response response = Response.of(result);
            // data stays null when the response fails, so the method returns at the null check
            // below once the uid check passes.
            data = null;
            if (response.isSuccess()) {
                JSONObject json = response.json;
                JSONArray jsonArray = json.optJSONArray("songList");
                JSONArray audioArray = json.optJSONArray("shortAudioList");
                List<WorkInfo> audioList = null;
                if (audioArray != null && audioArray.length() > 0) {
                    audioList = parseWorkInfos(audioArray);
                }
                JSONArray videoArray = json.optJSONArray("shortVideoList");
                List<WorkInfo> videoList = null;
                if (videoArray != null && videoArray.length() > 0) {
                    videoList = parseWorkInfos(videoArray);
                    data = videoList;
                }
                int count = json.optInt("count");
                int audioNum = json.optInt("shortAudioNum");
                int videoNum = json.optInt("shortVideoNum");
                // Page 0 gets the sectioned layout, while later pages append plain works.
                boolean reload = pageIndex == 0;
                ArrayList<WorkInfo> infos = parseWorkInfos(jsonArray);
                if (reload) {
                    // First page: short videos, short audios and works, each under a section header
                    final ArrayList<WorkInfo> workInfos = new ArrayList<>();
                    // Each short list shows at most three items, led by a header row of type 1
                    // whose filePath holds the label. For example, 5 videos, 2 audios and 10 works
                    // give 1+3+1+2+1+10 = 18 rows.
                    int count1 = videoList == null ? 0 : Math.min(videoList.size(), 3);
                    if (count1 > 0) {
                        WorkInfo input = new WorkInfo();
                        input.type = 1;
                        input.filePath = videoNum + "短視頻 >";
                        workInfos.add(input);
                        for (int i = 0; i < count1; ++i) {
                            input = videoList.get(i);
                            workInfos.add(input);
                        }
                    }
                    int count2 = audioList == null ? 0 : Math.min(audioList.size(), 3);
                    if (count2 > 0) {
                        WorkInfo input = new WorkInfo();
                        input.type = 1;
                        input.filePath = audioNum + "音樂片段 >";
                        workInfos.add(input);
                        for (int i = 0; i < count2; ++i) {
                            input = audioList.get(i);
                            workInfos.add(input);
                        }
                    }
                    if (infos.size() > 0) {
                        WorkInfo input = new WorkInfo();
                        input.type = 1;
                        input.filePath = "我的作品";
                        workInfos.add(input);
                        workInfos.addAll(infos);
                    }
                    // The span lookup gets the same row list so it can size the header rows; the
                    // layout manager must be a GridLayoutManager.
                    GridLayoutManager manager = (GridLayoutManager) activity.recyclerView.getLayoutManager();
                    UserInfoActivity.WorkSpanSizeLookup workSpanSizeLookup = new UserInfoActivity.WorkSpanSizeLookup();
                    workSpanSizeLookup.workInfos = workInfos;
                    manager.setSpanSizeLookup(workSpanSizeLookup);
                    data = workInfos;
                } else {
                    data = infos;
                }

            }
        }
        if (data instanceof JSONObject) {
            onDataLoaded(data, cmd, pageIndex);
            return;
        }
        // Results for a different uid are ignored, as are results whose uid is not numeric.
        if (cmd.equals("song._getUserSongList")) {
            String uidStr = params.get("uid");
            try {
                int uid = Integer.parseInt(uidStr);
                if (uid != getUid()) {
                    return;
                }
            } catch (Exception ex) {
                return;
            }
        }
        List<WorkInfo> list = (List<WorkInfo>) data;
        if (list == null) {
            return;
        }
        // Later pages are appended and page grows by one. For example, page 0 sets page to 1, and
        // a pull-up then loads page 1 and sets page to 2.
        if (pageIndex > 0) {
            adapter.addItems(list);
            page++;
        } else {
            // When merging, the items are first replaced by getExtraData (or the works list is
            // cleared if there is none). The fetched list is then appended, or set if the adapter
            // is empty.
            if (shouldMergeData()) {
                List<WorkInfo> extraData = getExtraData();
                if (extraData != null && extraData.size() != 0) {
                    adapter.setItems(extraData);
                } else if (adapter.works != null) {
                    adapter.works.clear();
                }
                if (adapter.getItemCount() == 0) {
                    adapter.setItems(list);
                } else {
                    adapter.addItems(list);
                }
            } else {
                adapter.setItems(list);
            }
            page = 1;
        }
        boolean hasMore = true;
        // Fewer than 15 rows counts as the last page; on the sectioned first page, header rows are
        // included in that count. Otherwise, a first page without load-more support switches to
        // pull-from-end only.
        if (list.size() < 15) {
            hasMore = false;
            onNoMoreData();
        } else if (page == 1 && !supportsLoadMore()) {
            pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        pullToRefresh.onRefreshComplete();
        // Posts event type 2066, which onEventMainThread also handles.
        EventNotify.postListEvent(2066, list, hasMore);
        // Only a fresh page 0 of UserInfoActivity is cached: the raw result string, the tag and
        // the pull mode name, which initViews reads back.
        if (!fromCache && this instanceof UserInfoActivity && pageIndex == 0) {
            DataCacheContact.save(this, dataCacheKey, result.toString());
            DataCacheContact.save(this, tagCacheKey, tag);
            DataCacheContact.save(this, haveDataCacheKey, pullToRefresh.getMode().name());
        }
        onDataLoaded(list, cmd, pageIndex);
    }

    public abstract void onDataLoaded(Object result, String cmd, int pageIndex);

    public abstract void onNoMoreData();

    @Override
    public final boolean onLongClick(View v) {
        return false;
    }

}
