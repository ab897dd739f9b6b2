/*
 * Opens a web view titled with the designation string on any item click; the clicked position is
 * ignored and the page address is fixed.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.ResUtils;

public final class TitleLinkClickListener extends BaseRecyclerAdapter.SimpleRecyclerItemClickListener {
    @Override
    public void onItemClick(View view, int position) {
        String title = ResUtils.getString(R.string.designation);
        String url = "https://singing.example/app/titleChenHao/";
        IntentHelper.openWebView(title, url);
    }
}
