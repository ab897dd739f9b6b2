/*
 * Applies a filter picked from the feed's option list: positions 0 and 1 change the stored feed
 * mode and post an EventData with code 2058 when the mode changes, then the title shows the chosen
 * filter name.
 */
package com.obtalin.activity;

import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.event.EventData;
import com.obtalin.im.fragments.AttenDialogFragment;

import de.greenrobot.event.EventBus;

public final class FeedItemClickListener implements AttenDialogFragment.OnItemClickListener {
    public final FeedActivity activity;

    public FeedItemClickListener(FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, Parcelable extra) {
        switch (position) {
            case 0:
                // If position 0 is picked while the mode is already 0, the method returns early
                // and the title is left unchanged.
                if (Configure.getInstance().getFeedMode() == 0) {
                    return;
                }
                Configure.getInstance().setFeedMode(0);
                EventBus.getDefault().post(new EventData(2058, 1));
                break;
            case 1:
                // Position 1 sets mode 1 only when the current mode is 0, so another non-zero mode
                // is kept; the title is still updated.
                if (Configure.getInstance().getFeedMode() == 0) {
                    Configure.getInstance().setFeedMode(1);
                    EventBus.getDefault().post(new EventData(2058, 1));
                }
                break;
            default:
                break;
        }
        // filterNames is indexed by the clicked position, so it needs an entry for every position
        // the dialog offers.
        FeedActivity activity2 = this.activity;
        activity2.titleTv.setText(activity2.getResources().getString(R.string.friends_feed_format, new Object[]{activity2.filterNames[position]}));
    }
}
