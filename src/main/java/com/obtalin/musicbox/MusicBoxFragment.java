/*
 * Shows a start page with a fixed local list of two commands and a header that opens the user's
 * catalogs. Tapping a command makes this fragment a listener of the MusicBox singleton, sets that
 * command as current and starts the fetch. When onSongsLoaded fires, the fragment removes itself
 * as a listener, dismisses the host dialog and, if songs arrived, finishes the activity.
 */
package com.obtalin.musicbox;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.ultraptr.mvc.IAsyncDataSource;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.fragments.SimpleListFragment;
import com.obtalin.model.CmdPlayList;
import com.obtalin.model.SongSummary;
import com.obtalin.model.datasource.LocalDataSource;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.IFragmentsHost;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MusicBoxFragment extends SimpleListFragment implements IFragmentsHost.IFragmentChild,
        MusicBox.Listener {
    public TextView actionRightView;

    @Override
    public final void onSongsLoaded(List<SongSummary> songs) {
        // Removes itself first, so each tap produces at most one callback. The activity is
        // finished only when the song list is non-null.
        MusicBox.getInstance().listeners.remove(this);
        IFragmentsHost host = getFragmentsHost();
        if (null != host) {
            host.dismissDialog();
        }
        if (null != songs) {
            Activity activity = getActivity();
            if (null != activity) {
                activity.finish();
            }
        }
    }

    @Override
    public final void onLazyViewDestroyed() {
        super.onLazyViewDestroyed();
        // Stops MusicBox from calling back after the view is gone, for example while a fetch is
        // still running.
        MusicBox.getInstance().listeners.remove(this);
    }

    @Override
    public final void initLazyView(View rootView, @Nullable Bundle savedInstanceState) {
        super.initLazyView(rootView, savedInstanceState);
        View headerView = View.inflate(rootView.getContext(), R.layout.item_music_box_header, null);
        headerView.findViewById(R.id.text).setOnClickListener(v -> {
            IFragmentsHost host = getFragmentsHost();
            if (null != host) {
                SimpleCmdListFragment fragment = new MusicBoxCatalogFragment();
                // No FROM_CATALOG or MOVING_SONGS arguments are set, so the catalog page opens in
                // browse mode.
                Bundle args = SimpleCmdListFragment.newArguments("musicbox.userMusicSheet", true, false, true, "");
                fragment.setArguments(args);
                String title = getString(R.string.music_box_my_collection);
                host.addFragment(fragment, title);
                host.setTitle(title);
            }
        });
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dataAdapter.headerView = headerView;
        dataAdapter.itemClickListener = new BaseRecyclerAdapter.SimpleRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CmdPlayList list = (CmdPlayList) dataAdapter.getItem(position);
                if (null != list) {
                    IFragmentsHost host = getFragmentsHost();
                    if (null != host) {
                        host.setSubtitle(getString(R.string.music_box_play_list_loading));
                    }
                    MusicBox box = MusicBox.getInstance();
                    // The listener is registered before fetchSongs so that a fast reply cannot be
                    // missed.
                    box.addListener(MusicBoxFragment.this);
                    // The item's name is passed as the command and its url as the title. The
                    // single null element fills params[0] for the commands that read it.
                    box.currentCmd = MusicBoxCmd.create(list.name, new String[]{null}, list.url);
                    box.fetchSongs(false);
                }
            }
        };
        IFragmentsHost host = getFragmentsHost();
        if (null != host) {
            actionRightView = (TextView) host.findViewById(R.id.action_right);
            if (null != actionRightView) {
                // This page has no top-right action, so the view shared through the host is hidden
                // here and again in onShown.
                actionRightView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final int getItemLayout(int itemViewType) {
        return R.layout.item_cmd_play_list;
    }

    @Override
    public final void onShown() {
        IFragmentsHost host = getFragmentsHost();
        if (null != host) {
            host.setTitle(getString(R.string.music_box_choose_songs));
        }
        if (null != actionRightView) {
            actionRightView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void bindItem(BaseRecyclerAdapter.Holder holder, Object data, int position, int itemViewType) {
        CmdPlayList item = (CmdPlayList) data;
        TextView tvName = (TextView) holder.findView(R.id.text);
        // Rows display the item's url field.
        tvName.setText(item.url);
    }

    @Override
    public final IAsyncDataSource<List<CmdPlayList>> createDataSource() {
        // The data comes from two fixed entries built in memory, with no network request.
        return new LocalDataSource<CmdPlayList>() {
            @Override
            public final ArrayList<CmdPlayList> queryLocal() {
                ArrayList<CmdPlayList> list = new ArrayList<>();
                list.add(new CmdPlayList("song._songRank", getString(R.string.good_voice)));
                list.add(new CmdPlayList("judge._getJudgeSongList", getString(R.string.music_box_random_listen)));
                return list;
            }
        };
    }

    @Override
    public final void setupRecyclerView(SimpleListFragment.SimpleRecyclerViewController lvc) {
        super.setupRecyclerView(lvc);
        int gap = Util.dpToPxContext(getActivity(), 12);
        ColorDrawable divider = new ColorDrawable(ResUtils.getColor(R.color.dm_color_divider));
        DividerItemDecoration decoration = new DividerItemDecoration(true, divider, gap, 0, Util.dpToPxContext(getActivity(), 0.5f), false);
        lvc.addItemDecoration(decoration);
        setPageBackgroundColor(ResUtils.getColor(R.color.dm_color_light_deep_gray_bg));
    }
}
