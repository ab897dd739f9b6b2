/*
 * Lists the user's works in a three-column grid and lets the user select and delete them.
 * initViews builds workList from locally stored upload records, working out each one's progress
 * from saved block-upload state, and puts them at the front of the adapter, which is why later
 * handlers use a workList index as an adapter position. Deleting goes through a confirm dialog:
 * selected items with isUploaded false are sent in a song.delSongList request and onDataLoaded
 * finishes the removal on success, while a selection with none of them is removed locally by
 * removeWorks(true). The two onEventMainThread handlers keep workList and the adapter in step on
 * progress and state.
 */
package com.obtalin.activity;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.database.DbHelper;
import com.database.table.LocalSongTable;
import com.http.FileBlockUploader;
import com.http.HttpJsonResponse;
import com.http.volley.DataFilter;
import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.adapter.ProductionAdapter;
import com.obtalin.component.LoadingLayout;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.EventData;
import com.obtalin.model.SingRecordData;
import com.obtalin.model.SongInfo;
import com.obtalin.model.SongSummary;
import com.obtalin.model.WorkInfo;
import com.obtalin.model.gson.UploadInfo;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.TipHelper;
import com.utils.GsonTools;
import com.utils.IdGenerateHelper;
import com.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import runnables.AutoRefreshRunnable;

