/*
 * Lists the user's locally recorded songs for one category and lets them be selected and deleted
 * in bulk. onCreateView reads TYPE and calls search, which queries the local_song table on a
 * worker thread, builds a LocalSongAdapter and sends message 1 to ListLoadHandler. The handler
 * then swaps the loading view for the list or for the empty tips. Selection mode is entered and
 * left through the ClientEvents 1069 and 1070 and through the adapter's callbacks. The delete
 * menu's buttons select all, clear the selection, or delete the selection from both the adapter
 * and the table. The fragment is registered with EventBus from onCreateView to onDestroyView.
 */
package com.obtalin.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.database.DbHelper;
import com.database.model.LocalSongInfo;
import com.database.table.LocalSongTable;
import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.adapter.LocalSongAdapter;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.controller.BaseSearchHeaderController;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.event.ClientEvent;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.util.ISearchable;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import com.obtalin.listeners.LocalSongBackClickListener;
import com.obtalin.listeners.LocalSongItemUpdateTask;
import com.obtalin.listeners.StickyHeaderSetupTask;

public class LocalSongFragment extends BaseFragment implements LocalSongAdapter.OnDeleteChooseListener, View.OnClickListener, ISearchable {
    public RecyclerView recyclerView;
    public LocalSongAdapter songAdapter;

    public Drawable chooseAllIcon;
    public Drawable cancelSelectedIcon;

    public LinearLayout deleteMenu;
    public TextView deleteButton;
    public TextView chooseButton;

    public View loadingView;
    public View tipsLayout;

    /**
     * With 0, every record except models 1, 3, 5 and 8 is listed; with any other value, only model
     * 5 is listed (see search).
     */
    public int type = 0;

    public StickyRecyclerHeadersDecoration headerDecoration;
    public StickyRecyclerHeadersTouchListener headersTouchListener;

    public ListDialogFragment listDialog;
    /**
     * Index of the first KTV-sourced song in the latest query, or -1 when there is none; it is
     * written on the query thread.
     */
    public int currentIndex;

    /**
     * Receives the query thread's results; message 1 carries the song list.
     */
    public final ListLoadHandler handler = new ListLoadHandler();

    public BaseSearchHeaderController searchHeaderController;

    private final class ListLoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingView.setVisibility(View.GONE);
                    List<LocalSongInfo> list = (List<LocalSongInfo>) msg.obj;
                    // A null list and an empty list both show the tips; the adapter is attached
                    // only here, so the list stays blank until loading ends.
                    if (list == null || list.size() == 0) {
                        tipsLayout.setVisibility(View.VISIBLE);
                    } else if (songAdapter != null) {
                        tipsLayout.setVisibility(View.GONE);
                        recyclerView.setAdapter(songAdapter);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDeleteChooseDone() {
        // Shows the delete menu and posts event 1072 with this fragment's type and true; the
        // delete confirmation posts the same event with false.
        deleteMenu.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new ClientEvent(1072, type, true));
    }

    @Override
    public void onSelectionChanged(SparseBooleanArray selectedItems) {
        if (selectedItems != null) {
            if (selectedItems.size() > 0) {
                chooseButton.setCompoundDrawables(null, cancelSelectedIcon, null, null);
                chooseButton.setText(getString(R.string.cancel));
            } else {
                chooseButton.setCompoundDrawables(null, chooseAllIcon, null, null);
                chooseButton.setText(getString(R.string.selected_all));
            }
        }
        // Delete is enabled only while at least one row is selected.
        deleteButton.setEnabled(!(selectedItems == null || selectedItems.size() == 0));
        //没有数据时，退出选择模式
        if ((songAdapter == null || songAdapter.getItemCount() == 0) && deleteMenu.getVisibility() == View.VISIBLE) {
            if (songAdapter != null) {
                songAdapter.selectionMode = false;
                songAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                final AlertDialog dialog = AlertDialog.newInstance(getString(R.string.title_tip), getString(R.string.delete_song), getString(R.string.ok), getString(R.string.cancel), true);
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All of this work, including closing the menu and the dialog, happens
                        // only when an adapter exists.
                        LocalSongAdapter adapter = songAdapter;
                        if (adapter != null) {
                            ArrayList songs = adapter.songs;
                            SparseBooleanArray selectedItems = adapter.selectedItems;
                            if (selectedItems != null && selectedItems.size() > 0) {
                                int size = adapter.selectedItems.size();
                                ArrayList<LocalSongInfo> selectedSongs = new ArrayList<>();
                                // Songs are gathered as objects first and removed afterwards,
                                // because removing by position in this loop would shift later
                                // positions. For example, with selected keys 1 and 3 in a
                                // five-song list, removing index 1 first would make index 3 point
                                // at the original fifth song. Keys mapped to false are skipped,
                                // and so are positions outside the list.
                                for (int i = 0; i < size; i++) {
                                    if (adapter.selectedItems.valueAt(i)) {
                                        int position = adapter.selectedItems.keyAt(i);
                                        LocalSongInfo info = null;
                                        if (songs != null && position >= 0 && position < songs.size()) {
                                            info = (LocalSongInfo) songs.get(position);
                                        }
                                        if (info != null) {
                                            selectedSongs.add(info);
                                        }
                                    }
                                }
                                for (LocalSongInfo info : selectedSongs) {
                                    // The expanded row's controller is released before its song
                                    // leaves the list.
                                    if (adapter.expandedSong == info) {
                                        adapter.releaseController();
                                    }
                                    songs.remove(info);
                                    // Each song is removed from the adapter's list and its row is
                                    // deleted from local_song.
                                    LocalSongTable.delete(info);
                                }
                                // Section starts and titles are recomputed only while songs
                                // remain.
                                if (!songs.isEmpty()) {
                                    adapter.sectionStarts = adapter.computeSectionStarts();
                                    adapter.sectionTitles = adapter.computeSectionTitles();
                                }
                                // Clearing the selection and leaving selection mode before the
                                // refresh redraws every row unselected and outside selection mode.
                                adapter.selectedItems.clear();
                                selectedSongs.clear();
                                adapter.selectionMode = false;
                                adapter.notifyDataSetChanged();
                            }
                            deleteMenu.setVisibility(View.GONE);
                            // Mirrors the true that onDeleteChooseDone posts, now with false.
                            EventBus.getDefault().post(new ClientEvent(1072, type, false));
                            dialog.dismissAllowingStateLoss();
                        }
                    }
                });
                // Cancel only dismisses the dialog, leaving the selection as it was.
                dialog.setCancelListener(new DeleteDialogClickListener(dialog));
                dialog.gravity = Gravity.CENTER;
                dialog.show(getChildFragmentManager(), "deleteLocalSong");
                break;

