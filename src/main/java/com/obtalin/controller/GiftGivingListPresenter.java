/*
 * Fills one song's gift-giver list. start shows the song header and the first rows taken from the
 * passed info. Later pages arrive as tool._getSongGainData replies, and a show event of type 2081
 * adds an amount to the current user's row. The constructor registers this presenter with EventBus
 * and a command-filtered listener with the SongDataMgr singleton, and destroy unregisters both.
 * start creates the adapter, so it must run before any reply or event that reaches it.
 */
package com.obtalin.controller;

import android.text.TextUtils;

import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.activity.GiftGivingListActivity;
import com.obtalin.adapter.GiftGivingListAdapter;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.event.ShowEvent;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.gson.GiftPeopleDataInfo;
import com.obtalin.model.gson.GiftPeopleInfo;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.ImageUtil;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.Util;
import com.utils.GsonTools;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GiftGivingListPresenter implements GiftGivingListContact.Presenter, OnDataCallBack {

    public final long songId;
    public int page = 1;
    public final String originalSingerFormat;
    public final GiftGivingListActivity activity;
    public final SongDataMgr dataMgr;
    public final DataResponseListener dataListener;
    public final GiftPeopleDataInfo.GiftPeopleDataInfo_ info;
    public GiftGivingListAdapter adapter;
    public final String singerName;

    public final int pageSize;

    public GiftGivingListPresenter(GiftGivingListActivity activity, GiftPeopleDataInfo.GiftPeopleDataInfo_ info, long songId, int pageSize, String singerName){
        this.activity = activity;
        this.info = info;
        this.songId = songId;
        this.pageSize = pageSize;
        this.singerName = singerName;

        originalSingerFormat = activity.getString(R.string.original_singer);

        EventBus.getDefault().register(this);

        dataMgr = SongDataMgr.getInstance();
        // The filter limits the listener to tool._getSongGainData, the only command onSuccess and
        // onFailure handle.
        DataFilter mFilter = new DataFilter("tool._getSongGainData");
        dataListener = new DataResponseListener(this);
        dataMgr.registerListener(dataListener, mFilter);
    }

    @Override
    public void onSuccess(String Cmd, Object mResult, HashMap params) {
        if (TextUtils.isEmpty(Cmd)){
            return;
        }
        String strResponse = mResult.toString();
        if (Cmd.equals("tool._getSongGainData")){
            String strSongId = (String) params.get("song");
            // An unparseable song or page stays -1, and a page of -1 is dropped by the check
            // below.
            long songId = -1;
            try {
                songId = Long.parseLong(strSongId);
            } catch (Exception ignore) {
            }

            String strPage = (String) params.get("page");
            int page = -1;
            try {
                page = Integer.parseInt(strPage);
            } catch (Exception ignore) {
            }

            // Replies for another song, for page 1 or below, or with an empty body are ignored and
            // leave the refresh unfinished; page 1's rows come from info.list in start.
            if (songId != this.songId || page <= 1 || TextUtils.isEmpty(strResponse)){
                return;
            }

            Response response = new Response(strResponse);
            if (response.isSuccess()){
                GiftPeopleDataInfo mCurrent = GsonTools.gson.fromJson(strResponse, GiftPeopleDataInfo.class);
                // A null parse result returns without completing the refresh.
                if (mCurrent == null) {
                    return;
                }
                List<GiftPeopleInfo> response_list = mCurrent.data.list;
                int size = response_list == null ? 0 : response_list.size();
                // An empty page disables further pulls. Otherwise only the new page is sorted by
                // GiftPeopleInfo's own ordering and appended after the rows already shown.
                // Example: with pageSize 20, page 3 with 12 rows appends them and disables
                // pulling; with 20 rows, pulling stays on.
                if (response_list == null || size <= 0){
                    activity.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    Collections.sort(response_list);
                    adapter.giftList.addAll(response_list);
                    adapter.notifyDataSetChanged();
                    if (size < pageSize){
                        activity.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    LogUtils.logPrint("GiftGivingListPresenter",  "List : "+size +"  "+ pageSize);
                }

            } else {
               StatusCodeUtils.showResponseError(response);
            }

            // Both a handled page and a server error finish the refresh.
            activity.completeRefresh();
        }
    }

    /***
     * @param Cmd  请求数据的接口 标识
     * @param params 请求参数
     */
    @Override
    public void onFailure(String Cmd, ResponseError mClient, HashMap params) {
        if (TextUtils.isEmpty(Cmd)){
            return;
        }
        if (Cmd.equals("tool._getSongGainData")){
            // A network failure finishes the refresh and shows the error without changing the pull
            // mode.
            activity.completeRefresh();
            StatusCodeUtils.showVolleyError(mClient);
        }
    }

    public void onEventMainThread(ShowEvent showEvent){
        if (showEvent.type == 2081){
            // The event data is text of the form songId,amount; a missing part or non-numeric text
            // makes the parse calls throw.
            String[] items = showEvent.data.toString().split(",");
            long songId = Long.parseLong(items[0]);
            double cost = Double.parseDouble(items[1]);

            LogUtils.logDebug("GiftGivingListPresenter", "OnRefreshGiftGivingPeopleList :   SongId : "+songId + "   Match :" + (this.songId == songId) +"  Money : " + cost );

            if (this.songId == songId && null != adapter){

                // The amount is truncated to int before it is added. Example: data 42,5.8 on song
                // 42 adds 5 to the cost of the row whose uid is the logged-in user's.
                int uid = (int) cost;

                int m = -1;
                List<GiftPeopleInfo> Mlist = adapter.giftList;
                if (Mlist != null && Mlist.size() > 0){
                    for (int i = 0, len = Mlist.size(); i < len; i++){
                        GiftPeopleInfo info = Mlist.get(i);
                        if (info != null && info.uid == AppData.instance.tokenInfo.uid){
                            m = i;
                            break;
                        }
                    }
                    if (m >= 0){
                        GiftPeopleInfo peopleInfo = Mlist.get(m);
                        if (peopleInfo != null){
                            peopleInfo.cost += uid ;
                        }
                    }
                    // The whole list is re-sorted even if the user had no row, and the head views
                    // are refilled before the redraw.
                    Collections.sort(Mlist);

                    adapter.fillHeadViews(adapter.headView);
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    public void start() {
        // Without info nothing is shown and the adapter stays null, so later 2081 events skip
        // their update.
        if (null == info){
            return;
        }

        String song = info.song.name;
        String headPic = ImageUtil.getUserImageUrl((int) info.singer.id);
        // A passed singer name overrides the one in info; either one is inserted into the
        // original_singer format string.
        String slinger = singerName == null ?  info.singer.name : singerName;
        slinger = String.format(originalSingerFormat, slinger);
        String total = Util.formatCount(info.total, "");
        activity.songNameView.setText(song);
        activity.avatarView.loadAvatar(activity.getRequestManager(), headPic);
        activity.contentView.setText(slinger);
        activity.countView.setText(total);

        // The adapter starts from info.list, and onSuccess appends later pages to its giftList.
        adapter = new GiftGivingListAdapter(activity, info.list);
        activity.recyclerView.setAdapter(adapter);
    }

    @Override
    public void destroy() {
        LogUtils.logDebug("GiftGivingListPresenter","Recycle");

        // Undoes both registrations made in the constructor.
        EventBus.getDefault().unregister(this);
        dataMgr.unregisterListener(dataListener);
    }
}
