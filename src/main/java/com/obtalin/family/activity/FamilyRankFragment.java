/*
 * Loads and shows the family honour ranking. onLoadStart prepares a LifeResponseListener tied to
 * this fragment and its activity, and loadRanks sends family._familyRankList through BaseDao with
 * that listener. onSuccess parses the reply into FamilyInfo rows and updates a
 * FamilyRankItemAdapter; onError reports the failure. Both switch loadingLayout to the matching
 * view, and each row is bound by a FamilyRankItemHolder.
 */
package com.obtalin.family.activity;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.http.Response;
import com.obtalin.R;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.family.net.utils.BaseDao;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.family.utils.FamilyRankItemHolder;
import com.obtalin.family.utils.LifeResponseListener;
import com.obtalin.family.views.TipContentView;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.BaseHolder;
import com.obtalin.util.StatusCodeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.family.listeners.FamilyRankItemAdapter;

/**
 * Families ranked by honour (family._familyRankList); a tap opens the family.
 */
public class FamilyRankFragment extends RankFragment<FamilyInfo> {
    public LifeResponseListener responseListener;

    @Override
    public final void onLoadStart() {
        // A new listener is made for every load, so onLoadStart must run before loadRanks, or the
        // request goes out with a null listener.
        responseListener = new LifeResponseListener();
        responseListener.activity = getActivity();
        responseListener.fragment = this;
    }

    @Override
    public final void loadRanks() {
        // Only the first page of at most 50 families is requested; nothing loads further pages.
        BaseDao.request(responseListener, "cmd", "family._familyRankList", "page", "0", "qty", "50");
    }

    @Override
    public final BaseHolder createHolder(ViewGroup parent, int viewType, int layoutRes) {
        return new FamilyRankItemHolder(Glide.with(this), LayoutInflater.from(parent.getContext()).inflate(layoutRes, null), rankAdapter);
    }

    @Override
    public final void showEmptyTip() {
        ((TipContentView) loadingLayout.getEmptyView()).showMessage(getString(R.string.rank_is_empty));
    }

    public final void onSuccess(ResponseInfo info) {
        Response response = Response.of(info.body);
        JSONObject data = response.getData();
        // On a failure, or when data is missing, the error is shown and the previous rows stay in
        // the adapter behind the failure view.
        if (!response.isSuccess() || data == null) {
            StatusCodeUtils.showResponseError(response);
            loadingLayout.showFailureView();
            return;
        }
        // A missing list is read as an empty ranking, not as an error.
        JSONArray list = data.optJSONArray("list");
        ArrayList<FamilyInfo> families = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so later families move up one
            // position.
            if (o != null) {
                FamilyInfo family = new FamilyInfo();
                family.fillFromJson(o);
                families.add(family);
            }
        }
        // The adapter and its click handler are made on the first success only; later reloads
        // reuse them.
        if (rankAdapter == null) {
            rankAdapter = new FamilyRankItemAdapter(this, this);
            rankAdapter.itemClickListener = (view, pos) -> {
                // the top two rows show items 1 and 0 (see BaseRankAdapter.getLogicalType)
                int type = rankAdapter.getLogicalType(pos);
                // Logical type 0 opens item 0, type 1 opens item 1, and any other type opens the
                // item at the tapped position.
                FamilyInfo family = (FamilyInfo) rankAdapter.getItem(type == 0 ? 0 : type == 1 ? 1 : pos);
                ActivityManager.startCurrentActivity(FamilyActivity.newIntent(family.id, view.getContext()));
            };
            recyclerView.setAdapter(rankAdapter);
        }
        // The adapter gets its own copy of the parsed rows.
        rankAdapter.items = new ArrayList<>(families);
        rankAdapter.notifyDataSetChanged();
        // An empty ranking shows the empty view instead of the list.
        if (families.isEmpty()) {
            loadingLayout.showEmptyView();
        } else {
            loadingLayout.showTargetView();
        }
    }

    public final void onError(ErrorInfo error) {
        StatusCodeUtils.showErrorInfo(error);
        loadingLayout.showFailureView();
    }
}