            case R.id.tv_choose:
                if (songAdapter != null) {
                    // Toggles the selection: if anything is selected it is cleared; otherwise
                    // every position from 0 to itemCount-1 is set, so with 4 items keys 0 to 3
                    // become true.
                    if (songAdapter.selectedItems != null && songAdapter.selectedItems.size() > 0) {
                        songAdapter.selectedItems.clear();
                        songAdapter.notifyDataSetChanged();
                        if (songAdapter.deleteChooseListener != null) {
                            // The listener is called by hand because the selection was changed
                            // directly, so the button label and the delete state follow the
                            // change.
                            songAdapter.deleteChooseListener.onSelectionChanged(songAdapter.selectedItems);
                        }
                    } else {
                        int itemCount = songAdapter.getItemCount();
                        if (songAdapter.selectedItems == null) {
                            songAdapter.selectedItems = new SparseBooleanArray();
                        }
                        for (int i = 0; i < itemCount; i++) {
                            songAdapter.selectedItems.put(i, true);
                        }
                        songAdapter.notifyDataSetChanged();
                        if (songAdapter.deleteChooseListener != null) {
                            songAdapter.deleteChooseListener.onSelectionChanged(songAdapter.selectedItems);
                        }
                    }
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // TYPE picks the category used by search and by the search header; when there are no
            // arguments it stays 0.
            type = arguments.getInt("TYPE", 0);
        }
        View rootView = inflater.inflate(R.layout.fragment_local_song, container, false);

        chooseAllIcon = getResources().getDrawable(R.drawable.icon_song_choose_all);
        // Bounds are set here because setCompoundDrawables, used in onSelectionChanged, draws a
        // drawable only within its bounds.
        chooseAllIcon.setBounds(0, 0, chooseAllIcon.getIntrinsicWidth(), chooseAllIcon.getIntrinsicHeight());

