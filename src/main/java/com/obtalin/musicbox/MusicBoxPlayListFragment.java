/*
 * Shows the songs of one music box catalog in a three-column grid, paged by the list base class
 * with the catalog's umsId added to each request. Tapping a song outside selection mode gives the
 * MusicBox singleton a listMusicSheet command and fetches its songs. When that load reports a
 * list, the host activity is finished. The edit button offers delete or move; either choice enters
 * a selection mode in which taps toggle ids in selectedIds and the bottom button runs
 * pendingAction. Delete sends musicbox.changeSongs through SongDataMgr, and onSuccess removes the
 * matching rows; move opens MusicBoxCatalogFragment with the selected ids.
 */
package com.obtalin.musicbox;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.adapter.SongListAdapter;
import com.obtalin.component.ultraptr.mvc.ILoadViewFactory;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.fragments.SimpleListFragment;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.MusicBoxCatalog;
import com.obtalin.model.SongSummary;
import com.obtalin.url.URLParam;
import com.obtalin.util.GridItemDecoration;
import com.obtalin.util.IFragmentsHost;
import com.obtalin.util.ResUtils;
import com.obtalin.util.ServerReply;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the list screen and also as the listener for SongDataMgr replies (onSuccess, onError)
 * and MusicBox loading (onSongsLoaded). selectionMode and selectedIds are shared by the item click
 * listener, bindItem, dataObserver and resetSelection, so a change to one must be kept consistent
 * with the others.
 */
public class MusicBoxPlayListFragment extends SimpleCmdListFragment implements IFragmentsHost.IFragmentChild, View.OnClickListener, BottomOptionsDialog.OnOptionsClickListener, SongDataMgr.DataListener, MusicBox.Listener {
    public TextView editButton;
    public View playAllView;
    public MusicBoxCatalog catalog;
    public TextView bottomActionButton;
    /**
     * True from the choice of delete or move in onOptionClick until resetSelection; while it is
     * true, item taps toggle selection instead of loading songs.
     */
    public boolean selectionMode = false;
    /**
     * Holds the songId values of checked rows; as a HashSet its iteration order, and so the order
     * of joined ids, need not match list order.
     */
    public final HashSet selectedIds = new HashSet<>();

