/*
 * Shows the current user's works in a three-column grid and lets the user select and delete them.
 * initViews loads the locally recorded upload records from Configure into worksList, works out
 * each one's upload percentage from block state kept in shared preferences, then requests page 0.
 * getExtraWorkList hands the base class those works, filtered by the search keyword. Deleting goes
 * through a confirm dialog: works not marked uploaded are deleted on the server via
 * song.delSongList and finished in onDataReceived, while the rest are dropped locally by
 * saveWorkList(true). EventBus events keep worksList, filteredWorks and the adapter's rows in step
 * with progress, state changes and removals.
 */
package com.obtalin.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.database.DbHelper;
import com.database.table.LocalSongTable;
import com.http.HttpJsonResponse;
import com.http.volley.DataFilter;
import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.adapter.ProductionAdapter;
import com.obtalin.component.LoadingLayout;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.controller.BaseSearchHeaderController;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.EventData;
import com.obtalin.model.SingRecordData;
import com.obtalin.model.SongInfo;
import com.obtalin.model.SongSummary;
import com.obtalin.model.WorkInfo;
import com.obtalin.model.gson.UploadInfo;
import com.obtalin.util.TipHelper;
import com.utils.GsonTools;
import com.utils.IdGenerateHelper;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obtalin.listeners.MyWorksBackClickListener;
import com.obtalin.listeners.MyWorksSelectionListener;

public class MyWorksFragment extends BaseWorkInfoFragment implements View.OnClickListener {

    /**
     * True while rows can be ticked for deletion; flipped only by toggleSelectMode.
     */
    public boolean selectMode = false;
    /**
     * Local upload records wrapped as WorkInfo; source for getExtraWorkList and the list that
     * saveWorkList writes back to Configure.
     */
    public ArrayList<WorkInfo> worksList;
    /**
     * Position set by setPosition; select mode and delete replies take effect only while it is 0.
     */
    public int position2;
    public View deleteBox;
    public TextView selectCountText;
    public Button deleteButton;
    public LoadingLayout loadingLayout;
    public BaseSearchHeaderController searchHeader;

