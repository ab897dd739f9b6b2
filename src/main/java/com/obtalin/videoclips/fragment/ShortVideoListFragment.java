/*
 * Shows short videos in a two-column grid, with a header strip of newest clips and a paged "hot"
 * list below it. requestHotClips sends the current page with a size of 20. onSuccess and onError
 * filter replies by command and pass them to handleResponse, which fills the header from "newList"
 * and the adapter from "hotList", caches page-0 bodies and sets hasMore. The page field is shared:
 * pull-to-refresh resets it to 0, load-more increments it, and a failed load-more rolls it back.
 * onViewCreated creates the listeners, layout rules and header, then replays any cached page-0
 * reply through handleResponse.
 */
package com.obtalin.videoclips.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.dplayer.DPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.http.Response;
import com.obtalin.R;
import com.obtalin.activity.ShortVideoActivity;
import com.obtalin.activity.WorkActivity;
import com.obtalin.component.LoadMoreView;
import com.obtalin.component.LoadingLayout;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.PtrFrameLayout;
import com.obtalin.component.ultraptr.PtrHandler;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.family.net.utils.BaseDao;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.RcParamParser;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SongSummary;
import com.obtalin.util.NetWorkUtil;
import com.obtalin.util.PermissionUtils;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.StrCacheManager;
import com.obtalin.util.Util;
import com.obtalin.util.ViewUtil;
import com.obtalin.videoclips.activity.VideoClipsListActivity;
import com.obtalin.videoclips.adapter.ShortVideoListAdapter;
import com.obtalin.videoclips.dao.ShortMediaDao;
import com.obtalin.videoclips.model.VideoClipsInfo;
import com.obtalin.videoclips.utils.VideoClipsCell;
import com.utils.FinityItemLayout;
import com.utils.GridSpacingItemDecoration;
import com.utils.OnRecyclerViewScrollListener;
import com.utils.RecyclerViewHelper;

import java.util.ArrayList;


import org.json.JSONArray;
import org.json.JSONObject;

public class ShortVideoListFragment extends BaseFragment implements View.OnClickListener, OnResponseListener, OnRecyclerViewScrollListener.OnLastItemVisiableListener {
    public View backView;
    public TextView rightView;
    public TextView titleView;

    public PtrClassicFrameLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Zero-based index of the hot page last requested; sent as "page" by requestHotClips.
     */
    public int page;
    public LoadMoreView loadMoreView;
    /**
     * True only after a hot page returned at least 20 items; onLastItemVisible checks it before
     * asking for another page.
     */
    public boolean hasMore;

    /**
     * Header strip filled from "newList"; it is separate from the adapter's list and does not
     * affect paging.
     */
    public FinityItemLayout clipsLayout;

    public LoadingLayout loadingLayout;
    /**
     * Created in onViewCreated with this fragment as the target; requests go through it and
     * replies arrive in onSuccess or onError.
     */
    public LifeCycleResponseListener responseListener;
    public OnRecyclerViewScrollListener scrollListener;

    public ShortVideoListAdapter adapter;
    public View headerView;
    /**
     * Holds the last page-0 response body under the hot-clips command key so it can be shown
     * before the network answers.
     */
    public StrCacheManager strCache;

    @Override
    public final void onSuccess(ResponseInfo info) {
        RcParamParser parser = new RcParamParser(info.params);
        String cmd = parser.getCmd();
        if (!cmd.equals("song._getHotShortVideo") && !cmd.equals("song._userShortVideo")) {
            return;
        }
        int page = parser.getInt("page");
        handleResponse(true, info.body, false, page);
    }

    @Override
    public final void onError(ErrorInfo info) {
        // Same command filter as onSuccess; the ErrorInfo itself is passed on so handleResponse
        // can read its code.
        RcParamParser parser = new RcParamParser(info.params);
        String cmd = parser.getCmd();
        if (!cmd.equals("song._getHotShortVideo") && !cmd.equals("song._userShortVideo")) {
            return;
        }
        int page = parser.getInt("page");
        handleResponse(false, info, false, page);
    }
    /**
     * Appends one type-0 entry with a parsed SongSummary for each JSON object in the array; a null
     * array adds nothing and non-object entries are skipped.
     */
    public static void parseClips(JSONArray result, ArrayList<VideoClipsInfo> videoList) {
        int count = result == null ? 0 : result.length();
        for (int i = 0; i < count; i++) {
            JSONObject data = result.optJSONObject(i);
            if (data != null) {
                VideoClipsInfo info = new VideoClipsInfo();
                info.type = 0;
                SongSummary summary = new SongSummary();
                summary.toObject(data);
                info.summary = summary;
                videoList.add(info);
            }
        }
    }