    /**
     * Joins the selected ids with commas, e.g. ids 12 and 7 give "12,7" or "7,12" depending on set
     * order; an empty set gives "".
     */
    public static String getSelectedIdsString(MusicBoxPlayListFragment o) {
        final StringBuilder sb = new StringBuilder();

        Iterator iter = o.selectedIds.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next());
            sb.append(',');

        }
        // Each id is followed by a comma, so the last one is stripped; the len > 0 check keeps
        // charAt from reading index -1 when nothing was appended.
        int len = sb.length();
        if (len > 0 && sb.charAt(len - 1) == ',') {
            sb.deleteCharAt(len - 1);
        }

        return sb.toString();

    }

    public final class ItemClickListener extends BaseRecyclerAdapter.SimpleRecyclerItemClickListener {

        @Override
        public final void onItemClick(View view, int position) {
            final MusicBoxPlayListFragment o = MusicBoxPlayListFragment.this;
            final HashSet selectedIds = o.selectedIds;

            SongSummary songSummary;

            // With no adapter there is no item to resolve, so the click is ignored.
            BaseRecyclerAdapter adapter = o.dataAdapter;
            if (null != adapter) {
                songSummary = (SongSummary) adapter.getItem(position);
            } else {
                return;
            }


            if (o.selectionMode) {
                // The checkbox of the tapped row is toggled in place rather than by rebinding the
                // list.
                final View iconView = view.findViewById(R.id.checkbox);
                if (selectedIds.contains(songSummary.songId)) {
                    iconView.setVisibility(View.GONE);
                    selectedIds.remove(songSummary.songId);

                } else {
                    selectedIds.add(songSummary.songId);
                    iconView.setVisibility(View.VISIBLE);
                }

                // The button only changes on transitions: becoming empty restores the grey hint
                // with no click action, and reaching one selection shows the red action text with
                // its click handler; sizes above one leave it unchanged.
                if (selectedIds.isEmpty()) {
                    o.setActionButtonMode(false);

                } else if (selectedIds.size() == 1) {
                    o.setActionButtonMode(true);

                }


            } else {
                // Outside selection mode the tapped song is passed on so the command carries its
                // id.
                o.loadSongList(songSummary);
            }
        }
    }

    public SongDataMgr songDataMgr;

    public String defaultHint;
    public String selectHint;
    /**
     * Set by onOptionClick to deleteSongsTask or moveSongsTask and run by the bottom button once
     * at least one song is selected.
     */
    public Runnable pendingAction;
    /**
     * Sends the change request with this catalog's umsId and the joined ids; the reply is handled
     * in onSuccess, which receives it through the listener registered in initLazyView for this
     * command name.
     */
    public final Runnable deleteSongsTask = new Runnable() {
        @Override
        public final void run() {
            songDataMgr.sendCmd(null, "musicbox.changeSongs", new String[]{
                    "cmd", "musicbox.changeSongs",
                    "umsId", String.valueOf(MusicBoxPlayListFragment.this.catalog.umsId),
                    "songs", getSelectedIdsString(MusicBoxPlayListFragment.this)});

        }
    };
    /**
     * Makes no server call itself; it opens the catalog list in user-music-sheet mode so the
     * destination can be picked there.
     */
    public final Runnable moveSongsTask = new Runnable() {
        @Override
        public final void run() {
            IFragmentsHost fragmentsHost = getFragmentsHost();
            if (null != fragmentsHost) {
                MusicBoxCatalog catalog = MusicBoxPlayListFragment.this.catalog;
                String songsIdStr = getSelectedIdsString(MusicBoxPlayListFragment.this);
                Bundle args = SimpleCmdListFragment.newArguments("musicbox.userMusicSheet", true, false, true, "");
                // The source catalog and moving ids are attached only when catalog is set.
                if (null != catalog && null != songsIdStr) {
                    args.putParcelable("FROM_CATALOG", catalog);
                    args.putString("MOVING_SONGS", songsIdStr);
                }
                MusicBoxCatalogFragment fragment = new MusicBoxCatalogFragment();
                fragment.setArguments(args);
                fragmentsHost.addFragment(fragment, getString(R.string.music_box_catalog_move_to));
            }

        }
    };

    /**
     * Keeps the controls in step with the adapter on every full data change: play-all and edit are
     * hidden when the list is empty, and the bottom button shows only when rows exist and
     * selection mode is on. Deleting the last song hides all three.
     */
    public final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public final void onChanged() {
            MusicBoxPlayListFragment o = MusicBoxPlayListFragment.this;
            BaseRecyclerAdapter adapter = o.dataAdapter;
            // The adapter is read without a null check because the observer is registered only in
            // initLazyView, after dataAdapter exists.
            final boolean empty = adapter.dataList.isEmpty();
            o.playAllView.setVisibility(empty ? View.GONE : View.VISIBLE);
            if (null != o.editButton) {
                o.editButton.setVisibility(empty ? View.GONE : View.VISIBLE);
            }

            boolean show = empty ? false : o.selectionMode;
            o.bottomActionButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public final void onSongsLoaded(List<SongSummary> list) {
        // Stops listening first so one fetch causes one reaction; a null list only dismisses the
        // host dialog and leaves the screen open.
        MusicBox.getInstance().listeners.remove(this);
        final IFragmentsHost fragmentsHost = getFragmentsHost();
        if (null != fragmentsHost) {
            fragmentsHost.dismissDialog();
        }
        if (null != list) {
            final Activity activity = getActivity();
            if (null != activity) {
                activity.finish();

            }

        }
    }

    @Override
    public final ArrayList parseResponse(JSONObject response) {
        ArrayList ret = new ArrayList();
        JSONObject data = response.optJSONObject("data");
        if (null != data) {
            JSONArray jsonDataList = data.optJSONArray("list");
            if (null != jsonDataList) {
                for (int i = 0, size = jsonDataList.length(); i < size; ++i) {
                    ret.add(new SongSummary(jsonDataList.optJSONObject(i)));
                }
            }
        }
        return ret;
    }

    /**
     * Sets a loading subtitle, registers as a MusicBox listener (removed in onSongsLoaded or
     * onLazyViewDestroyed), builds the command for this catalog, attaches the tapped song's id
     * when one is given, makes it current and fetches. catalog must be non-null here.
     */
    public final void loadSongList(SongSummary songSummary) {
        IFragmentsHost fragmentsHost = getFragmentsHost();
        if (null != fragmentsHost) {
            fragmentsHost.setSubtitle(getString(R.string.music_box_play_list_loading));

        }
        MusicBox mb = MusicBox.getInstance();
        mb.addListener(this);
        MusicBoxCmd cmd = MusicBoxCmd.create("musicbox.listMusicSheet", new String[]{String.valueOf(catalog.umsId)}, catalog.name);
        if (null != songSummary) {
            cmd.songId = songSummary.songId;
        }
        mb.currentCmd = cmd;
        mb.fetchSongs(false);
    }

    @Override
    public final void appendParams(String url, URLParam params, int start) {
        super.appendParams(url, params, start);
        // catalog is read without a check, so the "CATALOG" argument must have been supplied.
        params.putInt("umsId", catalog.umsId);

    }

    @Override
    public final void initLazyView(View root, @Nullable Bundle savedInstanceState) {
        super.initLazyView(root, savedInstanceState);
        final IFragmentsHost fragmentsHost = getFragmentsHost();
        if (null != fragmentsHost) {
            if (null != catalog) {
                fragmentsHost.setTitle(catalog.name);
            }
            // The edit button lives in the host's view (action_right), so it stays null without a
            // host; the other methods check it before use.
            editButton = (TextView) fragmentsHost.findViewById(R.id.action_right);
            editButton.setText(R.string.edit);
            editButton.setOnClickListener(this);

        }

        playAllView = bindClickById(R.id.btn_play_all, this);
        // Other methods use this button without a null check, so the layout is expected to contain
        // it.
        bottomActionButton = (TextView) findViewOrNull(R.id.btn_bottom_action);

        dataAdapter.itemClickListener = new ItemClickListener();
        // The observer and the SongDataMgr listener registered here are both removed in
        // onLazyViewDestroyed.
        dataAdapter.registerAdapterDataObserver(dataObserver);

        songDataMgr = SongDataMgr.getInstance();
        songDataMgr.registerListener(this, new DataFilter("musicbox.changeSongs"));

    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            // Stays null when the argument is absent; the title is then left unset.
            catalog = (MusicBoxCatalog) args.getParcelable("CATALOG");
        }
    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {
            // 操作
            case R.id.action_right:
                // In selection mode the edit button acts as cancel and clears the selection
                // instead of opening the options.
                if (selectionMode) {
                    resetSelection();
                    return;
                }

                // Option values are string resource ids, which onOptionClick compares to pick
                // delete or move.
                ArrayList dataList = new ArrayList();
                dataList.add(R.string.music_box_play_List_action_delete);
                dataList.add(R.string.music_box_play_List_action_move);
                BottomOptionsDialog dialog = BottomOptionsDialog.newIntInstance(dataList, this);
                dialog.show(getChildFragmentManager(), "BottomOptionsDialog_PlayListAction");
                return;
            case R.id.btn_play_all:
                // Starts from the first item; dataObserver hides this button when the list is
                // empty.
                loadSongList((SongSummary) dataAdapter.getItem(0));
                break;

            default:
                break;
        }

    }

    @Override
    public final RecyclerView.LayoutManager createLayoutManager(FragmentActivity activity) {
        // Three columns, matching the span count given to GridItemDecoration in setupRecyclerView.
        return new GridLayoutManager(activity, 3);
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_music_box_play_list;
    }

    @Override
    public final int getItemLayout(int itemType) {
        return R.layout.item_music_box_song;
    }

    @Override
    public final void bindItem(BaseRecyclerAdapter.Holder holder, Object data, int position, int itemTpe) {
        final SongSummary song = (SongSummary) data;
        SongListAdapter.bindSongItem(Glide.with(MusicBoxPlayListFragment.this), holder, song, "MusicBoxPlayListFragment");

        final View checkBox = holder.findView(R.id.checkbox);
        // Visibility is set on every bind so recycled holders do not keep a checkbox from another
        // row or from an earlier selection.
        checkBox.setVisibility(selectionMode && selectedIds.contains(song.songId) ? View.VISIBLE : View.GONE);

    }

    @Override
    public final void onLazyViewDestroyed() {
        super.onLazyViewDestroyed();

        dataAdapter.unregisterAdapterDataObserver(dataObserver);

        // Removes both listeners so no callback reaches this fragment after its view is gone.
        songDataMgr.unregisterListener(this);
        MusicBox.getInstance().listeners.remove(this);

    }

    @Override
    public final void onError(String url, ResponseError error) {
        StatusCodeUtils.showVolleyError(error);
    }

    @Override
    public final void onSuccess(Object responseData, String url) {
        // The command name and its parameters are read back from the request url; only
        // musicbox.changeSongs replies are handled.
        HashMap vals = SongDataMgr.parseKeyValues(url);
        String cmd = (String) vals.get("cmd");
        if (cmd.equals("musicbox.changeSongs")) {
            LogUtils.logPrint("MusicBoxPlayListFragment", "ChangeMusicSongs");
            JSONObject response = (JSONObject) responseData;
            if (ServerReply.succeeded(response)) {
                // 更新本地数据
                String newUmsId = (String) vals.get("newUmsId");
                // A request without newUmsId is treated as a plain delete and gets the success
                // toast; a move carries it and shows none here.
                if (TextUtils.isEmpty(newUmsId)) {
                    // 无需移动
                    TipHelper.showStringRes(R.string.music_box_play_List_action_delete_success, Toast.LENGTH_SHORT);
                }
                String deleteIdsStr = (String) vals.get("songs");
                if (!TextUtils.isEmpty(deleteIdsStr)) {
                    // Each id, e.g. "12" from "12,7", is searched for linearly and the first row
                    // with that songId is removed; ids that fail to parse stay 0 and, like other
                    // non-positive ids, are skipped.
                    String[] deleteIds = deleteIdsStr.split(",");
                    List rowList = dataAdapter.dataList;
                    for (String idStr : deleteIds) {
                        int id = 0;
                        try {
                            id = Integer.parseInt(idStr);
                        } catch (Exception e) {
                        }
                        int index = -1;
                        if (id > 0) {
                            List searchList = dataAdapter.dataList;
                            for (int i = 0, size = searchList.size(); i < size; ++i) {
                                if (((SongSummary) searchList.get(i)).songId == id) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        if (index != -1) {
                            rowList.remove(index);
                        }

                    }
                    // The full notify triggers dataObserver to update the controls; when no rows
                    // remain, the loader's empty view is shown as well.
                    dataAdapter.notifyDataSetChanged();
                    if (dataAdapter.dataList.isEmpty()) {
                        ILoadViewFactory.ILoadView loadView = controller.helper.loadView;
                        if (null != loadView) {
                            loadView.showEmptyView();
                        }

                    }


                }
                // Selection is cleared after any successful reply; on a failed reply the selection
                // stays as it was.
                resetSelection();
            }
        }
    }


    @Override
    public final void onShown() {
        // Every time the fragment is shown again, for example after returning from the move
        // screen, selection mode is left.
        resetSelection();
    }

    /**
     * Leaves selection mode: restores the Edit label and click handler, hides edit on an empty
     * list, hides the bottom button and rebinds all rows so their checkboxes clear.
     */
    public final void resetSelection() {
        if (null != editButton) {
            editButton.setText(R.string.edit);
            boolean show = dataAdapter.dataList.isEmpty() ? false : true;
            editButton.setVisibility(show ? View.VISIBLE : View.GONE);
            editButton.setOnClickListener(this);
        }

        selectedIds.clear();
        bottomActionButton.setVisibility(View.GONE);
        selectionMode = false;
        dataAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onOptionClick(int position, int value, String name) {
        if (value == R.string.music_box_play_List_action_delete) {
            selectedIds.clear();
            selectionMode = true;
            dataAdapter.notifyDataSetChanged();
            defaultHint = getString(R.string.music_box_play_List_action_delete_tips);
            selectHint = getString(R.string.music_box_play_List_action_delete_select);
            pendingAction = deleteSongsTask;
            setActionButtonMode(false);

            editButton.setText(R.string.music_box_play_List_action_delete_cancel);
            return;
        } else if (value == R.string.music_box_play_List_action_move) {
            selectedIds.clear();
            selectionMode = true;
            dataAdapter.notifyDataSetChanged();
            defaultHint = getString(R.string.music_box_play_List_action_move_tips);
            selectHint = getString(R.string.music_box_play_List_action_move_select);
            pendingAction = moveSongsTask;
            setActionButtonMode(false);

            editButton.setText(R.string.music_box_play_List_action_move_cancel);
            return;
        }
    }


    /**
     * true shows selectHint in red and runs pendingAction on tap; false shows defaultHint in grey
     * with no click action, so taps do nothing until a song is chosen. The button is made visible
     * in both cases.
     */
    public final void setActionButtonMode(boolean isSelectMode) {
        if (isSelectMode) {
            bottomActionButton.setText(selectHint);
            bottomActionButton.setTextColor(ResUtils.getColor(R.color.fontcolor_red));
            bottomActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // pendingAction is read at tap time, so the task chosen last is the one run.
                    Runnable action = pendingAction;
                    if (null != action) {
                        action.run();
                    }
                }
            });
        } else {
            bottomActionButton.setTextColor(ResUtils.getColor(R.color.fontcolor_shallowblack));
            bottomActionButton.setText(defaultHint);
            bottomActionButton.setOnClickListener(null);
        }
        bottomActionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void setupRecyclerView(SimpleListFragment.SimpleRecyclerViewController controller) {
        super.setupRecyclerView(controller);
        // Spacing of 8dp between the three columns, then the page background colour.
        controller.addItemDecoration(new GridItemDecoration(3, Util.dpToPxContext(getActivity(), 8.0F), false, true));
        setPageBackgroundColor(ResUtils.getColor(R.color.dm_color_light_deep_gray_bg));

    }
}
