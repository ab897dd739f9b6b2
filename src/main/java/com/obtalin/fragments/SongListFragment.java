/*
 * Lazily shows one song list selected by a command string. onCreate reads the command,
 * pull-to-refresh flag and style from the arguments. initLazyView maps the command to a numeric
 * contentType, builds a fresh BaseSongListController around it and registers the fragment on the
 * default EventBus. Three onEventMainThread handlers then adjust the shown list: one rewrites a
 * song's description, one maps event codes to a challenge flag update or a reload for the matching
 * contentType, and one redraws for the current user's accessory events. onLazyViewDestroyed
 * destroys the helper, drops the controller and unregisters from EventBus.
 */
package com.obtalin.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.ultraptr.mvc.ComponentRefreshView;
import com.obtalin.component.ultraptr.mvc.MVCHelper;
import com.obtalin.controller.BaseSongListController;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.EventData;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.Accessory;
import com.obtalin.model.EventListItem;
import com.obtalin.model.SongSummary;
import com.obtalin.util.EventNotify;
import com.obtalin.util.IRefreshable;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

public class SongListFragment extends BaseLazyFragment implements IRefreshable {

    /**
     * Rebuilt in initLazyView and set to null in onLazyViewDestroyed; the event handlers and
     * updateSongChallenge read it.
     */
    public BaseSongListController controller;
    public String cmd;
    public boolean pullToRefresh = true;
    public int style = 0;
    /**
     * Defaults to 10, the same value as "song._top", so a command the switch does not list behaves
     * like that list in the event handlers.
     */
    public int contentType = 10;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song_list, container, false);
    }

    /**
     * Every factory-made instance is lazy, starts at style 0 and has pull-to-refresh off; onCreate
     * reads these values back.
     */
    public static SongListFragment newInstance(String cmd) {
        Bundle bundle = new Bundle();
        bundle.putString("cmd", cmd);
        bundle.putBoolean("PULL_TO_REFRESH", false);
        bundle.putInt("STYLE", 0);
        bundle.putBoolean("LAZY", true);

        SongListFragment f = new SongListFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public final void initLazyView(@NonNull View sourceView, @Nullable Bundle savedInstanceState) {
        // cmd must be non-null here, since a switch on a null String throws NullPointerException.
        // For example, "song._mv" yields 2, so only event codes 2069 and 2070 act on this list.
        switch (cmd) {
            case "song._recommend":
                contentType = 3;
                break;
            case "song._newSongOfNewPerson":
                contentType = 4;
                break;
            case "song._charmSong":
                contentType = 18;
                break;
            case "songeval._theVoiceList":
                contentType = 16;
                break;
            case "song._top":
                contentType = 10;
                break;
            case "song._mv":
                contentType = 2;
                break;
            case "song._newSong":
                contentType = 5;
                break;
            case "song._songRank":
                contentType = 17;
                break;
            // Unlisted commands keep the current contentType, which is 10 unless it was set from
            // outside.
            default:
                break;
        }
        // A new controller is built on every lazy init and given the endpoint, fragment, activity,
        // command and contentType before its views are set up.
        BaseSongListController songListController = new BaseSongListController();
        songListController.baseUrl = com.obtalin.url.URLConst.api();
        songListController.fragment = this;
        songListController.activity = getActivity();
        songListController.cmd = cmd;
        songListController.contentType = contentType;
        controller = songListController;
        Fragment parentFrag = getParentFragment();
        // Nested in a HomeFragment, the parent's refresh layout and handler drive this list; the
        // instanceof test already rejects null.
        if (parentFrag != null && parentFrag instanceof HomeFragment) {
            HomeFragment parent = (HomeFragment) parentFrag;
            ComponentRefreshView refreshView = new ComponentRefreshView(parent.refreshLayout,
                    sourceView.findViewById(R.id.gv_song), sourceView.findViewById(R.id.recom_pull_refresh_view), parent.refreshHandler);
            controller.refreshView = refreshView;
        }
        controller.initViewDataSource(style, findViewInRoot(R.id.root), pullToRefresh);
        // The helper's refresh state listener is replaced with the no-op one once the controller
        // has set up its views.
        controller.mvcHelper.refreshStateObserver.listener = new EmptyRefreshStateListener();
        // Registration comes last, once the controller exists, since the handlers read it.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onLazyViewDestroyed() {
        if (controller != null) {
            MVCHelper<List<SongSummary>> helper = controller.mvcHelper;
            if (helper != null) {
                helper.destroy();
            }
            // With the controller cleared, the EventData handler returns early after teardown.
            controller.activity = null;
            controller = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onLazyPause() {
        // Lifecycle logging only, tagged with cmd to tell list instances apart.
        LogUtils.logPrint("SongListFragment", "onPause:" + cmd);
    }

    @Override
    public final void onLazyResume() {
        LogUtils.logPrint("SongListFragment", "onResume:" + cmd);
    }

    @Override
    public final void refresh() {
        if (controller != null) {
            controller.refresh();
        }
    }

    /**
     * Copies the payload's hasMore into the adapter's hasMoreData; a null payload is ignored, and
     * any other payload type fails the cast. For example, with contentType 3 and hasMore true the
     * flag is set, and when another activity is on top, (3, true) is also posted.
     */
    public final void updateSongChallenge(EventData event) {
        Object payload = event.data;
        if (payload == null) {
            return;
        }
        EventListItem item = (EventListItem) payload;
        BaseSongListController songListController = this.controller;
        boolean challenged = item.hasMore;
        // outside the owning activity the change is also broadcast
        if (ActivityManager.getInstance().getTopActivity() != songListController.activity) {
            songListController.adapter.hasMoreData = challenged;
            EventNotify.postBoolEvent(songListController.contentType, challenged);
            return;
        }
        songListController.adapter.hasMoreData = challenged;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            cmd = args.getString("cmd");
            pullToRefresh = args.getBoolean("PULL_TO_REFRESH", true);
            style = args.getInt("STYLE", 0);
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.logPrint("SongListFragment", "setUserVisibleHint:" + cmd + ",isVisibleToUser:" + isVisibleToUser);
    }

    public void onEventMainThread(ClientEvent event) {
        // Event 1076 carries a SongSummary; the first listed song with the same songId gets its
        // desc replaced in place, and the adapter is not notified.
        if (event.type == 1076) {
            SongSummary songStatus = (SongSummary) event.data;
            if (songStatus != null) {
                long songId = songStatus.songId;
                String desc = songStatus.desc;
                BaseRecyclerAdapter adapter = controller.adapter;
                if (adapter != null) {
                    int size = adapter.dataList.size();
                    for (int i = 0; i < size; i++) {
                        SongSummary summary = (SongSummary) adapter.dataList.get(i);
                        if (summary.songId == songId) {
                            summary.desc = desc;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Each contentType has a pair of codes, one updating the challenge flag and one reloading; for
     * example, 2067 and 2068 act only when contentType is 3. Code 2037 refreshes when the event
     * data equals this fragment's cmd, and no case acts on contentType 17.
     */
    public void onEventMainThread(EventData event) {
        if (controller == null) return;
        switch (event.type) {
            case 2037:
                if (this.cmd != null && this.cmd.equals(event.data)) {
                    controller.refresh();
                }
                break;
            case 2067:
                if (contentType == 3) {
                    updateSongChallenge(event);
                }
                break;
            case 2068:
                if (contentType == 3) {
                    controller.reloadData();
                }
                break;
            case 2069:
                if (contentType == 2) {
                    updateSongChallenge(event);
                }
                break;
            case 2070:
                if (contentType == 2) {
                    controller.reloadData();
                }
                break;
            case 2073:
                if (contentType == 5) {
                    updateSongChallenge(event);
                }
                break;
            case 2074:
                if (contentType == 5) {
                    controller.reloadData();
                }
                break;
            case 2071:
                if (contentType == 4) {
                    updateSongChallenge(event);
                }
                break;
            case 2072:
                if (contentType == 4) {
                    controller.reloadData();
                }
                break;
            case 2063:
                if (contentType == 10) {
                    updateSongChallenge(event);
                }
                break;
            case 2062:
                if (contentType == 10) {
                    controller.reloadData();
                }
                break;
            case 2117:
                if (contentType == 16) {
                    updateSongChallenge(event);
                }
                break;
            case 2118:
                if (contentType == 16) {
                    controller.reloadData();
                }
                break;
            case 2123:
                if (contentType == 11) {
                    updateSongChallenge(event);
                }
                break;
            case 2124:
                if (contentType == 11) {
                    controller.reloadData();
                }
                break;
            case 2125:
                if (contentType == 18) {
                    updateSongChallenge(event);
                }
                break;
            case 2126:
                if (contentType == 18) {
                    controller.reloadData();
                }
                break;
        }
    }

    /**
     * Accessory events of type 4 for the current user cause one full redraw as soon as any listed
     * song's userId matches myUid; other users' events and lists without such a song change
     * nothing.
     */
    public void onEventMainThread(Accessory accessory) {
        if (accessory.type == 4
                && UserInfoManager.getInstance().isMyUid(accessory.uid)) {
            if (controller != null) {
                BaseRecyclerAdapter adapter = controller.adapter;
                if (adapter != null) {
                    int myUid = UserInfoManager.getInstance().myUid;
                    // redraw only when one of the listed songs is the current user's
                    Iterator iterator = adapter.dataList.iterator();
                    while (iterator.hasNext()) {
                        if (((SongSummary) iterator.next()).userId == myUid) {
                            controller.adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }
}