    /**
     * Builds a fragment of the given subclass by reflection and stores position in its arguments
     * under "position", which the selection and deletion events compare against later; if the
     * class cannot be instantiated the error is printed and null is returned.
     */
    public static final MyWorksFragment createWithPosition(
            int position, Class<? extends MyWorksFragment> type) {
        MyWorksFragment frag = null;
        try {
            frag = type.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            frag.setArguments(bundle);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return frag;
    }

    @Override
    public final boolean isFromEndDisabled() {
        return true;
    }

    @Override
    public final boolean isEditable() {
        return true;
    }

    /**
     * Both arguments are ignored: the keyword is read from searchHeader through getFilterKey when
     * getExtraWorkList runs, so a search only reloads from page 0.
     */
    @Override
    public final void search(int time, String key) {
        requestPage(0);
    }

    /**
     * The same list instance is refilled on every getExtraWorkList call, and the event handlers
     * use adapter positions as indexes into it.
     */
    public final ArrayList<WorkInfo> filteredWorks = new ArrayList<>();

    @Override
    public final List<WorkInfo> getExtraWorkList() {
        filteredWorks.clear();
        String filterKey = getFilterKey();
        if (worksList != null && worksList.size() > 0) {
            // A null or empty key keeps every work.
            if (android.text.TextUtils.isEmpty(filterKey)) {
                filteredWorks.addAll(worksList);
            } else {
                for (WorkInfo workInfo : worksList) {
                    // Matching is a case-sensitive substring test on the song name, so key "Love"
                    // keeps "Lovely" but not "love song"; works without a summary or name are left
                    // out while a key is set.
                    if (workInfo.summary != null && workInfo.summary.songName != null && workInfo.summary.songName.contains(filterKey)) {
                        filteredWorks.add(workInfo);
                    }
                }
            }
        }
        return filteredWorks;
    }

    @Override
    public final String getFilterKey() {
        // Until initViews creates searchHeader the key is empty, which turns filtering off.
        return searchHeader != null ? searchHeader.getKeyword() : "";
    }

    @Override
    public final int getUserId() {
        // The list always belongs to the logged-in account from the app-wide token.
        return AppData.instance.tokenInfo.uid;
    }

    @Override
    public final void initRefresh() {
        recyclerView = (RecyclerView) findViewInRoot(R.id.list);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        loadingLayout = (LoadingLayout) findViewInRoot(R.id.loading_layout);
        loadingLayout.showTargetView();
        // The empty view is a shared tips layout; its text, icon and action button are set here
        // for the no-works case.
        View empty = loadingLayout.getEmptyView();
        TextView tips = (TextView) empty.findViewById(R.id.tips_info_tv);
        TextView btn = (TextView) empty.findViewById(R.id.tips_action_tv);
        tips.setText(R.string.tips_no_songs);
        tips.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.icon_happy_dv), null, null);
        btn.setText(R.string.action_sing);
        btn.setOnClickListener(new MyWorksBackClickListener(this));
        // Pulling works from both ends until onListEnd drops loading from the end.
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public final void initViews(View view) {
        super.initViews(view);
        adapter.showTop = true;

        List<SingRecordData> uploadSongList = null;
        // A failing read is only printed, leaving uploadSongList null so worksList starts empty
        // instead of view setup being aborted.
        try {
            uploadSongList = Configure.getInstance().getUploadSongList(getWorkType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        worksList = new ArrayList<>();
        if (uploadSongList != null && uploadSongList.size() > 0) {
            Context context = getActivity();
            // Block upload state is kept in this preferences file as UploadInfo JSON, one entry
            // per file keyed by its mp3 path.
            SharedPreferences fileSpf = context.getSharedPreferences("com_obtalin_blockuploader_preferences", Context.MODE_PRIVATE);
            for (SingRecordData recordData : uploadSongList) {
                if (recordData == null)
                    continue;
                // A record carries only a music id; the song details come from the local database.
                SongInfo songInfo = DbHelper.instance.getSongById(recordData.musicID);
                SongSummary summary = new SongSummary(recordData, songInfo);
                WorkInfo work = new WorkInfo();

                work.recordData = recordData;
                work.summary = summary;
                // Every work built here counts as uploaded, which sends it down the local-only
                // path when it is deleted.
                work.isUploaded = true;
                // Progress stays 0 unless the file exists and a stored block record is found
                // below.
                work.progress = 0;
                // The record's upload status becomes the work's state.
                work.state = recordData.uploadStatus;

                summary.showType = recordData.limitCode;
                if (!TextUtils.isEmpty(summary.mp3Path)) {
                    File file = new File(summary.mp3Path);
                    if (file.exists()) {
                        String uploadInfoSet = fileSpf.getString(summary.mp3Path, null);
                        if (!TextUtils.isEmpty(uploadInfoSet)) {
                            UploadInfo uploadInfo = GsonTools.gson.fromJson(uploadInfoSet, UploadInfo.class);
                            int uploadLen = 0;
                            long totalLen = file.length();
                            // Each block but the last is credited totalLen / blockCount bytes,
                            // rounded down, and the last block gets the remainder. Example: 1000
                            // bytes in 3 blocks gives 333 per block; successes [true, false, true]
                            // add 333 + (1000 - 2*333) = 667 bytes.
                            int averageLen = (int) (totalLen / uploadInfo.blockCount);
                            for (int j = 0; j < uploadInfo.isSuccesses.size(); j++) {
                                if (uploadInfo.isSuccesses.get(j)) {
                                    if (j == uploadInfo.isSuccesses.size() - 1) {
                                        uploadLen += (totalLen - j * averageLen);
                                    } else {
                                        uploadLen += averageLen;
                                    }
                                }
                            }
                            // The cast truncates, so 667 of 1000 bytes shows as 66 rather than 67.
                            work.progress = (int) (uploadLen / (totalLen * 1.0F) * 100);
                        }
                    }
                }
                worksList.add(work);
            }
        }
        deleteBox = findViewInRoot(R.id.box_delete);
        selectCountText = (TextView) findViewInRoot(R.id.tv_selete_num);
        // The counter starts at zero selected.
        selectCountText.setText(getString(R.string.select_many_song, 0));
        deleteButton = (Button) findViewInRoot(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        // Selection changes are reported to MyWorksSelectionListener, which gets the set of
        // selected positions.
        adapter.selectListener = new MyWorksSelectionListener(this);

        searchHeader = new BaseSearchHeaderController(view, position, this);
        searchHeader.getKeyword();

        // First load happens once the local works and the search header exist.
        requestPage(0);
    }

    @Override
    public final boolean hasExtraList() {
        return true;
    }

    @Override
    public final void onListEnd() {
        // Once the last page has arrived, only pull-from-start refresh remains.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public final void onDataReceived(Object resultData, String tag, int retCode) {
        // Delete replies are handled only on the default position, where select mode can be on;
        // any other reply just switches between the empty view and the list.
        if ("song.delSongList".equals(tag) && resultData instanceof JSONObject && isDefaultPosition()) {
            LogUtils.logPrint("MyWorksFragment", "Tag : " + tag + "  " + adapter.getItemCount() + "   " + retCode + "  " + position2);
            HttpJsonResponse response = new HttpJsonResponse((JSONObject) resultData);
            if (response.isSuccess()) {
                LogUtils.logPrint("MyWorksFragment", "onLoadDataFinish " + adapter.selectedPositions.toString());
                TipHelper.showStringRes(R.string.delete_song_success, Toast.LENGTH_SHORT);
                //删除本地上传列表
                saveWorkList(false);
                // saveWorkList above has already read the selected positions; toggleSelectMode
                // below leaves select mode and clears them, so it has to come after both.
                adapter.deleteSelected();
                toggleSelectMode();
                // Posts the current position so that a fragment whose "position" argument matches
                // re-runs setPosition.
                EventBus.getDefault().post(new ClientEvent(1068, position2));
                // With no rows left, the refresh layout is hidden and the empty view shown
                // instead.
                if (adapter.getItemCount() <= 0) {
                    loadingLayout.showEmptyView();
                    ((View) refreshLayout).setVisibility(View.GONE);
                } else {
                    loadingLayout.showTargetView();
                    ((View) refreshLayout).setVisibility(View.VISIBLE);
                }
            } else {
                TipHelper.showStringRes(R.string.delete_song_failed, Toast.LENGTH_SHORT);
            }
        } else {
            if (adapter.getItemCount() == 0) {
                loadingLayout.showEmptyView();
                ((View) refreshLayout).setVisibility(View.GONE);
            } else {
                loadingLayout.showTargetView();
                ((View) refreshLayout).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void requestFirstPage() {
        // Only registers this fragment for replies to the user song list and delete commands; no
        // request is sent from here.
        DataFilter filter = new DataFilter("song._getUserSongList");
        filter.addCmd("song.delSongList");
        dataMgr.registerListener(this, filter);
    }

    @Override
    public final int getListType() {
        return 1;
    }

    /**
     * Each case parses event.data in its own format: a comma-separated key and number, a plain
     * key, a position Integer or a SongSummary.
     */
    public void onEventMainThread(ClientEvent event) {
        int eventType = event.type;
        Object eventData = event.data;
        String key;
        int index;
        switch (eventType) {
            case 1061:
                // Only the part before the first comma is the key; the row found by that key is
                // taken out of filteredWorks by index, then out of worksList and the adapter's
                // works.
                key = eventData.toString().split(",")[0];
                if (adapter != null) {
                    index = adapter.findPositionByKey(key);
                    if (index >= 0 && index < filteredWorks.size()) {
                        removeWork(filteredWorks.remove(index));
                        adapter.notifyDataSetChanged();
                        // Reloads page 0 after 400 ms unless the fragment has been detached by
                        // then.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDetached()) {
                                    requestPage(0);
                                }
                            }
                        }, 400);
                    }
                }
                break;
            case 1063:
                // The whole data string is the key; the row found gets state 3 both in
                // filteredWorks and in the adapter.
                key = eventData.toString();
                if (adapter != null) {
                    index = adapter.findPositionByKey(key);
                    if (index >= 0) {
                        if (filteredWorks != null && filteredWorks.size() > 0 && index < filteredWorks.size()) {
                            filteredWorks.get(index).state = 3;
                        }
                        adapter.updateState(index, 3);
                    }
                }
                break;
            case 1076: {
                // A null summary ends the handler early; otherwise the row with the same song id
                // gets the new description.
                SongSummary songSummary = (SongSummary) eventData;
                if (songSummary == null) {
                    return;
                }
                index = adapter.findPositionBySongId(songSummary.songId);
                if (index != -1) {
                    adapter.works.get(index).summary.desc = songSummary.desc;
                }
                break;
            }
            case 1066: {
                // Data is "key,number"; the key is compared with the id generated from each local
                // work's song id and mp3 path, and the number becomes that work's state and the
                // adapter row's state, with the row also marked as expanded. Only the first match
                // is changed.
                String[] params = eventData.toString().split(",");
                key = params[0];
                int progress = Integer.parseInt(params[1]);
                for (int j = 0; j < worksList.size(); j++) {
                    WorkInfo work = worksList.get(j);
                    String temp = IdGenerateHelper.generate(work.summary.songId, work.summary.mp3Path);
                    if (key.equals(temp)) {
                        worksList.get(j).state = progress;
                        index = adapter.findPositionByKey(key);
                        if (index >= 0) {
                            adapter.updateState(index, progress);
                            adapter.expandedPosition = index;
                        }
                        break;
                    }
                }
                break;
            }
            case 1062:
                // Matching works as in the case above, but the state is set to 2.
                LogUtils.logPrint("MyWorksFragment", "OnError");
                key = eventData.toString();
                for (int j = 0; j < worksList.size(); j++) {
                    WorkInfo work = worksList.get(j);
                    String temp = IdGenerateHelper.generate(work.summary.songId, work.summary.mp3Path);
                    if (key.equals(temp)) {
                        worksList.get(j).state = 2;
                        index = adapter.findPositionByKey(key);
                        if (index >= 0) {
                            adapter.updateState(index, 2);
                        }
                        break;
                    }
                }
                break;
            case 1067: {
                // The Integer data is a position; only the fragment created with that position
                // calls setPosition.
                int selectedPosition = (Integer) eventData;
                if (selectedPosition == getArguments().getInt("position")) {
                    setPosition(selectedPosition);
                }
                break;
            }
            case 1068: {
                int deletedPosition = (Integer) eventData;
                if (deletedPosition == getArguments().getInt("position")) {
                    setPosition(deletedPosition);
                }
                break;
            }
            case 1073: {
                SongSummary songSummary = (SongSummary) eventData;
                if (songSummary != null) {
                    // The row with this song id gets the summary's top time.
                    adapter.updateTopTime(songSummary.songId, songSummary.topTime);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // After the base class has handled the event, type 2079 carries "key,progress": the
        // adapter updates the row with that key and returns its index, and the row's progress is
        // then copied into filteredWorks.
        if (event.type == 2079) {
            String[] splits = event.data.toString().split(",");
            String key = splits[0];
            int progress = Integer.parseInt(splits[1]);
            if (adapter != null && adapter.getItemCount() > 0) {
                int index = adapter.updateProgress(progress, key);
                if (index > 0 && index < filteredWorks.size()) {
                    filteredWorks.get(index).progress = adapter.getItem(index).progress;
                }
            }
        }
    }

    public boolean isDefaultPosition() {
        return position2 == 0;
    }

    /**
     * Removes the selected local works from worksList and writes the remaining records back
     * through Configure. With forceUpdate the works also leave the adapter, their publishStatus is
     * reset to 0 in LocalSongTable, and the empty view and list are refreshed; without it only
     * worksList and the stored list change, leaving the adapter rows to the caller.
     */
    public final void saveWorkList(boolean forceUpdate) {
        JSONArray selectedSongs = new JSONArray();
        HashSet<Integer> hs = adapter.selectedPositions;
        if (hs != null && hs.size() > 0) {
            for (int idx : hs) {
                WorkInfo work = adapter.getItem(idx);
                // Only works marked uploaded are collected here; the others are left to the server
                // delete.
                if (work != null && work.isUploaded) {
                    selectedSongs.put(IdGenerateHelper.generate(work.summary.songId, work.summary.mp3Path));
                }
            }
        }

        //删除指定ID的列表
        if (selectedSongs.length() > 0) {
            int length = selectedSongs.length();
            List<WorkInfo> removeList = null;
            // Every local work is compared with every selected id, so two works with the same
            // generated id are both removed.
            for (int i = 0; i < worksList.size(); i++) {
                WorkInfo work = worksList.get(i);
                for (int j = 0; j < length; j++) {
                    try {
                        String temp = selectedSongs.getString(j);
                        String temp1 = IdGenerateHelper.generate(work.summary.songId, work.summary.mp3Path);
                        if (temp.equals(temp1)) {
                            if (removeList == null) {
                                removeList = new ArrayList<>();
                            }
                            removeList.add(work);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (removeList != null && removeList.size() > 0) {
                for (WorkInfo songWork : removeList) {
                    if (forceUpdate) {
                        removeWork(songWork);
                        ContentValues cv = new ContentValues();
                        cv.put("publishStatus", 0);
                        SongSummary songSummary = songWork.summary;
                        LocalSongTable.update(cv, (int) songSummary.songId, songSummary.mp3Path);
                    } else {
                        if (worksList != null && worksList.size() > 0) {
                            worksList.remove(songWork);
                        }
                    }
                }
            }
        }

        //新的列表数据
        List<SingRecordData> datas = null;
        // An empty worksList stores null rather than an empty list.
        if (worksList != null && worksList.size() > 0) {
            for (WorkInfo work : worksList) {
                if (datas == null) {
                    datas = new ArrayList<>();
                }
                datas.add(work.recordData);
            }
        }
        Configure.getInstance().setUploadSongList(getWorkType(), datas);
        if (forceUpdate) {
            if (adapter.getItemCount() <= 0) {
                loadingLayout.showEmptyView();
            } else {
                loadingLayout.showTargetView();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passed to both getUploadSongList and setUploadSongList, so a subclass that overrides it
     * reads and saves a different upload list.
     */
    public int getWorkType() {
        return 0;
    }

    /**
     * Position 0 toggles select mode, so two calls with 0 turn it on and then off again.
     */
    public void setPosition(int position) {
        this.position2 = position;
        if (position2 == 0) {
            toggleSelectMode();
        }
    }

    /**
     * Removes by equality from both the local list and the adapter's works; the adapter is not
     * notified here.
     */
    public final void removeWork(WorkInfo work) {
        if (this.worksList != null && worksList.size() > 0) {
            worksList.remove(work);
        }
        if (this.adapter != null && adapter.getItemCount() > 0) {
            adapter.works.remove(work);
        }
    }

    /**
     * Does nothing away from the default position; the delete box is visible only while selecting.
     */
    public final void toggleSelectMode() {
        if (this.isDefaultPosition()) {
            if (selectMode) {
                deleteBox.setVisibility(View.GONE);
            } else {
                deleteBox.setVisibility(View.VISIBLE);
            }
            selectMode = !selectMode;

            ProductionAdapter adapter2 = adapter;
            HashSet<Integer> selections = adapter2.selectedPositions;
            adapter2.selectionMode = selectMode;
            // selections are cleared when leaving select mode
            if (!selectMode) {
                selections.clear();
                // The listener gets the emptied set so the selected-count display can reset.
                if (adapter2.selectListener != null) {
                    adapter2.selectListener.onItemSelected(selections);
                }
            }
            adapter2.notifyDataSetChanged();
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // action_right toggles select mode; btn_delete asks for confirmation first.
        if (id == R.id.action_right) {
            this.toggleSelectMode();
        } else if (id == R.id.btn_delete) {
            final AlertDialog deleteDialog = AlertDialog.newInstance(
                    getString(R.string.title_tip),
                    getString(R.string.delete_song),
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    true
            );
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Selected rows are read from the adapter when the user confirms, not when the
                    // dialog opened.
                    List<WorkInfo> removeList = new ArrayList<>();
                    for (int idx : (HashSet<Integer>) adapter.selectedPositions) {
                        removeList.add(adapter.getItem(idx));
                    }
                    JSONArray selectedSongs = null;
                    for (WorkInfo work : removeList) {
                        // Works not marked uploaded are sent to the server by song id and their
                        // removal finishes in onDataReceived; if there are none, the selection is
                        // removed locally at once and the 1068 event is posted here.
                        if (work != null && !work.isUploaded) {
                            if (selectedSongs == null)
                                selectedSongs = new JSONArray();
                            selectedSongs.put(work.summary.songId);
                        }
                    }
                    if (selectedSongs != null && selectedSongs.length() > 0) {
                        dataMgr.sendRequest(null, "song.delSongList", "cmd", "song.delSongList", "song", selectedSongs.toString());
                    } else {
                        saveWorkList(true);
                        EventBus.getDefault().post(new ClientEvent(1068, position2));
                    }
                    LogUtils.logPrint("MyWorksFragment", "X------------->" + adapter.selectedPositions + "  " + position2 + "  " + selectedSongs);
                    deleteDialog.dismissAllowingStateLoss();
                }
            };
            deleteDialog.setConfirmListener(listener);
            // Cancel only dismisses the dialog.
            deleteDialog.setCancelListener(new DismissDialogListener(deleteDialog));
            deleteDialog.gravity = Gravity.CENTER;
            // Shown centred through the child fragment manager under the tag deleteSong.
            deleteDialog.show(getChildFragmentManager(), "deleteSong");
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, leaving that to the fragment framework.
        return inflater.inflate(R.layout.frag_my_works, container, false);
    }
}
