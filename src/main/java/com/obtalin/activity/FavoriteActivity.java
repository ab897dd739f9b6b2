/*
 * Lists the user's favorite songs, reusing the MyWorksActivity screen with its right action hidden
 * and the adapter in detail mode. loadData sends "collect.list" requests of 15 items per page, and
 * the registered DataFilter routes their results back to onDataLoaded. Each non-empty result's
 * size is stored in Configure's preferences under a key per user id.
 */
package com.obtalin.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.http.volley.DataFilter;
import com.http.volley.parser.SimpleObjParseParser;
import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.model.FavoriteList;

/**
 * 我的最爱
 */
public class FavoriteActivity extends MyWorksActivity {

	public FavoriteList favoriteList;
	
	@Override
	public final String getTitleText() {
		return getResources().getString(R.string.my_favorite);
	}
	
	@Override
	public final void initViews(){
		super.initViews();
		actionRightTv.setVisibility(View.GONE);
        adapter.showDetail = true;
	}
	
	@Override
	public final void loadData(int page){
		// Page 0 always starts at 0. Later pages continue from the start value of the last loaded
		// list.
		int start = favoriteList != null && page != 0 ? favoriteList.start : 0;
        dataManager.sendRequest(new SimpleObjParseParser(FavoriteList.class), "collect.list", "cmd", "collect.list",
                "start", String.valueOf(start), "page", String.valueOf(page), "qty", String.valueOf(15));
	}

	@Override
	public final void onDataLoaded(Object data, String event, int eventId) {
		super.onDataLoaded(data, event, eventId);
		// Replaced on every load, so start and the cached count come from the latest result.
		favoriteList = (FavoriteList)data;
		//缓存收藏数量
		if (favoriteList.size() > 0) {
			Configure configure = Configure.getInstance();
			int size = favoriteList.size();
			SharedPreferences.Editor editor = configure.editor;
			editor.putInt("key_favorites_" + AppData.instance.tokenInfo.uid, size);
			editor.apply();
		}
	}

    @Override
    public final void registerDataFilter() {
        // Matches the "collect.list" event used in loadData.
        dataManager.registerListener(this, new DataFilter("collect.list"));
    }

    @Override
    public final void unregisterDataListener() {
        dataManager.unregisterListener(this);
    }

    @Override
    public final void setupEmptyView(TextView textView, TextView reloadButton) {
        textView.setText(R.string.tips_no_favorites);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_happy_dv), null, null);
        reloadButton.setVisibility(View.GONE);
    }

	@Override
	public final int getListType() {
		return 9;
	}

	@Override
	public final String getCacheSuffix() {
		return "FavoriteActivity";
	}
	
}