        cancelSelectedIcon = getResources().getDrawable(R.drawable.icon_song_cancel_selected);
        cancelSelectedIcon.setBounds(0, 0, cancelSelectedIcon.getIntrinsicWidth(), cancelSelectedIcon.getIntrinsicHeight());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManagerEx(getActivity()));

        deleteMenu = (LinearLayout) rootView.findViewById(R.id.ll_delete_menu);
        deleteButton = (TextView) rootView.findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(this);
        chooseButton = (TextView) rootView.findViewById(R.id.tv_choose);
        chooseButton.setOnClickListener(this);

        loadingView = rootView.findViewById(R.id.loading);

        tipsLayout = rootView.findViewById(R.id.tips_layout);
        TextView tipsInfoButton = (TextView) tipsLayout.findViewById(R.id.tips_info_tv);
        tipsInfoButton.setText(R.string.tips_no_songs);
        Drawable tipsDrawable = getResources().getDrawable(R.drawable.icon_happy_dv);
        tipsInfoButton.setCompoundDrawablesWithIntrinsicBounds(null, tipsDrawable, null, null);
        TextView tipsActionButton = (TextView) tipsLayout.findViewById(R.id.tips_action_tv);
        tipsActionButton.setText(R.string.action_sing);
        tipsActionButton.setOnClickListener(new LocalSongBackClickListener(this));

        int versionCode = Build.VERSION.SDK_INT;
        // Only below Android Q, storage permission is requested when external storage is mounted
        // but write access is not granted; the cast requires the host to be a BaseActivity.
        if (versionCode < Build.VERSION_CODES.Q) {
            if ((Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState()))
                    && ContextCompat.checkSelfPermission(AppApplication.getAvalibleContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ((BaseActivity) getActivity()).requestStoragePermission();
            }
        }

        // The search header has to exist before the first search, which reads its current keyword.
        searchHeaderController = new BaseSearchHeaderController(rootView, type, this);

        search(type, searchHeaderController.getKeyword());
        // onDestroyView unregisters this, pairing with onCreateView.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (songAdapter != null) {
            SparseBooleanArray selectedItems = songAdapter.selectedItems;
            if (selectedItems != null) {
                selectedItems.clear();
                // Clearing and nulling the selection drops the adapter's state; tv_choose's
                // select-all branch recreates it when needed.
                songAdapter.selectedItems = null;
            }
            songAdapter.selectionMode = false;
            // When the view is torn down, the adapter leaves selection mode and releases its
            // controller.
            songAdapter.releaseController();
        }
    }

    @Override
    public void search(int type, String keyword) {
        final StringBuilder sb = new StringBuilder();
        // Only rows whose uid is 0 or the current user's uid are included; recordModel is then
        // filtered by type.
        sb.append("select *,rowid from local_song where (uid=0 or uid=")
                .append(UserInfoManager.getInstance().myUid).append(") and recordModel");
        if (type == 0) {
            sb.append(" not in ('1','3','5','8')");
        } else {
            sb.append("=5");
        }
        // A blank keyword adds no name filter; otherwise the keyword matches anywhere in the name,
        // so it's becomes name like '%it''s%'.
        if (!TextUtils.isEmpty(keyword)) {
            // 转义单引号，防止拼接的 SQL 被关键字破坏
            sb.append(" and name like '%").append(keyword.replace("'", "''")).append("%'");
        }
        // Newest recordings come first.
        sb.append(" order by record_date desc;");
        // The query runs off the main thread; its results reach the views only through handler.
        new Thread() {
            @Override
            public void run() {
                String sql = sb.toString();
                ArrayList<LocalSongInfo> list = DbHelper.instance.queryList(LocalSongInfo.class, sql);
                if (list != null) {
                    int size = list.size();
                    // Reset before each scan, so a query with no KTV song leaves -1.
                    currentIndex = -1;
                    for (int i = 0; i < size; i++) {
                        LocalSongInfo item = list.get(i);
                        // When the arguments carry from_ktv, only the first song whose fromWhere
                        // is 1 is picked and its update is delayed 500 ms. Clearing the flag keeps
                        // later searches, such as those triggered by event 1071, from picking
                        // again.
                        if (getArguments().getBoolean("from_ktv", false) && currentIndex < 0 &&
                                item.fromWhere == 1) {
                            currentIndex = i;
                            handler.postDelayed(new LocalSongItemUpdateTask(LocalSongFragment.this, item), 500);
                            getArguments().putBoolean("from_ktv", false);
                        }
                    }

                    // If the fragment is detached by now, no adapter is built and message 1 is
                    // never sent, so the loading view keeps its state.
                    if (getActivity() == null)
                        return;

                    // Each search builds a fresh adapter over the new list.
                    songAdapter = new LocalSongAdapter(list, getActivity());
                    songAdapter.deleteChooseListener = LocalSongFragment.this;
                    songAdapter.host = new LocalSongItemListener(LocalSongFragment.this);
                    handler.post(new StickyHeaderSetupTask(LocalSongFragment.this));
                }
                // Sent even when the query returned null, so the handler can hide the loading view
                // and show the tips.
                Message msg = handler.obtainMessage(1);
                msg.obj = list;
                msg.sendToTarget();
            }
        }.start();
    }

    public void onEventMainThread(ClientEvent event) {
        switch (event.type) {
            case 1069:
                // Selection events touch the adapter only once it has been built; before the
                // first query finishes it is null.
                if (songAdapter != null) {
                    songAdapter.selectionMode = true;
                    songAdapter.notifyDataSetChanged();
                }
                deleteMenu.setVisibility(View.VISIBLE);
                break;

            case 1070:
                if (songAdapter != null) {
                    songAdapter.selectionMode = false;
                    songAdapter.notifyDataSetChanged();
                }
                deleteMenu.setVisibility(View.GONE);
                LogUtils.logPrint("LocalSongFragment", "B_CANCEL_LOCAL_SONG_MANAGE" + event.data);
                break;

            case 1071:
                // Only a refresh for this fragment's type reruns the query, and it keeps the
                // current search keyword.
                if (((Integer) event.data).intValue() == type)
                    search(type, searchHeaderController.getKeyword());
                break;

            case 1074:
                // event.data holds the song id and event.extra the new publish status; both must
                // be Integers or the casts throw.
                int songId = (Integer) event.data;
                int status = (Integer) event.extra;
                if (songAdapter != null) {
                    List<LocalSongInfo> infos = songAdapter.songs;
                    if (infos != null) {
                        int size = infos.size();
                        // Only the first song with that id is updated, and only its row is
                        // redrawn.
                        for (int i = 0; i < size; i++) {
                            LocalSongInfo info = infos.get(i);
                            if (info != null && info.songId == songId) {
                                info.publishStatus = status;
                                songAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }
}
