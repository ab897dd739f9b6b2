/*
 * Shows the popularity ranking in a pager whose tab titles come from popular_people_rank_menu,
 * with one PopularPeopleRankFragment per tab. initContent registers a DataResponseListener for
 * user._popularPeople, sends that request and styles the "?" action. onSuccess parses the "list"
 * and "lastList" arrays into PopularPeople entries, and dispatchRankData hands them to the two
 * tabs. Any failure reaches the tabs as null lists with success set to false. releaseData
 * unregisters and drops the listener.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.family.activity.VPBaseActivity;
import com.obtalin.fragments.PopularPeopleRankFragment;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.PopularPeople;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularPeopleRankActivity extends VPBaseActivity implements OnDataCallBack {
    public SongDataMgr dataManager;
    public DataResponseListener responseListener;

    @Override
    public final boolean hasActionRight() {
        return true;
    }

    @Override
    public final String getActionRightText() {
        return "?";
    }

    @Override
    public final String[] getTitles() {
        return getResources().getStringArray(R.array.popular_people_rank_menu);
    }

    @Override
    public final String getActionTitle() {
        return getString(R.string.title_popular_people);
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        // Called first, because actionRightView, which is restyled below, comes from the base
        // class.
        super.initContent(savedInstanceState);
        DataFilter dataFilter = BundleAndFilterFactory.filterFor("user._popularPeople");
        dataManager = SongDataMgr.getInstance();
        responseListener = new DataResponseListener(this);
        dataManager.registerListener(responseListener, dataFilter);
        dataManager.request(null, "user._popularPeople", "cmd", "user._popularPeople"); // 热度排行榜

        actionRightView.setBackgroundResource(R.drawable.x_cicle_white);
        actionRightView.setTextColor(getResources().getColor(R.color.defined_red));
        // The action becomes a 28dp square with a 10dp right margin.
        int actionRightSize = Util.dpToPxContext(this, 28);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) actionRightView.getLayoutParams();
        rlp.width = actionRightSize;
        rlp.height = actionRightSize;
        rlp.rightMargin = Util.dpToPxContext(this, 10);
        actionRightView.setLayoutParams(rlp);
    }

    @Override
    public final Fragment createFragment(int position) {
        return new PopularPeopleRankFragment();
    }

    @Override
    public final void bindHeader(View header) {
        // Opens the popularity description page in a web view, passing the act_album string with
        // it.
        IntentHelper.openWebView(getString(R.string.act_album), "https://webapp.example/app/normal_webviews2/views/popularPeopleDesc.html");
    }

    @Override
    public final void releaseData() {
        // The null check makes repeated release calls do nothing after the first.
        if (null != dataManager) {
            dataManager.unregisterListener(responseListener);
            responseListener.callback = null;
            dataManager = null;
            responseListener = null;
        }
    }

    /**
     * Builds one PopularPeople per JSON object, reading uid, nickname and head, and storing score
     * as popularity; a null array gives an empty list. An element without an int uid makes getInt
     * throw and is skipped, and so is a non-object element, whose null info throws on getInt. For
     * example, three elements where the second lacks uid give two entries. A missing nickname or
     * head becomes an empty string, and a missing score becomes 0.
     */
    public static ArrayList parsePeopleList(JSONArray list) {
        ArrayList listAdapter = new ArrayList();
        if (list != null) {
            PopularPeople userInfo = null;
            for (int i = 0, size = list.length(); i < size; i++) {
                JSONObject info = list.optJSONObject(i);
                try {
                    userInfo = new PopularPeople();
                    userInfo.uid = info.getInt("uid");
                    userInfo.nickname = info.optString("nickname");
                    userInfo.head = info.optString("head");
                    userInfo.popularity = info.optInt("score");
                } catch (Exception e) {
                    e.printStackTrace();
                    userInfo = null;
                }
                if (userInfo != null) {
                    listAdapter.add(userInfo);
                }
            }
        }
        return listAdapter;
    }

    public final void dispatchRankData(boolean success, ArrayList currentRanks, ArrayList lastRanks) {
        // Rankings reach the tabs only when exactly two fragments exist: the first gets the
        // current list and the second the last one.
        if (fragments != null) {
            if (fragments.length == 2) {
                ((PopularPeopleRankFragment) fragments[0]).updateRankList(currentRanks, success);
                ((PopularPeopleRankFragment) fragments[1]).updateRankList(lastRanks, success);
            }
        }
    }

    @Override
    public final void onSuccess(String cmd, Object obj, HashMap attach) {
        if ("user._popularPeople".equals(cmd)) {
            Response response = Response.of(obj);
            // A response that is not a success reaches the tabs as a failure with null lists.
            if (response.isSuccess()) {
                ArrayList currentRanks = null;
                ArrayList lastRanks = null;

                JSONObject data = response.getData();
                // A missing array gives an empty list here, not null.
                currentRanks = parsePeopleList(data.optJSONArray("list"));
                lastRanks = parsePeopleList(data.optJSONArray("lastList"));
                dispatchRankData(true, currentRanks, lastRanks);
            } else {
                dispatchRankData(false, null, null);
            }
        }
    }

    @Override
    public final void onFailure(String cmd, ResponseError error, HashMap attach) {
        // This does not check cmd, so a failure of any command reaches both tabs as null lists
        // with success set to false.
        dispatchRankData(false, null, null);
    }
}