    /**
     * On success, object is a raw response body, either from the network or a cached string. On
     * failure it is the ErrorInfo. fromDb marks a cache replay so the same body is not written
     * back to the cache.
     */
    public final void handleResponse(boolean success, Object object, boolean fromDb, int page) {
        int videoCount = 0;
        if (success) {
            Response response = Response.of(object);
            if (response.isSuccess()) {
                JSONObject result = response.getData();
                ArrayList<VideoClipsInfo> videoList = new ArrayList<>();
                // Newest clips go only to the header strip; they are not counted in videoCount, so
                // they never change hasMore.
                if (result.has("newList")) {
                    JSONArray jsonArray = result.optJSONArray("newList");
                    int count = jsonArray == null ? 0 : jsonArray.length();
                    if (count > 0) {
                        ArrayList<VideoClipsInfo> videos = new ArrayList<>();
                        parseClips(jsonArray, videos);
                        RequestManager manager = Glide.with(ShortVideoListFragment.this);
                        VideoClipsCell cell = new ShortVideoCell();
                        cell.requestManager = manager;
                        clipsLayout.setDataSource(false, videos, cell);
                    }
                }
                if (result.has("hotList")) {
                    JSONArray jsonArray = result.optJSONArray("hotList");
                    videoCount = jsonArray == null ? 0 : jsonArray.length();
                    if (videoCount > 0) {
                        // The "hot" divider is added only before the first page's items, so later
                        // pages append without another heading. Type 1 makes it span both columns.
                        if (page == 0) {
                            VideoClipsInfo divider = new VideoClipsInfo();
                            divider.title = "最熱";
                            divider.type = 1;
                            videoList.add(divider);
                        }
                        parseClips(jsonArray, videoList);
                    }
                }
                // The adapter is created on the first successful reply. headerView and
                // loadMoreView already exist by then, because onViewCreated builds them before
                // replaying the cache.
                if (adapter == null) {
                    adapter = new ShortVideoListAdapter(this);
                    adapter.headerView = headerView;
                    adapter.footerView = loadMoreView;
                    recyclerView.setAdapter(adapter);
                }
                // An empty hot list leaves the adapter untouched. Page 0 replaces the whole list,
                // which is how a refresh clears old pages; later pages append.
                if (videoList.size() > 0) {
                    if (page == 0) {
                        adapter.videoList = videoList;
                        adapter.notifyDataSetChanged();
                        if (!fromDb) {
                            // Only page-0 bodies are cached. They are stored under the hot command
                            // key even when the reply came from the user-video command.
                            strCache.put("song._getHotShortVideo", object.toString());
                        }
                    } else {
                        adapter.appendVideos(videoList);
                    }
                }
                // 20 matches the qty sent by requestHotClips. For example, 20 hot items keep
                // hasMore true and show the click-to-load footer, while 13 mean the last page.
                // Page 0 with no hot items shows the empty view even if the header got new clips.
                if (page == 0 && videoCount == 0) {
                    hasMore = false;
                    loadingLayout.showEmptyView();
                    loadMoreView.showNoMore();
                } else if (videoCount < 20) {
                    hasMore = false;
                    loadMoreView.showNoMore();
                } else {
                    hasMore = true;
                    loadMoreView.showClickToLoad();
                }
            } else {
                int code = response.code;
                // A failed load-more steps page back so the next try asks for the same page. For
                // example, page 3 fails, the field drops to 2, and the next tap raises it to 3
                // again. A failed first page only shows the status code.
                if (page > 0) {
                    this.page = Math.max(0, this.page - 1);
                    loadMoreView.showFailed();
                }
                StatusCodeUtils.showStatusCode(code);
            }
        } else {
            int code = ((ErrorInfo) object).code;
            if (page > 0) {
                this.page = Math.max(0, this.page - 1);
                loadMoreView.showFailed();
            }
            StatusCodeUtils.showStatusCode(code);
        }
        // Runs on every path so the scroll listener can fire again and the pull-to-refresh
        // animation always ends.
        scrollListener.resetState();
        refreshLayout.refreshComplete();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Asks for camera, audio and storage permissions under request code 6666; the result comes
        // back through onRequestPermissionsResult. The right action is set to GONE in
        // onViewCreated.
        if (id == R.id.action_right) {
            Activity activity = getActivity();
            String message = getString(R.string.permission_reject_never_common);
            PermissionUtils.AutoPermissionHandlerListener pd = new PermissionUtils.AutoPermissionHandlerListener((FragmentActivity) activity, message, message, null);
            PermissionUtils.checkAndRequestPermissions(activity, 6 * 1111,
                    pd,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            );
        } else if (id == R.id.tv_title) {
            // The header title opens the full clip list.
            Class clazz = VideoClipsListActivity.class;
            ActivityManager.startActivityOfClass(clazz);
        } else if (id == R.id.action_back) {
            Activity activity = getActivity();
            // Back finishes the host only when it is a ShortVideoActivity, matching the rule that
            // makes the back button visible.
            boolean isShortVideoPage = activity != null && activity instanceof ShortVideoActivity;
            if (isShortVideoPage && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained in onCreate so that onViewCreated can read the cache before any request is
        // made.
        if (strCache == null) {
            strCache = StrCacheManager.getInstance(getActivity());
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the action bar is wired here; everything else is set up in onViewCreated.
        View view = inflater.inflate(R.layout.frag_short_video_list, container, false);
        backView = view.findViewById(R.id.action_back);
        backView.setOnClickListener(this);
        rightView = (TextView) view.findViewById(R.id.action_right);
        rightView.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.action_title);
        return view;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentActivity activity = getActivity();
        // Hands the result to PermissionUtils, which received request code 6666 in onClick.
        PermissionUtils.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);

    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        responseListener = new LifeCycleResponseListener(this, this);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        loadingLayout.showTargetView();

        View actionBar = view.findViewById(R.id.action_bar);
        // An optional "top_padding" argument pushes the action bar down; with no arguments the
        // padding is left as it is.
        BaseBundle args = getArguments();
        if (args != null) {
            actionBar.setPadding(0, args.getInt("top_padding"), 0, 0);
        }

        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.recom_pull_refresh_view);
        ViewUtil.setupRefresh(refreshLayout, true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list cannot scroll further up, i.e. it is
                // at the top.
                return !content.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // After a 200 ms delay the page is reset to 0, so the reply replaces the adapter's
                // list instead of appending to it.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 0;
                        requestHotClips();
                    }
                }, 200);
            }
        });

        loadMoreView = new LoadMoreView(getActivity());
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer acts the same as scrolling to the last item.
                onLastItemVisible(recyclerView);
            }
        });
        scrollListener = new OnRecyclerViewScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);

        RecyclerViewHelper.setupGridList(recyclerView, 2);
        Context context2 = getActivity();
        final int SPAN = 8;
        // An 8 dp gap in pixels; it is used for the grid spacing, the header gaps and the header
        // padding.
        final int SPACE = Util.dpToPxContext(context2, SPAN);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, SPACE, false) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adapter position 0 is taken to be the header and the last position the footer;
                // neither gets offsets.
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                if (adapter == null || position == 0 || position == adapter.getItemCount() -  1) {
                    return;
                }
                // Removes the header from the position so it indexes the adapter's video list.
                if (adapter.hasHeader()) {
                    position--;
                }
                VideoClipsInfo info = adapter.getVideo(position);
                // A divider at the top of the list also gets top spacing; a later divider gets
                // only bottom and right spacing.
                if (info.type == 1) {
                    if (position > 0) {
                        outRect.set(0, 0, SPACE, SPACE / 2);
                    } else if (position == 0) {
                        outRect.set(0, SPACE / 2, SPACE, SPACE / 2);
                    }
                } else if (info.type == 0) {
                    // nearest divider above this item, or -1 when there is none
                    int dividerIndex = position;
                    while (true) {
                        if (dividerIndex < 0) {
                            dividerIndex = -1;
                            break;
                        }
                        VideoClipsInfo item = adapter.getVideo(dividerIndex);
                        if (item != null && item.type == 1) {
                            break;
                        }
                        dividerIndex--;
                    }
                    // Finds the item's column by counting from just after the divider. With SPACE
                    // = 24 px and a divider at index 0, index 3 gives column 0: left 24, right 12.
                    // Index 4 gives column 1: left 12, right 24. Neighbouring columns therefore
                    // meet with a 24 px gap, the same as the outer edges.
                    int index = (position - (dividerIndex + 1)) % 2;
                    outRect.left = SPACE - index * SPACE / 2;
                    outRect.right = (index  + 1) * SPACE / 2;
                    outRect.bottom = SPACE;
                }
            }
        });
        GridLayoutManager layoutManager = (GridLayoutManager)  recyclerView.getLayoutManager();
        // The footer, the header and dividers take both columns; videos take one. Before the
        // adapter exists, every position takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean fullSpan;
                if (adapter == null) {
                    fullSpan = false;
                } else if (adapter.footerView != null && position == adapter.getItemCount() - 1) {
                    fullSpan = true;
                } else if (adapter.hasHeader() && position == 0) {
                    fullSpan = true;
                } else {
                    if (adapter.hasHeader()) {
                        position--;
                    }
                    VideoClipsInfo info = adapter.getVideo(position);
                    fullSpan = info != null && info.type == 1;
                }
                return fullSpan ? 2 : 1;
            }
        });

        FragmentActivity activity = getActivity();
        boolean isShortVideoPage = activity != null && activity instanceof ShortVideoActivity;
        // Invisible rather than gone, so the title keeps its place when there is no back button.
        backView.setVisibility(isShortVideoPage ? View.VISIBLE : View.INVISIBLE);
        titleView.setText(R.string.short_video);
        rightView.setVisibility(View.GONE);
        rightView.setText(R.string.short_video_action2);


        Context context3 = getActivity();
        // Inflated without a parent; the adapter receives it as its header when it is created.
        headerView = LayoutInflater.from(context3).inflate(R.layout.item_video_clips_header, null);
        headerView.findViewById(R.id.tv_title).setOnClickListener(this);
        clipsLayout = (FinityItemLayout) headerView.findViewById(R.id.fil_new_video_clips);

        final int CHILD_COUNT = 4;
        clipsLayout.setChildCount(CHILD_COUNT);
        clipsLayout.setSpacing(SPACE);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Divides the screen width, minus two outer paddings and three gaps, into four. For
        // example, 1080 px with SPACE 24 gives (1080 − 48 − 72) / 4 = 240 px per item.
        int width = (int) ((dm.widthPixels - 2 * SPACE - (CHILD_COUNT - 1) * SPACE) / 4.);
        clipsLayout.setItemWidth(width);
        clipsLayout.setPadding(SPACE, 0, SPACE, 0);

        // A cached page-0 body is replayed with fromDb set to true, so the list shows the last
        // data before the network answers.
        String cache = strCache.get("song._getHotShortVideo");

        if (!TextUtils.isEmpty(cache)) {
            handleResponse(true, cache, true, 0);
        }
    }

    /**
     * Sends the current page field with a page size of 20, the same limit handleResponse uses to
     * decide hasMore. The reply comes back through responseListener.
     */
    public final void requestHotClips() {
        ShortMediaDao.getInstance();
        BaseDao.request(responseListener, new String[]{
                "cmd", "song._getHotShortVideo",
                "page", String.valueOf(page),
                "qty", String.valueOf(20)
        });
    }

    @Override
    public final void onLastItemVisible(RecyclerView recyclerView) {
        // Does nothing until onViewCreated has created the footer.
        if (loadMoreView != null) {
            loadMoreView.showLoading();
            boolean hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
            if (!hasNetwork) {
                loadMoreView.showFailed();
                scrollListener.resetState();
            }
            // When no more pages exist, the footer shows "no more" and the listener is re-armed;
            // otherwise the page is advanced before requesting, and handleResponse rolls it back
            // on failure.
            if (!hasMore) {
                loadMoreView.showNoMore();
                scrollListener.resetState();
            } else {
                page++;
                requestHotClips();
            }
        }
    }

    /**
     * Binds header strip items. Each view's tag holds its VideoClipsInfo so the click handler
     * reads the entry currently bound.
     */
    public final class ShortVideoCell extends VideoClipsCell {

        @Override
        public final void bind(final int position, final int total, final VideoClipsInfo info, View itemView) {
            super.bind(position, total, info, itemView);
            itemView.setTag(info);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoClipsInfo act = (VideoClipsInfo) v.getTag();
                    int uid = act.summary.userId;
                    // Only video entries (type 0) respond to clicks; dividers are ignored.
                    if (act.type == 0) {
                        ArrayList<VideoClipsInfo> videoList = new ArrayList<>();
                        videoList.add(act);
                        if (!NetWorkUtil.checkNetworkAllowed(ActivityManager.getInstance().getTopActivity())) {
                            return;
                        }
                        UserInfoManager.getInstance();
                        Context ctx = itemView.getContext();
                        Intent in = new Intent(ctx, WorkActivity.class);
                        // These extras tell WorkActivity there is no further data to page through
                        // and which list it was opened from.
                        in.putExtra("HasMoreData", false);
                        in.putExtra("FromType", 15);
                        DPlayer dp = DPlayer.getInstance();
                        // If the clicked song is already current in the player, the player screen
                        // opens without restarting playback.
                        if (dp.isCurrentSong(act.summary.songId)) {
                            ctx.startActivity(in);
                            return;
                        }
                        // The queue holds only the clicked clip, because videoList contains just
                        // that one entry.
                        ArrayList<SongSummary> songs = new ArrayList<>();
                        for (VideoClipsInfo data : videoList) {
                            SongSummary s = data.summary;
                            if (s != null) {
                                songs.add(s);
                            }
                        }
                        dp.playQueue(songs, act.summary);
                        in.putExtra("info", act.summary);
                        ctx.startActivity(in);
                    }
                }
            });
        }

    }
}