public class MyWorksActivity extends BaseWorkInfoActivity implements
        View.OnClickListener {
    /**
     * Local upload records built in initViews; they are inserted at adapter index 0, so index i
     * here is treated as adapter position i by the event handlers.
     */
    public ArrayList<WorkInfo> workList;

    public LoadingLayout loadingLayout;

    public View deleteBox;

    public TextView selectNumTv;

    public Button deleteButton;

    public TextView actionRightTv;

    /**
     * True while the delete bar is shown; toggleManageMode keeps adapter.selectionMode equal to
     * it.
     */
    public boolean manageMode = false;

    @Override
    public final void initParams() {
        setContentView(R.layout.activity_myworks);
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.my_works);
    }

    @Override
    public void registerDataFilter() {
        // One listener serves both the list command and the delete command; onDataLoaded tells
        // them apart by tag.
        DataFilter filter = new DataFilter("song._getUserSongList");
        filter.addCommand("song.delSongList");
        dataManager.registerListener(this, filter);
    }

    @Override
    public final boolean showsHeader() {
        return true;
    }

	@Override
	public final int getRequestType() {
		return 1;
	}

    @Override
    public final boolean shouldDelayInit() {
        return true;
    }

    @Override
    public final boolean shouldMergeData() {
        return true;
    }

    @Override
	public final boolean supportsLoadMore() {
		return true;
	}

    @Override
    public final void onNoMoreData() {
        // Once the end is reached only pull-from-start stays enabled, so pulling from the end no
        // longer asks for more; setupListView starts in BOTH.
        pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onDataLoaded(Object obj, String tag, int nTotal) {
        LogUtils.logPrint("MyWorksActivity", "Tag : " + tag + "  " + adapter.getItemCount());
        // A delete response. removeWorks(false) must run before adapter.deleteSelected, since it
        // resolves the selected positions through adapter.getItem. toggleManageMode must come
        // after both, because leaving manage mode clears the selection they read.
        if ("song.delSongList".equals(tag) && obj instanceof JSONObject) {
            HttpJsonResponse response = new HttpJsonResponse((JSONObject) obj);
            if (response.isSuccess()) {
                TipHelper.showStringRes(R.string.delete_song_success, Toast.LENGTH_SHORT);
                // Drops the selected local records from workList and saves the rest without
                // touching adapter rows; deleteSelected handles the adapter side.
                removeWorks(false);
                adapter.deleteSelected();
                toggleManageMode();
                if (adapter.getItemCount() <= 0) {
                    loadingLayout.showEmptyView();
                    ((View) pullToRefresh).setVisibility(View.GONE);
                } else {
                    loadingLayout.showTargetView();
                    ((View) pullToRefresh).setVisibility(View.VISIBLE);
                }
            } else {
                TipHelper.showStringRes(R.string.delete_song_failed, Toast.LENGTH_SHORT);
            }
        } else {
            // Any other tag, such as a list page, only switches between the empty tip and the list
            // based on the adapter's item count.
            if (adapter.getItemCount() == 0) {
                loadingLayout.showEmptyView();
                ((View) pullToRefresh).setVisibility(View.GONE);
            } else {
                loadingLayout.showTargetView();
                ((View) pullToRefresh).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void setupListView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        // Disable change animations
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.showTargetView();

        View emptyTipLayout = loadingLayout.getEmptyView();
        TextView tipsInfoView = emptyTipLayout.findViewById(R.id.tips_info_tv);
        TextView tipsActionView = emptyTipLayout.findViewById(R.id.tips_action_tv);
        setupEmptyView(tipsInfoView, tipsActionView);
        // BOTH enables refresh at the start and load-more at the end until onNoMoreData narrows
        // it.
        pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public final int getUid() {
        return AppData.instance.tokenInfo.uid;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Slot 0 of the stored upload list. Each non-null record becomes a WorkInfo flagged
        // isUploaded true, with its song looked up in the local database by musicID.
        List<SingRecordData> list = Configure.getInstance().getUploadSongList(0);
        if (list != null && !list.isEmpty()) {
            SongInfo songInfo;
            if (workList == null) {
                workList = new ArrayList<WorkInfo>();
            }
            SingRecordData record;
            HashMap pathUidMap = FileBlockUploader.uploadingFiles;
            SharedPreferences sp = getSharedPreferences(
                    "com_obtalin_blockuploader_preferences",
                    MODE_PRIVATE);
            for (SingRecordData aList : list) {
                record = aList;
                if (record == null) {
                    continue;
                }
                songInfo = DbHelper.instance.getSongById(record.musicID);
                SongSummary summary = new SongSummary(record, songInfo);
                WorkInfo info = new WorkInfo();
                info.recordData = record;
                info.summary = summary;
                info.isUploaded = true;
                info.progress = 0;
                // State comes straight from the record's uploadStatus; progress stays 0 unless
                // saved block state is found below.
                info.state = record.uploadStatus;
                summary.showType = record.limitCode;
                if (!TextUtils.isEmpty(summary.mp3Path)) {
                    File file = new File(summary.mp3Path);
                    if (file.exists()) {
                        // Saved block-upload state is keyed by the mp3 path in this preferences
                        // file; without an existing file or a saved entry, progress stays 0.
                        String str = sp.getString(summary.mp3Path, null);
                        if (!TextUtils.isEmpty(str)) {
                            UploadInfo uploadInfo = GsonTools.gson.fromJson(str, UploadInfo.class);
                            long available = file.length();
                            // Every successful block but the last counts oneSize bytes, and the
                            // last index of isSuccesses counts the remainder. Example: a 1000-byte
                            // file with 3 blocks gives oneSize 333; successes [true, false, true]
                            // add 333 + (1000 - 2*333) = 667, and the percentage below becomes
                            // (int)(100 * 0.667) = 66.
                            int oneSize = (int) (available / uploadInfo.blockCount);
                            int uploadedSize = 0;
                            for (int j = 0; j < uploadInfo.isSuccesses.size(); j++) {
                                if (uploadInfo.isSuccesses.get(j)) {
                                    if (j == uploadInfo.isSuccesses.size() - 1) {
                                        uploadedSize += (int) (available - j * oneSize);
                                    } else {
                                        uploadedSize += oneSize;
                                    }
                                }
                            }
                            // Truncated to a whole percent; a zero-length file gives 0 / 0.0f,
                            // which is NaN and casts to 0.
                            info.progress = (int) (100 * (uploadedSize / (available * 1.0f)));
                        }
                    }
                }
                workList.add(info);
            }
        }
        // 上传列表
        if (workList != null && workList.size() > 0) {
            // When the adapter already holds items, the local records go in front of them so that
            // workList indices and adapter positions line up; otherwise they become the whole
            // list.
            if (adapter.works != null) {
                adapter.works.addAll(0, workList);
                adapter.notifyDataSetChanged();
            } else {
                adapter.setItems(workList);
            }
        }

        actionRightTv = findViewById(R.id.action_right);
        actionRightTv.setVisibility(View.VISIBLE);
        actionRightTv.setOnClickListener(this);
        actionRightTv.setText(R.string.manage);

        deleteBox = findViewById(R.id.box_delete);
        selectNumTv = findViewById(R.id.tv_selete_num);
        selectNumTv.setText(getString(R.string.select_many_song, 0));
        deleteButton = findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        // Keeps the count label in step with the selection and enables delete only while at least
        // one item is selected.
        adapter.selectListener = new ProductionAdapter.onItemSelectListener() {
            @Override
            public void onItemSelected(HashSet selectedSet) {
                int num = selectedSet.size();
                selectNumTv.setText(getString(R.string.select_many_song, num));
                deleteButton.setEnabled(num > 0);
            }
        };
    }

    @Override
    public int getListType() {
        return 13;
    }

    @Override
    public final List<WorkInfo> getExtraData() {
        List<WorkInfo> list = new ArrayList<WorkInfo>();
        if (workList != null && workList.size() > 0) {
            list.addAll(workList);
        }
        return list;
    }

    public void setupEmptyView(TextView tipsInfoView, TextView tipsActionView) {
        tipsInfoView.setText(R.string.tips_no_songs);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_happy_dv);
        tipsInfoView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        tipsActionView.setText(R.string.action_sing);
        tipsActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user to the main tab and closes this screen.
                IntentHelper.openMainTab();
                finish();
            }
        });
    }

    /**
     * Flips manage mode: the header text and delete bar switch and the adapter's selection mode
     * follows. On leaving, the selection is cleared and the listener is told, so the label shows 0
     * and delete is disabled. The full rebind lets every visible item show or hide its selection
     * state.
     */
    public final void toggleManageMode() {
        if (manageMode) {
            actionRightTv.setText(R.string.manage);
            deleteBox.setVisibility(View.GONE);
        } else {
            actionRightTv.setText(R.string.cancel);
            deleteBox.setVisibility(View.VISIBLE);
        }
        manageMode = !manageMode;
        adapter.selectionMode = manageMode;
        // Leaving manage mode clears the selection
        if (!manageMode) {
            adapter.selectedPositions.clear();
            if (adapter.selectListener != null) {
                adapter.selectListener.onItemSelected(adapter.selectedPositions);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.action_right) {
            toggleManageMode();
        } else if (viewId == R.id.btn_delete) {
            final AlertDialog dialog = AlertDialog.newInstance(getString(R.string.title_tip),
                    getString(R.string.delete_song),
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    true);
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps each selected position to its WorkInfo; only items with isUploaded
                    // false contribute songIds to the server request.
                    ArrayList<WorkInfo> updataList = new ArrayList<>();
                    Set<Integer> set = adapter.selectedPositions;
                    Iterator<Integer> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        int position = iterator.next();
                        updataList.add(adapter.getItem(position));
                    }
                    JSONArray jsonArray = null;
                    for (int j = 0; j < updataList.size(); j++) {
                        WorkInfo info = updataList.get(j);
                        if (info != null && !info.isUploaded) {
                            if (jsonArray == null) {
                                jsonArray = new JSONArray();
                            }
                            jsonArray.put(info.summary.songId);
                        }
                    }
                    // If any selected item needs the server, the local records are removed only
                    // after a successful response in onDataLoaded. A selection made up only of
                    // local records is removed right away with removeWorks(true).
                    if (jsonArray != null && jsonArray.length() > 0) {
                        dataManager.request(null, "song.delSongList", "cmd", "song.delSongList", "song",
                                jsonArray.toString());
                    } else {
                        removeWorks(true);
                    }
                    dialog.dismissAllowingStateLoss();
                }
            });
            // Cancel only closes the dialog; the selection and manage mode stay as they are.
            dialog.setCancelListener(new DismissDialogClickListener(dialog));
            dialog.gravity = Gravity.CENTER;

            dialog.show(getSupportFragmentManager(), "deleteSong");
        }
    }

    /**
     * Removes the selected local records (isUploaded true) from workList, matching them by the id
     * IdGenerateHelper builds from songId and mp3Path, then saves what remains as upload-list slot
     * 0. With isAddEmpty true it also removes them from adapter.works, sets publishStatus to 0 for
     * each in LocalSongTable, refreshes the empty view and clears the selection. With false,
     * onDataLoaded updates the adapter itself.
     */
    public final void removeWorks(boolean isAddEmpty) {
        JSONArray jsonArray = new JSONArray();
        if (adapter.selectedPositions != null && adapter.selectedPositions.size() > 0) {
            Iterator<Integer> it = adapter.selectedPositions.iterator();
            while (it.hasNext()) {
                int position = it.next();
                WorkInfo info = adapter.getItem(position);
                if (info != null && info.isUploaded) {
                    jsonArray.put(IdGenerateHelper.generateId(info.summary.songId,
                            info.summary.mp3Path));
                }
            }
        }
        LogUtils.logPrint("MyWorksActivity", "Array : " + jsonArray.toString());
        if (jsonArray.length() > 0) {
            int length = jsonArray.length();
            List<WorkInfo> list = null;
            // Compares every workList entry with every collected id. Matches are queued in a
            // separate list and removed after the loop, so workList isn't changed while it is
            // being indexed.
            for (int i = 0; i < workList.size(); i++) {
                WorkInfo data = workList.get(i);
                for (int j = 0; j < length; j++) {
                    try {
                        if (jsonArray.getString(j).equals(
                                IdGenerateHelper.generateId(data.summary.songId,
                                        data.summary.mp3Path))) {
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (list != null && list.size() > 0) {
                for (WorkInfo info : list) {
                    if (isAddEmpty) {
                        if (workList != null && workList.size() > 0) {
                            workList.remove(info);
                        }
                        if (adapter != null && adapter.getItemCount() > 0) {
                            adapter.works.remove(info);
                        }
                        // 更新数据
                        ContentValues values = new ContentValues();
                        values.put("publishStatus", 0);
                        LocalSongTable.update(values, (int) info.summary.songId,
                                info.summary.mp3Path);
                    } else {
                        if (workList != null && workList.size() > 0) {
                            workList.remove(info);
                        }
                    }
                }
            }
        }
        // 存储
        ArrayList<SingRecordData> saveList = null;
        if (workList != null && workList.size() > 0) {
            for (WorkInfo info : workList) {
                if (saveList == null) {
                    saveList = new ArrayList<SingRecordData>();
                }
                saveList.add(info.recordData);
            }
        }
        // Stores null when no records remain.
        Configure.getInstance().setUploadSongList(0, saveList);

        // 更新界面
        if (isAddEmpty) {
            // Only the local-only path refreshes the view here; the server path does it in
            // onDataLoaded.
            if (adapter.getItemCount() <= 0) {
                loadingLayout.showEmptyView();
            } else {
                loadingLayout.showTargetView();
            }
            adapter.notifyDataSetChanged();
            adapter.selectedPositions.clear();
        }
    }

    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // Event data is "key,progress". The adapter finds the item by key, updates it and returns
        // its position, and the new progress is copied into workList when that position also
        // indexes it.
        if (event.type == 2079) {
            String[] params = event.data.toString().split(",");
            String key = params[0];
            int progress = Integer.parseInt(params[1]);
            if (adapter != null && adapter.getItemCount() > 0) {
                int position = adapter.updateProgress(progress, key);
                if (position > 0 && workList != null && position < workList.size()) {
                    workList.get(position).progress = adapter.getItem(position).progress;
                }
            }
        }
    }

    @Override
    public String getCacheSuffix() {
        return "MyWorksActivity";
    }

    /**
     * These notifications carry the item key as data. The key is resolved to an adapter position,
     * and because local records come first, the same index is used in workList.
     */
    public void onEventMainThread(ClientEvent event) {
        int type = event.type;
        Object obj = event.data;
        switch (type) {
            // Logs an error and sets state 2 on the matching item in both lists; an unknown key
            // gives a negative position and is ignored.
            case 1062: {
                LogUtils.logPrint("MyWorksActivity", "OnError");
                String key = obj.toString();
                if (adapter != null) {
                    int position = adapter.findPositionByKey(key);
                    if (position >= 0) {
                        if (workList != null && workList.size() > 0
                                && position < workList.size()) {
                            workList.get(position).state = 2;
                        }
                        adapter.updateState(position, 2);
                    }

                }
                break;
            }
            // Same as the case above, but with state 3.
            case 1063: {
                String key = obj.toString();
                if (adapter != null) {
                    int position = adapter.findPositionByKey(key);
                    if (position >= 0) {
                        if (workList != null && workList.size() > 0
                                && position < workList.size()) {
                            workList.get(position).state = 3;
                        }
                        adapter.updateState(position, 3);
                    }

                }
                break;
            }
            case 1061: {
                // Only the part before the first comma is the key. The matching item leaves both
                // lists, and an AutoRefreshRunnable is posted to run 400 ms later.
                String key = obj.toString().split(",")[0];
                if (adapter != null) {
                    int position = adapter.findPositionByKey(key);
                    if (position >= 0 && workList != null && position < workList.size()) {
                        workList.remove(position);
                        adapter.works.remove(position);
                        adapter.notifyDataSetChanged();
                        handler.postDelayed(new AutoRefreshRunnable(this, 1), 400);
                    }
                }
                break;
            }
            case 1066: {
                // Data is "key,value". The key is matched against ids built from each workList
                // entry, and the value is stored as the state, not as progress; the adapter row at
                // the same index is then updated and marked expanded.
                String[] params = obj.toString().split(",");
                String key = params[0];
                int progress = Integer.parseInt(params[1]);
                int startPosition = 0;
                int itemPosition = -1;
                for (int i = startPosition; workList != null && i < workList.size(); i++) {
                    WorkInfo info = workList.get(i);
                    if (key.equals(IdGenerateHelper.generateId(info.summary.songId, info.summary.mp3Path))) {
                        itemPosition = i;
                        break;
                    }
                }
                if (itemPosition >= 0) {
                    workList.get(itemPosition).state = progress;
                    if (adapter != null && adapter.getItemCount() > 0) {
                        adapter.updateState(itemPosition, progress);
                        adapter.expandedPosition = itemPosition;
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
