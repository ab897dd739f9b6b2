/*
 * Builds a room list header from the k_room_header layout: three tabs with indicators, a search
 * button, and a family rank strip that shows a loading view until data arrives. A tab click stores
 * the position, restyles the tabs and reports the index to an optional OnMenuClickListener. Search
 * and the rank "all" link start activities directly. initViews runs from both constructors and
 * must finish before any setter is used, because the setters rely on the views it looks up.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.controller.LoginController;
import com.obtalin.family.activity.FamilyRankActivity;
import com.obtalin.family.utils.FamilyRankItemCell;
import com.obtalin.ktv.KtvRoomSearchActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.Util;
import com.utils.FinityItemLayout;

import java.util.List;

public class KRoomHeaderView extends LinearLayout implements View.OnClickListener {
    /**
     * Index of the selected tab, 0 to 2, matching the tags set in initViews.
     */
    public int currentTab;
    public TextView allTab;
    public TextView familyTab;
    public TextView focusTab;
    public View indicator1;
    public View indicator2;
    public View indicator3;
    public boolean showRoomListSwitcher = true;
    public View roomListSwitcher;
    public OnMenuClickListener listener;
    public FinityItemLayout rankLayout;
    public View loadingView;
    public final Context context;

    public KRoomHeaderView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public KRoomHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public int getPosition() {
        return currentTab;
    }

    /**
     * The selected tab is disabled so it cannot be clicked again, and its indicator is the only
     * one shown; any other position only updates currentTab.
     */
    public final void selectTab(int position) {
        currentTab = position;
        if (position == 0) { // 全部
            indicator1.setVisibility(VISIBLE);
            indicator2.setVisibility(INVISIBLE);
            indicator3.setVisibility(INVISIBLE);
            allTab.setEnabled(false);
            familyTab.setEnabled(true);
            focusTab.setEnabled(true);
        } else if (position == 1) { // 家族
            indicator2.setVisibility(VISIBLE);
            indicator1.setVisibility(INVISIBLE);
            indicator3.setVisibility(INVISIBLE);
            allTab.setEnabled(true);
            familyTab.setEnabled(false);
            focusTab.setEnabled(true);
        } else if (position == 2) { // 关注
            indicator3.setVisibility(VISIBLE);
            indicator1.setVisibility(INVISIBLE);
            indicator2.setVisibility(INVISIBLE);
            allTab.setEnabled(true);
            familyTab.setEnabled(true);
            focusTab.setEnabled(false);
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_room_with_all || id == R.id.tv_room_with_family || id == R.id.tv_room_with_focus) {
            // The tag holds the tab index set in initViews, so the click maps straight to a
            // position.
            int position = (Integer) v.getTag();
            selectTab(position);
            if (listener != null) {
                listener.onTabSelected(position);
            }
        } else if (id == R.id.search) {
            // Opens search only when showLoginDialogIfNeeded returns false.
            if (!LoginController.getInstance().showLoginDialogIfNeeded()) {
                ActivityManager.startActivityOfClass(KtvRoomSearchActivity.class);
            }
        } else if (id == R.id.tv_rank_all) {
            ActivityManager.startCurrentActivity(new Intent(getContext(), FamilyRankActivity.class));
        }
    }

    public final void initViews() {
        View.inflate(getContext(), R.layout.k_room_header, this);
        // The default params fill the parent's width and wrap the content's height.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        roomListSwitcher = findViewById(R.id.ll_room_list_switcher);
        // Field initializers have run by this point, so the switcher starts visible unless
        // setShowRoomListSwitcher hides it later.
        roomListSwitcher.setVisibility(showRoomListSwitcher ? VISIBLE : GONE);
        allTab = (TextView) findViewById(R.id.tv_room_with_all);
        allTab.setTag(0);
        allTab.setOnClickListener(this);
        familyTab = (TextView) findViewById(R.id.tv_room_with_family);
        familyTab.setTag(1);
        familyTab.setOnClickListener(this);
        focusTab = (TextView) findViewById(R.id.tv_room_with_focus);
        focusTab.setTag(2);
        focusTab.setOnClickListener(this);

        indicator1 = findViewById(R.id.indicator1);
        indicator2 = findViewById(R.id.indicator2);
        indicator3 = findViewById(R.id.indicator3);
        // Starts on the first tab without notifying the listener, which cannot be set yet.
        selectTab(0);

        View searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(this);

        // 4 dp in pixels serves both as the container's side padding and as the gap between rank
        // items.
        int space = Util.dpToPxContext(getContext(), 4f);
        View rankContainer = findViewById(R.id.rank_container);
        rankContainer.setPadding(space, 0, space, 0);

        rankLayout = findViewById(R.id.rank_layout);
        rankLayout.setVisibility(GONE);
        rankLayout.setChildCount(rankChildCount);
        rankLayout.setSpacing(space);
        // Sizes items so four fit across the screen after padding and gaps; for example, 1080 px
        // wide with a 12 px space gives (1080 - 24 - 36) / 4 = 255 px.
        int width = (int) ((metrics.widthPixels
                - space * 2 /*start & end padding*/
                - space * (rankChildCount - 1) /*item spacings*/) / 4f /*show 4 items per screen*/);
        rankLayout.setItemWidth(width);

        View rankAll = findViewById(R.id.tv_rank_all);
        rankAll.setOnClickListener(this);

        loadingView = findViewById(R.id.view_content_loading);
        // The loading view stays visible and the rank strip hidden until setDataSource is called.
        loadingView.setVisibility(VISIBLE);
    }

    public void setShowRoomListSwitcher(boolean show) {
        this.showRoomListSwitcher = show;
        roomListSwitcher.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Swaps the loading view for the rank strip and hands the list to rankLayout, with a new cell
     * and callback on each call.
     */
    public void setDataSource(List data) {
        loadingView.setVisibility(GONE);
        rankLayout.setVisibility(VISIBLE);

        FamilyRankSetter setter = new FamilyRankSetter();
        FamilyRankItemCell cell = new FamilyRankItemCell<>(0);
        cell.context = context;
        cell.headerCallback = setter;
        rankLayout.setDataSource(false, data, cell);
    }

    /**
     * initViews reads this above its declaration; a final field with a constant value is already
     * set when the constructor body runs.
     */
    public final int rankChildCount = 4;

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tab index 0 to 2 after the click has already restyled the tabs.
     */
    public interface OnMenuClickListener {
        void onTabSelected(int position);
    }
}
