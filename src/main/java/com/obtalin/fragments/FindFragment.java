/*
 * Shows a list of entries loaded from the "find._findList" API command, with a header button that
 * reflects music playback. The data source's parseResponse flattens the response's rows of items
 * into one list and puts a default FindInfo between non-empty rows. bindItem then draws each entry
 * either as a divider line (type 1) or as a card with an icon, title, subtitle and an optional red
 * dot. Tapping a card clears its red dot through Configure, then tries a deep link and falls back
 * to a web view. initLazyView registers with EventBus and onLazyViewDestroyed unregisters.
 */
package com.obtalin.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.WorkActivity;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.ultraptr.mvc.IAsyncDataSource;
import com.obtalin.component.ultraptr.mvc.RequestHandle;
import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.obtalin.event.EventData;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.FindInfo;
import com.obtalin.model.datasource.BaseVolleySource;
import com.obtalin.url.URLParam;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.UiUtils;
import com.utils.WebUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindFragment extends SimpleListFragment implements View.OnClickListener {
    /**
     * Assigned in initLazyView and redrawn by onEventMainThread; a tap opens WorkActivity and a
     * long press goes to MusicPlayingLongClickListener.
     */
    public ImageButton musicPlayingButton;

    @Override
    public final void onLazyViewDestroyed() {
        // Pairs with the register call at the end of initLazyView, so playback events stop
        // reaching a button whose view has been destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void initLazyView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initLazyView(view, savedInstanceState);

        musicPlayingButton = view.findViewById(R.id.music_playing);
        view.findViewById(R.id.ibtn_back).setOnClickListener(this);
        musicPlayingButton.setOnClickListener(this);
        musicPlayingButton.setOnLongClickListener(new MusicPlayingLongClickListener());

        // Only entries of type 0 react to taps; null items and any other type, such as type 1
        // dividers, are ignored.
        dataAdapter.itemClickListener = new BaseRecyclerAdapter.SimpleRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FindInfo findInfo = (FindInfo) dataAdapter.getItem(position);
                if (findInfo != null && findInfo.type == 0) {
                    if (findInfo.selected) {
                        // 只要点了就要隐藏红点
                        if (!Configure.getInstance().isRedDotForUrlShowed(findInfo.imageUrl)) {
                            findInfo.selected = false;
                            Configure.getInstance().setRedDotForUrlShowed(findInfo.imageUrl);
                            // The adapter row is shifted by one when a header view is present, so
                            // a tap at position 3 redraws adapter row 4.
                            dataAdapter.notifyItemChanged(dataAdapter.headerView != null ? position + 1 : position);
                        }
                    }

                    // 深度链接
                    if (!WebUtils.handleDeepLink(Uri.parse(findInfo.imageUrl), getActivity())) {
                        IntentHelper.openWebView(findInfo.title, findInfo.imageUrl);
                    }
                }
            }
        };

        EventBus.getDefault().register(this);
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_find;
    }

    @Override
    public final int getItemLayout(int viewType) {
        return R.layout.item_find;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The playing button opens WorkActivity; the ibtn_back view starts the search screen with
        // argument 0.
        if (id == R.id.music_playing) {
            ActivityManager.startActivityOfClass(WorkActivity.class);
        } else if (id == R.id.ibtn_back) {
            IntentHelper.startSearchActivity(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The action bar inside the root inflated by super gets inset padding from UiUtils before
        // the view is returned.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        View actionBar = root.findViewById(R.id.action_bar);
        UiUtils.applyInsetPaddingMode(actionBar);
        return root;
    }

    /**
     * EventBus calls this on the main thread. Type 2034 cancels any running view animation and
     * shows the static playing icon; type 2033 swaps in the frame animation and starts it; other
     * types are ignored.
     */
    public void onEventMainThread(EventData eventData) {
        switch (eventData.type) {
            case 2034:
                Animation anim = musicPlayingButton.getAnimation();
                if (anim != null) {
                    anim.cancel();
                }
                musicPlayingButton.setImageResource(R.drawable.cm2_top_icn_playing);
                break;
            case 2033:
                // The music_playing_anim resource must be an animation drawable, or this cast
                // throws ClassCastException.
                AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(R.drawable.music_playing_anim);
                musicPlayingButton.setImageDrawable(ad);
                ad.start();
                break;
        }
    }

    @Override
    public final void bindItem(BaseRecyclerAdapter.Holder holder, Object data, int position, int viewType) {
        // Type 1 hides the content container and shows only the line; any other type shows the
        // card and hides the line.
        FindInfo findInfo = (FindInfo) data;
        View mainContainer = holder.findView(R.id.content);
        View line = holder.findView(R.id.line);
        if (findInfo.type == 1) {
            mainContainer.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
        } else {
            mainContainer.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);

            ImageView icon = (ImageView) holder.findView(R.id.icon);
            TextView title = (TextView) holder.findView(R.id.title);
            TextView text = (TextView) holder.findView(R.id.text);
            View dot = holder.findView(R.id.dot);

            // keyword holds the item's "img" field from parseResponse, so it is the icon source;
            // the launcher icon shows until it loads.
            Glide.with(this)
                    .load(findInfo.keyword)
                    .placeholder(R.drawable.ic_launcher)
                    .into(icon);
            title.setText(findInfo.title);
            text.setText(findInfo.subtitle);

            // Same test as the click handler: the dot shows only while the entry is selected and
            // its URL is not yet recorded in Configure.
            if (findInfo.selected && !Configure.getInstance().isRedDotForUrlShowed(findInfo.imageUrl)) {
                dot.setVisibility(View.VISIBLE);
            } else {
                dot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final IAsyncDataSource<List<FindInfo>> createDataSource() {
        // buildQuery ignores pageIndex and builds the query from cacheKey alone, and refresh
        // always asks for page 0, so the list is a single page.
        return new BaseVolleySource<FindInfo>(com.obtalin.url.URLConst.api(), "find._findList", false) {
            @Override
            public String buildQuery(int pageIndex) {
                URLParam param = new URLParam(cacheKey);

                return param.buildEncodedQuery(true);
            }

            @Override
            public RequestHandle refresh(ResponseSender<List<FindInfo>> responseSender) throws Exception {
                return requestPage(responseSender, 0);
            }

            @Override
            public List<FindInfo> parseResponse(ResponseSender<List<FindInfo>> sender, boolean fromCache, JSONObject response) {
                if (FindFragment.this.getView() == null) {
                    // 组件已经销毁，不需要后续操作
                    sender.cancelled = true;
                    return new ArrayList<>();
                }
                // "data" is expected to be an array of rows, each an array of item objects; a
                // missing or non-array "data" yields an empty list.
                JSONArray jsonArray = response.optJSONArray("data");
                List<FindInfo> findList = new ArrayList<>();
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONArray jsonRow = jsonArray.optJSONArray(i);
                        List<FindInfo> rowList = new ArrayList<>();
                        if (jsonRow != null) {
                            int itemCount = jsonRow.length();
                            for (int j = 0; j < itemCount; j++) {
                                // optJSONObject returns null for a non-object element; the
                                // optString call below then throws NullPointerException, which the
                                // catch turns into a skipped item.
                                JSONObject item = jsonRow.optJSONObject(j);
                                FindInfo findInfo;
                                try {
                                    findInfo = new FindInfo();
                                    findInfo.keyword = item.optString("img");
                                    findInfo.title = item.optString("title");
                                    findInfo.subtitle = item.optString("text");
                                    findInfo.imageUrl = item.optString("url");
                                    // 需要展示红点的，在点击后认为已经读过
                                    int show = item.optInt("tips", 0);
                                    // Only a tips value of exactly 1 selects the entry; a missing
                                    // key defaults to 0.
                                    findInfo.selected = show == 1;
                                    findInfo.type = 0;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    findInfo = null;
                                }

                                if (findInfo != null) {
                                    rowList.add(findInfo);
                                }
                            }
                        }

                        // Trace: data [[a,b],[],[c]] gives a, b, separator, c, because the empty
                        // row adds nothing and no separator follows the last row; [[a],[b],[]]
                        // gives a, separator, b, separator, because only the trailing row is
                        // empty.
                        findList.addAll(rowList);

                        if (!rowList.isEmpty() && i != length - 1) {
                            findList.add(new FindInfo());
                        }
                    }
                }

                return findList;
            }
        };
    }
}
