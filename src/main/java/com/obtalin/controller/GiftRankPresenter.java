/*
 * Loads one gift top list into a GiftRankFragment: type 1 requests tool._gainGiftTopList and type
 * 2 tool._sendGiftTopList. start() shows the loading view and issues the request. The listener
 * registered in the constructor routes replies to onSuccess or onFailure, which either fill the
 * fragment's RecyclerView or show its no-content state. destroy() unregisters that listener and
 * drops the references.
 */
package com.obtalin.controller;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.adapter.GiftGivingListAdapter;
import com.obtalin.fragments.GiftRankFragment;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.gson.GiftPeopleInfo;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftRankPresenter implements GiftRankContact.Presenter, OnDataCallBack {

    /**
     * 1 or 2 selects the list; any other value makes start() request nothing, so the loading view
     * stays shown.
     */
    public int type;
    public GiftRankFragment fragment;
    public DataResponseListener listener;
    public SongDataMgr dataManager;

    public GiftRankPresenter(GiftRankFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
        dataManager = SongDataMgr.getInstance();
        // Each presenter owns its listener, and the filter covers both top-list commands.
        listener = new DataResponseListener(this);
        DataFilter filter = new DataFilter("tool._gainGiftTopList");
        filter.add("tool._sendGiftTopList");
        dataManager.registerListener(listener, filter);
    }

    @Override
    public void start() {
        int type = this.type;
        LogUtils.logDebug("GiftRankPresenter", "Start : " + type);
        {
            GiftRankFragment fragment = this.fragment;
            // Hides any earlier empty state and shows loading until a reply arrives.
            fragment.noContentView.setVisibility(View.GONE);
            fragment.loadingView.setVisibility(View.VISIBLE);
        }
        if (type == 1) {
            dataManager.request(null, "tool._gainGiftTopList", "cmd", "tool._gainGiftTopList");
        } else if (type == 2) {
            dataManager.request(null, "tool._sendGiftTopList", "cmd", "tool._sendGiftTopList");
        }
    }

    @Override
    public void destroy() {
        // The null check makes a second destroy() call do nothing.
        if (dataManager != null) {
            dataManager.unregisterListener(listener);
            listener.callback = null;
            listener = null;
            dataManager = null;
        }
    }

    @Override
    public void onSuccess(String cmd, Object response, HashMap params) {
        if (!TextUtils.isEmpty(cmd)) {
            int type = this.type;
            GiftRankFragment fragment = this.fragment;
            LogUtils.logDebug("GiftRankPresenter", "Cmd : " + cmd + "  loadFromCache : " + false + "  Result :" + response.toString());
            // A reply for the other list type is ignored, so each presenter only renders its own
            // command.
            if ((cmd.equals("tool._gainGiftTopList") && type == 1) || (cmd.equals("tool._sendGiftTopList") && type == 2)) {
                final Response response_ = Response.of(response);
                if (response_.isSuccess()) {
                    final JSONObject data = response_.getData();
                    if (data != null && !data.isNull("list")) {
                        JSONArray jsonArray = data.optJSONArray("list");
                        List<GiftPeopleInfo> giftPeopleInfoList = null;

                        // The list is created on the first element, so an empty array leaves it
                        // null and falls through to the no-content state.
                        for (int i = 0, size = jsonArray.length(); i < size; i++) {
                            if (giftPeopleInfoList == null) {
                                giftPeopleInfoList = new ArrayList<>();
                            }
                            GiftPeopleInfo giftPeopleInfo = new GiftPeopleInfo();
                            giftPeopleInfo.toObject(jsonArray.optJSONObject(i));
                            giftPeopleInfoList.add(giftPeopleInfo);
                        }

                        // A fresh adapter replaces any earlier one on each successful load.
                        if (giftPeopleInfoList != null && giftPeopleInfoList.size() > 0) {
                            FragmentActivity activity = fragment.getActivity();
                            GiftGivingListAdapter adapter = new GiftGivingListAdapter(activity, giftPeopleInfoList);
                            fragment.recyclerView.setAdapter(adapter);
                            fragment.loadingView.setVisibility(View.GONE);
                            fragment.noContentView.setVisibility(View.GONE);
                        } else {
                            // showNoContent(true) is used for a successful reply with no entries,
                            // and false for an unsuccessful reply or a failed request.
                            fragment.showNoContent(true);
                        }
                    } else {
                        fragment.showNoContent(true);
                    }
                } else {
                    fragment.showNoContent(false);
                }
            }
        }
    }

    @Override
    public void onFailure(String cmd, ResponseError response, HashMap params) {
        if (!TextUtils.isEmpty(cmd)) {
            // Any failed request with a command shows the no-content state, whatever the type.
            fragment.showNoContent(false);
        }
    }
}
