/*
 * Builds the discover screen header: a menu row, two room-list tabs ("all" and "family"), a search
 * entry, a link to the full ranking, and a ranking grid that replaces a loading view once data
 * arrives. Each menu click reaches the registered MenuClickListener first, then runs built-in
 * navigation by child index unless autoHandleClick is turned off. Tab clicks store the chosen
 * position, swap indicator visibility and enabled state, then report the position through
 * onTabSelected. setDataSource fills the grid through a FamilyListAdapter that reads FamilyInfo
 * fields.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alravex.R;

import com.obtalin.activity.FeedActivity;
import com.obtalin.activity.GiftRankActivity;
import com.obtalin.controller.LoginController;
import com.obtalin.UserSettings;
import com.obtalin.family.activity.FamilyRankActivity;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.family.utils.FamilyListAdapter;
import com.obtalin.ktv.KtvRoomSearchActivity;
import com.obtalin.event.MessageEvent;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.Util;
import com.utils.WebUtils;
import com.utils.FinityItemLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DiscoverHeaderView extends LinearLayout implements View.OnClickListener {

    private TextView tabAll, tabFamily;
    private View indicatorAll, indicatorFamily;
    /**
     * Last value passed to selectTab; only 0 and 1 change the tab views, but any int is stored and
     * returned.
     */
    private int position;
    private MenuClickListener menuClickListener;
    /**
     * When false, menu clicks are only reported to the listener and start nothing themselves.
     */
    private boolean autoHandleClick = true;
    /**
     * Read once by initView and updated by setShowRoomListSwitcher, which also applies it to the
     * view.
     */
    private boolean roomListSwitcherVisible = true;
    private View roomListSwitcherView;
    /**
     * Used both as the grid's child count and as the divisor for the item width.
     */
    private int rankColumns = 4;
    private FinityItemLayout rankLayout;
    private View contentLoadingView;

    public DiscoverHeaderView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DiscoverHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private View feedMarkView;
    private Context context;

    private void initView() {
        LinearLayout layout = this;
        // Inflating into this view attaches the layout's children directly, so the findViewById
        // calls below find them.
        LinearLayout.inflate(getContext(), R.layout.item_discover_header, layout);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        roomListSwitcherView = findViewById(R.id.ll_room_list_switcher);
        roomListSwitcherView.setVisibility(roomListSwitcherVisible ? View.VISIBLE : View.GONE);


        // Menu children are identified by their index, used as both id and tag
        LinearLayout menuLayout = findViewById(R.id.ll_menu);
        int childCount = menuLayout.getChildCount();
        // Each menu child gets its index as both id and tag, so the switch below maps the first
        // three children to cases 0, 1 and 2; any later child gets no built-in action.
        for (int i = 0; i < childCount; i++) {
            View v = menuLayout.getChildAt(i);
            v.setId(i);
            v.setTag(i);
            v.setClickable(true);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int item = (int) v.getTag();
                    // The listener runs before the autoHandleClick check, so it sees every menu
                    // click even when built-in navigation also runs.
                    if (menuClickListener != null) {
                        menuClickListener.onMenuItemClick(v, item);
                    }

                    if (!autoHandleClick) {
                        return;
                    }
                    switch (v.getId()) {
                        case 0: {
                            ActivityManager.startActivityOfClass(FeedActivity.class);
                            // Opening the feed resets the stored notice count and posts an event
                            // so subscribers can refresh.
                            UserSettings.getInstance().setFeedNoticeCount(-1);
                            EventBus.getDefault().post(new MessageEvent(2030, null));
                            break;
                        }

                        case 1: {
                            WebUtils.openWebPage(getContext().getString(R.string.act_album), "https://karaoke.example/app/events/album/index.php");
                            break;
                        }

                        case 2: {
                            ActivityManager.startCurrentActivity(new Intent(getContext(), GiftRankActivity.class));
                            break;
                        }
                    }
                }
            });
        }

        tabAll = findViewById(R.id.tv_room_with_all);
        tabAll.setTag(0);
        tabAll.setOnClickListener(this);

        tabFamily = (TextView) findViewById(R.id.tv_room_with_family);
        tabFamily.setTag(1);
        tabFamily.setOnClickListener(this);

        indicatorAll = findViewById(R.id.indicator1);
        indicatorFamily = findViewById(R.id.indicator2);
        // The header starts with the first tab selected.
        selectTab(0);

        feedMarkView = findViewById(R.id.feed_mark_iv);

        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.tv_rank_all).setOnClickListener(this);

        int space = Util.dp2px(getContext(), 12);

        rankLayout = findViewById(R.id.rank_layout);
        rankLayout.setVisibility(View.GONE);
        rankLayout.setChildCount(rankColumns);
        rankLayout.setSpacing(space);
        // Screen width minus two side margins and the gaps between columns, split evenly; e.g.
        // width 1080 with dp2px giving 30 for 10 and 36 for 12 yields (1080 - 60 - 108) / 4 = 228.
        int itemWidth = (int) ((dm.widthPixels -  Util.dp2px(getContext(), 10) * 2 - space * (rankColumns - 1))/(float)rankColumns);
        rankLayout.setItemWidth(itemWidth);

        contentLoadingView = findViewById(R.id.view_content_loading);
        // The loading view stays visible and the grid hidden until setDataSource is called.
        contentLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The selected tab is disabled, so clicking it again fires no click; values other than 0 or 1
     * leave the indicators and tabs unchanged.
     */
    public void selectTab(int position) {
        this.position = position;
        if (position == 0) {
            indicatorAll.setVisibility(View.VISIBLE);
            indicatorFamily.setVisibility(View.INVISIBLE);

            tabAll.setEnabled(false);
            tabFamily.setEnabled(true);
        } else if (position == 1) {
            indicatorFamily.setVisibility(View.VISIBLE);
            indicatorAll.setVisibility(View.INVISIBLE);

            tabAll.setEnabled(true);
            tabFamily.setEnabled(false);
        }
    }

    public int getPosition() {
        return this.position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_room_with_all:
            case R.id.tv_room_with_family: {
                // The tags set in initView (0 for all, 1 for family) become the tab position.
                int pos = (int) v.getTag();

                selectTab(pos);
                if (menuClickListener != null) {
                    menuClickListener.onTabSelected(v, pos);
                }
                break;
            }

            case R.id.tv_rank_all: {
                ActivityManager.startCurrentActivity(new Intent(getContext(), FamilyRankActivity.class));
                break;
            }

            case R.id.search: {
                // The search screen opens only when no login dialog was shown.
                if (!LoginController.getInstance().showLoginDialogIfNeeded()) {
                    ActivityManager.startActivityOfClass(KtvRoomSearchActivity.class);
                }
                break;
            }
        }
    }

    /**
     * Takes a raw List; the mapper below casts nothing itself, so the items are expected to be
     * FamilyInfo objects.
     */
    public void setDataSource(List roomItems) {
        // Every call swaps loading for the grid and builds a new adapter over the given list.
        contentLoadingView.setVisibility(View.GONE);
        rankLayout.setVisibility(View.VISIBLE);
        FamilyListAdapter<FamilyInfo> adapter = new FamilyListAdapter<>(context, new FamilyListAdapter.FamilyItemMapper<FamilyInfo>() {
            @Override
            public String getScore(FamilyInfo item) {
                // Shows the honor value as a formatted count with an empty suffix.
                return Util.formatCount(item.honor, "");
            }

            @Override
            public int getId(FamilyInfo item) {
                return item.id;
            }

            @Override
            public String getName(FamilyInfo item) {
                return item.name;
            }

            @Override
            public String getAvatar(FamilyInfo item) {
                return item.pic;
            }
        });
        rankLayout.setDataSource(false, roomItems, adapter);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setFeedViewVisible(int visible) {
        feedMarkView.setVisibility(visible);
    }

    public void setOnAutoHandleClick(boolean b) {
        autoHandleClick = b;
    }

    public void setOnMenuClickListener(MenuClickListener listener) {
        menuClickListener = listener;
    }

    public interface MenuClickListener {
        void onMenuItemClick(View view, int pos);

        void onTabSelected(View view, int pos);
    }

    public void setShowRoomListSwitcher(boolean visible) {
        roomListSwitcherVisible = visible;
        roomListSwitcherView.setVisibility(roomListSwitcherVisible ? View.VISIBLE : View.GONE);
    }
}
