/*
 * Shows one song grid chosen by the "cmd" intent extra. The command sets the column count and
 * header images, then a BaseSongListController built from that command loads the list into the
 * root view. The time of the last refresh is kept in preferences under command + "_time" and shown
 * in the header; it is updated each time a refresh ends with a non-null item. Tapping the action
 * bar retries the load, and EventBus events on the main thread can retry the list, complete a
 * refresh or update its has-more flag. releaseData destroys the MVC helper, detaches the
 * controller and unregisters from EventBus.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.component.ultraptr.mvc.IDataAdapter;
import com.obtalin.component.ultraptr.mvc.MVCHelper;
import com.obtalin.component.ultraptr.mvc.OnRefreshStateChangeListener;
import com.obtalin.controller.BaseSongListController;
import com.obtalin.event.EventData;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.EventListItem;
import com.obtalin.model.SongSummary;
import com.obtalin.util.EventNotify;
import com.obtalin.util.TipHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BaseGridActivity extends BaseActivity {
    public String command;
    public BaseSongListController songListController;
    /**
     * Column count for any command the switch below does not match; it is also passed to the
     * controller as contentType.
     */
    public int spanCount = 10;
    public Configure configure;
    /**
     * Built in initContent from a localized pattern resource and used for both the stored and the
     * live refresh times.
     */
    public SimpleDateFormat timeFormat;
    public TextView refreshTimeView;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.act_grid);
        Intent intent = getIntent();
        command = intent.getStringExtra("cmd");
        configure = Configure.getInstance();
        String timeFmt = getString(R.string.refresh_time_format);
        timeFormat = new SimpleDateFormat(timeFmt);
        // A missing or empty command leaves nothing to load, so a tip is shown and the activity
        // finishes before any view lookup, controller setup or EventBus registration.
        if (TextUtils.isEmpty(command)) {
            TipHelper.showStringRes(R.string.data_is_empty, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        View bar = findViewById(R.id.action_bar);
        ImageView textImageView = (ImageView) findViewById(R.id.text_img_iv);
        // Each known command sets its own column count and header artwork. For example,
        // "song._newSong" gives spanCount 5, which the controller then receives as contentType.
        // Any other command keeps 10 and the layout's default images.
        switch (command) {
            case "song._mv":
                spanCount = 2;
                bar.setBackgroundResource(R.drawable.home_mv_head);
                textImageView.setImageResource(R.drawable.home_mv_head_text);
                break;
            case "song._recommend":
                spanCount = 3;
                bar.setBackgroundResource(R.drawable.home_hot_song_head);
                textImageView.setImageResource(R.drawable.home_hot_song_head_text);
                break;
            case "song._newSong":
                spanCount = 5;
                bar.setBackgroundResource(R.drawable.home_new_song_head);
                textImageView.setImageResource(R.drawable.home_new_song_head_text);
                break;
            case "song._newSongOfNewPerson":
                spanCount = 4;
                bar.setBackgroundResource(R.drawable.home_new_star_head);
                textImageView.setImageResource(R.drawable.home_new_star_head_text);
                break;
        }
        // The controller's fields must all be set before initViewDataSource runs, because that
        // call builds the list from them and from the root view.
        BaseSongListController controller = new BaseSongListController();
        controller.baseUrl = com.obtalin.url.URLConst.api();
        controller.activity = this;
        controller.cmd = command;
        controller.contentType = spanCount;
        songListController = controller;
        songListController.initViewDataSource(0, findViewById(R.id.root), true);
        refreshTimeView = (TextView) findViewById(R.id.tv_refresh_time);
        // A stored value of 0 means this command has never been refreshed. The label is then made
        // INVISIBLE, which keeps its space, until the first refresh completes.
        long time = configure.preferences.getLong(command + "_time", 0L);
        if (time > 0) {
            refreshTimeView.setText(getString(R.string.refresh_at, timeFormat.format(new Date(time))));
        } else {
            refreshTimeView.setVisibility(View.INVISIBLE);
        }
        // Called after each refresh. A null item counts as no data and leaves both the label and
        // the stored time unchanged.
        songListController.mvcHelper.refreshStateObserver.listener = new OnRefreshStateChangeListener() {
            @Override
            public void onEndRefresh(IDataAdapter source, Object item) {
                if (refreshTimeView == null || item == null) {
                    return;
                }
                if (refreshTimeView.getVisibility() != View.VISIBLE) {
                    refreshTimeView.setVisibility(View.VISIBLE);
                }
                // Writes under the same key that is read above, so the next launch with this
                // command shows this time.
                long now = System.currentTimeMillis();
                // Remember when this list was last refreshed
                SharedPreferences.Editor editor = configure.preferences;
                editor.putLong(command + "_time", now);
                editor.apply();
                refreshTimeView.setText(getString(R.string.refresh_at, timeFormat.format(new Date(now))));
            }

            @Override
            public void onStartRefresh(IDataAdapter source) {
            }
        };
        bar.setOnClickListener(view -> {
            if (songListController != null) {
                songListController.onRetry();
            }
        });
        // Registration happens only after all views are wired, and the early return above skips
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void releaseData() {
        // Destroying the helper and clearing controller.activity drop the controller's link to
        // this activity. Setting the field to null also turns later action-bar taps into no-ops.
        if (songListController != null) {
            MVCHelper<List<SongSummary>> helper = songListController.mvcHelper;
            if (helper != null) {
                helper.destroy();
            }
            songListController.activity = null;
            songListController = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted EventData; event types not listed are
     * ignored.
     */
    public void onEventMainThread(EventData d) {
        switch (d.type) {
            case 2037:
                // Retries only when the event's data equals this activity's command, so other open
                // grid screens ignore it.
                if (command != null && command.equals(d.data)) {
                    if (songListController != null) {
                        songListController.onRetry();
                    }
                }
                break;
            case 2068:
            case 2070:
            case 2072:
            case 2074:
                songListController.onRefreshComplete();
                break;
            case 2067:
            case 2069:
            case 2071:
            case 2073:
                if (d.data == null) {
                    break;
                }
                // The cast expects events 2067, 2069, 2071 and 2073 to carry an EventListItem.
                // Both branches below copy hasMore into the adapter.
                EventListItem item = (EventListItem) d.data;
                // Forward the state only when this list is not the one in front
                if (ActivityManager.getInstance().getTopActivity() != songListController.activity) {
                    songListController.adapter.hasMoreData = item.hasMore;
                    // The boolean event is keyed by contentType, which is the span count chosen in
                    // initContent.
                    EventNotify.postBoolEvent(songListController.contentType, item.hasMore);
                } else {
                    songListController.adapter.hasMoreData = item.hasMore;
                }
                break;
        }
    }

}
