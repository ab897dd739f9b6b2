/*
 * A menu header that inflates its layout into itself and turns each child of the inner ll_menu
 * layout into a button keyed by its position. Position 0 hands FeedActivity to ActivityManager,
 * sets the feed unread uid to -1 and posts EventData(2030, null) on the default EventBus. Position
 * 1 opens a web page titled with the act_album string, and position 2 starts GiftRankActivity. Any
 * later child does nothing when clicked.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.FeedActivity;
import com.obtalin.activity.GiftRankActivity;
import com.obtalin.event.EventData;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.IntentHelper;

import de.greenrobot.event.EventBus;

public class DiscoverHeadMenu extends LinearLayout {

    public DiscoverHeadMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DiscoverHeadMenu(Context context) {
        super(context);
        initViews();
    }

    /**
     * Each call inflates the layout again and appends it, so it should run once; both constructors
     * call it.
     */
    public final void initViews() {
        View.inflate(getContext(), R.layout.item_discover_head_menu_layout, this);

        LinearLayout menuLayout = (LinearLayout)findViewById(R.id.ll_menu);
        for (int i = 0, childCount = menuLayout.getChildCount(); i < childCount; i++) {
            View view = menuLayout.getChildAt(i);
            // Overwrites each child's XML id with its index, so after this the children can no
            // longer be found by their R.id values; the click switch relies on these index ids.
            view.setId(i);
            view.setTag(i);
            view.setClickable(true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    int index = (int) v.getTag(), id = v.getId();
                    switch (id) {
                        case 0:
                            ActivityManager.startActivityOfClass(FeedActivity.class);
                            Configure.getInstance().setFeedUnreadUid(-1);
                            EventBus.getDefault().post(new EventData(2030, null));
                            break;
                        case 1:
                            IntentHelper.openWebView(getContext().getString(R.string.act_album), "https://music.example/app/events/album/index.php");
                            break;
                        case 2:
                            ActivityManager.startCurrentActivity(new Intent(getContext(), GiftRankActivity.class));
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
}
