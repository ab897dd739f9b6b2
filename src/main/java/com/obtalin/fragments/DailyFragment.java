/*
 * Shows the song list for one date passed as the serializable date argument. On view creation it
 * registers with EventBus, then either replays a cached list for that date or asks SongDataMgr to
 * load it, and a cached copy that fails checkResponse is deleted and fetched again. Results come
 * back as ShowEvent type 2007, and only one whose title matches this fragment's formatted date
 * fills the adapter. DwnToViewHelper is bound to the same list and adapter, and both it and the
 * EventBus registration are undone in onDestroyView.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.activity.ActionToRunnable;
import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.event.ShowEvent;
import com.obtalin.manager.CacheManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.DailyDataInfo;
import com.obtalin.url.URLParam;
import com.obtalin.util.DwnToViewHelper;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class DailyFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public TabSongListAdapter adapter;
    public DwnToViewHelper dataHelper;
    public View loadingView;

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loading_listview, container, false);
        recyclerView = view.findViewById(R.id.list);
        loadingView = view.findViewById(R.id.loading);
        adapter = new TabSongListAdapter(getActivity());
        LinearLayoutManagerEx layoutManager = new LinearLayoutManagerEx(AppApplication.getAvalibleContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_line_drawable));
        recyclerView.setAdapter(adapter);
        // This only logs. A missing bundle is treated as no date.
        if (getArguments() == null) {
            LogUtils.logDebug("DailyFragment", "getArguments is null");
        }
        // Without a date no cache lookup or request is made below.
        Date date = getArguments() == null ? null : (Date) getArguments().getSerializable("date");
        EventBus.getDefault().register(this);
        loadingView.setVisibility(View.VISIBLE);
        SongDataMgr mgr = SongDataMgr.getInstance();
        if (date != null) {
            // The same formatted text serves as the cache file name, the date URL parameter and
            // the title matched in onEventMainThread.
            String dateText = mgr.dateFormat.format(date);
            URLParam param = new URLParam("melody._hotRecommend");
            param.putString("date", dateText);
            param.putInt("haveNew", 1);
            String url = param.buildUrl(true);
            // a valid cached copy is shown directly, otherwise the list is requested again
            JSONObject cached = CacheManager.readJson(new File(CacheManager.instance.cacheDir, dateText));
            if (cached == null) {
                mgr.loadDailyData(dateText, url);
            } else if (mgr.checkResponse(cached, null)) {
                ArrayList list = new ArrayList<>();
                mgr.parseSongList(cached, null, list, 4017);
                // The parsed cached list is handed on through SongDataMgr's handler after a 500 ms
                // delay rather than put into the adapter here.
                mgr.handler.postDelayed(new ActionToRunnable(2, dateText, list), 500L);
            } else {
                // A cached copy that fails the check is removed before the list is requested
                // again.
                File file = new File(CacheManager.instance.cacheDir, dateText);
                if (file.exists()) {
                    file.delete();
                }
                mgr.loadDailyData(dateText, url);
            }
        }
        dataHelper = new DwnToViewHelper(recyclerView);
        dataHelper.adapter = adapter;
        dataHelper.register();
        return view;
    }

    @Override
    public final void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, so a recreated view
        // registers afresh.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (dataHelper != null) {
            dataHelper.unregister();
        }
    }

    /**
     * EventBus calls this on the main thread; the loading view is hidden for any 2007 event, but
     * the adapter is filled only when the event title equals this fragment's date, so events for
     * other dates are ignored.
     */
    public void onEventMainThread(ShowEvent eventData) {
        if (eventData.type == 2007) {
            loadingView.setVisibility(View.GONE);
            DailyDataInfo info = (DailyDataInfo) eventData.data;
            Date date = getArguments() == null ? null : (Date) getArguments().getSerializable("date");
            if (date == null) {
                return;
            }
            String fragmentTitle = SongDataMgr.getInstance().dateFormat.format(date);
            if (fragmentTitle.equals(info.title) && adapter != null) {
                adapter.init(info.songs);
            }
        }
    }
}
