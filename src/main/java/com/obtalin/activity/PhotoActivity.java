/*
 * Shows a photo wall in a four-column grid, lets the user switch into a selection mode to delete
 * photos, and uploads images chosen in a picker. initContent registers this screen for
 * user.getPhotoWall results and requests the list, which onSuccess copies into the adapter.
 * Deletes remove entries from the adapter at once and keep a copy in listBackup. onError reads
 * initialLoad and awaitingUpload to decide whether a load failed or a delete should be rolled
 * back. PickerListener queues one UploadPhotoTask per image, and UploadListener counts results
 * down in pendingUploads before asking for the wall again.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.http.volley.ResponseError;
import com.http.volley.parser.SimpleListParser;
import com.luck.picture.lib.entity.LocalMedia;
import com.obtalin.AppCacheDir;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.adapter.PhotoAdapter;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.PhotoInfo;
import com.obtalin.task.UploadPhotoTask;
import com.obtalin.template.OnUploadListener;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.GridItemDecoration;
import com.obtalin.util.ImageUtil;
import com.obtalin.util.PhotoPickerHelper;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.task.TaskManager;
import com.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;

/**
 * Photo wall screen. Normal mode shows the photos and management mode lets the user select and
 * delete them. Uploads and deletes go through SongDataMgr with the user.getPhotoWall,
 * user.delPhotoWall and user.uploadPhotoWall commands.
 */
public class PhotoActivity extends com.obtalin.activity.BaseActivity implements View.OnClickListener, com.obtalin.adapter.PhotoAdapter.Listener, SongDataMgr.DataListener {
    public PhotoAdapter adapter;
    public Button deleteButton;
    public RecyclerView gridView;
    public TextView actionRight;
    public View backView;
    public String deleteText; // 删除按钮文字
    public ArrayList listBackup; // 删除失败时用来恢复照片列表

    // 1 为相册管理模式
    public int state;

    // 是否是首次加载数据
    public boolean initialLoad;
    /**
     * Set by the first upload of a batch that succeeds. The refresh made once every upload has
     * finished then shows the upload toast and closes the loading dialog in onSuccess.
     */
    public boolean awaitingUpload; // 是否是上传后的刷新
    /**
     * Raised once per picked image in PickerListener and lowered once per upload result; the
     * refresh request is sent when it reaches zero.
     */
    public int pendingUploads = 0; // 上传任务数

    /**
     * Shown during a batch of uploads; dismissed by the refresh that follows it, by onError, or in
     * releaseData.
     */
    public AlertLoadingDialog loadingDialog;

    /**
     * Created in initContent; failed upload results post their tips through it rather than showing
     * them directly.
     */
    public Handler handler;
    /**
     * Set in releaseData so that PickerListener ignores picker results that arrive after the
     * screen is released.
     */
    public boolean destroyed;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_photo);
        // A saved state restores management mode, which is applied below through setManageMode.
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt("statep", 0);
        }

        deleteText = this.getResources().getString(R.string.delete);
        // Registers this screen for results of the user.getPhotoWall command, which arrive in
        // onSuccess and onError.
        SongDataMgr.getInstance().registerListener(this, BundleAndFilterFactory.filterFor("user.getPhotoWall"));

        handler = new Handler();

        actionRight = (TextView) findViewById(R.id.action_right);
        TextView actionTitle = (TextView) findViewById(R.id.action_title);
        actionTitle.setText(R.string.album);
        actionRight.setVisibility(View.VISIBLE);
        actionRight.setOnClickListener(this);

        backView = findViewById(R.id.action_back);
        deleteButton = (Button) findViewById(R.id.photo_delete);
        gridView = (RecyclerView) findViewById(R.id.photo_gridview);
        // Four columns, matching the column count given to GridItemDecoration with its 8dp gap.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        gridView.setLayoutManager(mLayoutManager);
        gridView.addItemDecoration(new GridItemDecoration(4, Util.dpToPxContext(this, 8.0f), false, true));
        backView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // 设置相册适配器
        adapter = new PhotoAdapter(this);
        // The selection set must exist before setManageMode runs below, because it clears the set.
        adapter.selectedIds = new HashSet<>();
        (adapter.addItem = new PhotoInfo()).id = -110;
        adapter.activity = this;
        // Hands the adapter the listener that receives picked media and starts the uploads.
        adapter.selectListener = mSelectListener;
        gridView.setAdapter(adapter);


        if (state != 1) {
            setManageMode(false);
        } else {
            setManageMode(true);
        }

        // Marks the coming request as the first load, so a failure is reported as a load failure
        // and not as a failed delete.
        initialLoad = true;
        // The same request is sent again by UploadListener once a batch of uploads has finished.
        SongDataMgr.getInstance().request(new SimpleListParser(PhotoInfo.class, "list"), "user.getPhotoWall", "cmd", "user.getPhotoWall");
    }

    @Override
    public final void releaseData() {
        // Closes any upload dialog; the state-loss variant lets this run after the activity state
        // has been saved.
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
        destroyed = true;
        SongDataMgr.getInstance().unregisterListener(this);
    }

    @Override
    public final void saveState(Bundle savedInstanceState) {
        savedInstanceState.putInt("statep", state);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.action_right) {
            // Flips between the modes: from 0, 1 - 0 == 1 is true, so management mode turns on and
            // state becomes 1; from 1, 1 - 1 == 1 is false, so it turns off and state becomes 0.
            setManageMode(1 - state == 1);
            state = 1 - state;
        } else if (id == R.id.photo_delete) {
            // With nothing selected, only a tip is shown and no request is sent.
            if (adapter.selectedIds.size() <= 0) {
                TipHelper.showStringRes(R.string.chosen_no_picture, Toast.LENGTH_SHORT);
                return;
            }

            // Copies the list before any removal so that onError can restore it if the delete
            // fails.
            listBackup = new ArrayList<>(adapter.dataList);
            JSONArray deletedIds = new JSONArray();
            HashSet<Integer> selectedIds = adapter.selectedIds;
            for (Integer photoId : selectedIds) {
                // Each id is looked up again after earlier removals, so shifted positions are
                // still found; ids no longer in the list are neither removed nor sent.
                int position = adapter.indexOfPhoto(photoId);
                if (position != -1) {
                    adapter.dataList.remove(position);
                    deletedIds.put(photoId);
                }
            }
            selectedIds.clear();
            // The ids go to the server as one JSON array string, e.g. [12,15]; the grid already
            // shows them gone before any reply arrives.
            SongDataMgr.getInstance().request(null, "user.delPhotoWall", "cmd", "user.delPhotoWall", "id", String.valueOf(deletedIds.toString()));
            adapter.notifyDataSetChanged();
            // Leaves management mode and resets state to match, the same as pressing cancel.
            setManageMode(false);
            state = 0;
        }
    }

    /**
     * In management mode the back view hides, the delete button shows and the right action reads
     * cancel; leaving it restores the back view and the manage label. Either way the adapter's
     * selection is cleared, so switching modes drops any picks.
     */
    public final void setManageMode(boolean manage) {
        backView.setVisibility(manage ? View.INVISIBLE : View.VISIBLE);
        deleteButton.setVisibility(manage ? View.VISIBLE : View.INVISIBLE);
        if (manage) {
            actionRight.setText(R.string.cancel);
            deleteButton.setText(deleteText);
        } else {
            actionRight.setText(R.string.manage);
        }
        if (adapter != null) {
            adapter.selectMode = manage;
            adapter.selectedIds.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onSuccess(Object object, String tag) {
        if (object != null) {
            ArrayList<PhotoInfo> photos = (ArrayList<PhotoInfo>) object;
            // The incoming list may be the adapter's own list; clearing it and then adding it to
            // itself would empty it, so the copy is skipped in that case.
            if (photos != adapter.dataList) {
                adapter.dataList.clear();
                adapter.dataList.addAll(photos);
            }
            adapter.notifyDataSetChanged();
            // Only the refresh that follows a batch of uploads shows the upload tip and closes the
            // dialog.
            if (awaitingUpload) {
                awaitingUpload = false;
                TipHelper.showStringRes(R.string.upload_success, Toast.LENGTH_SHORT);
                if (loadingDialog != null) loadingDialog.dismissAllowingStateLoss();
            }

            // Any successful result ends the first-load and upload phases, so later errors count
            // as failed deletes.
            initialLoad = false;
            awaitingUpload = false;
            // The top-photo guide appears only when there are more than two photos, e.g. three or
            // more, and the PHOTO_TOP guide setting is enabled.
            if (photos.size() > 2 && Configure.getInstance().isGuideSettingEnabled("PHOTO_TOP")) {
                ImageView imageView = (ImageView) findViewById(R.id.guide_photo_top);
                imageView.setImageResource(R.drawable.guide_photo_top);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new PhotoTopClearClickListener());
            }
        }
    }

    @Override
    public final void onError(String cmd, ResponseError error) {
        // A failure during the first load or the refresh after uploads resets the counter and both
        // flags and reports that the wall could not be loaded.
        if (initialLoad || awaitingUpload) {
            if (loadingDialog != null) loadingDialog.dismissAllowingStateLoss();
            pendingUploads = 0;
            initialLoad = false;
            awaitingUpload = false;
            TipHelper.showStringRes(R.string.get_wall_failed, Toast.LENGTH_SHORT);
        } else {
            // Any other failure counts as a failed delete, and the list saved before the delete is
            // put back.
            TipHelper.showStringRes(R.string.delete_failed, Toast.LENGTH_SHORT);
            if (adapter != null) {
                // With no backup the adapter is given a new empty list.
                if (listBackup == null) {
                    adapter.dataList = new ArrayList<>();
                } else {
                    // Skips the copy when the backup is the adapter's own list, since clearing it
                    // first would lose the data.
                    if (listBackup != adapter.dataList) {
                        adapter.dataList.clear();
                        adapter.dataList.addAll(listBackup);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    public final PickerListener mSelectListener = new PickerListener();

    public class PickerListener implements PhotoPickerHelper.OnPhotoPickerCompleteListener<LocalMedia> {

        @Override
        public void onResult(ArrayList<LocalMedia> medias) {
            // An empty pick, or a pick that arrives after releaseData, starts nothing.
            if (medias.isEmpty() || destroyed) {
                return;
            }

            // One loading dialog covers the whole batch; commitAllowingStateLoss lets it be added
            // even after the state is saved.
            loadingDialog = AlertLoadingDialog.newInstance(getString(R.string.uploading), false);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(loadingDialog, "AlertLoadingDialog");
            transaction.commitAllowingStateLoss();
            // The counter restarts for each batch.
            pendingUploads = 0;

            // 循环图片列表开始上传
            for (LocalMedia media : medias) {
                ++pendingUploads;
                String path = media.getPath();
                String sourcePath = media.getMimeType();
                // The extension comes from the path, or from the value of getMimeType when the
                // path has none.
                String ext = FileUtils.getFileExtension(path);
                if (TextUtils.isEmpty(ext)) {
                    ext = FileUtils.parseExtension(sourcePath);
                }
                // Each upload file goes into the .media folder of the cache root and is named by
                // the current time in milliseconds plus the extension.
                String uploadFile = AppCacheDir.ensureSubDir(AppCacheDir.cacheRootDir, ".media") +
                        System.currentTimeMillis() + ("." + ext);
                // Loads the picked image with the sizes 720 and 1280 and saves it to uploadFile;
                // the task uploads that saved copy, not the original.
                ImageUtil.loadAndSaveBitmap(720, 1280, path, uploadFile);
                UploadPhotoTask uploadTask = new UploadPhotoTask(uploadFile, "user.uploadPhotoWall", "wall");
                uploadTask.listener = uploadListener;
                TaskManager.getInstance().addTask(uploadTask);
            }
        }
    }

    public final UploadListener uploadListener = new UploadListener();

    public class UploadListener implements OnUploadListener {
        public final PhotoActivity outer = PhotoActivity.this;

        @Override
        public void onUploadResult(int result, String data) {
            // Failed uploads also lower the counter. The result that brings the counter to zero
            // triggers the refresh when any upload of the batch succeeded, whichever came last.
            --pendingUploads;
            // A non-zero result is a failure, and its data goes to PhotoTipRunnable on the
            // handler.
            if (result != 0) {
                handler.post(new PhotoTipRunnable(this, data));
            } else {
                awaitingUpload = true;
            }
            // Example: with three uploads where the first succeeds and the other two fail, the
            // counter goes 2, 1, 0, and the last failure sends the refresh because awaitingUpload
            // is already set.
            if (pendingUploads <= 0 && awaitingUpload) {
                pendingUploads = 0;
                SongDataMgr.getInstance().request(new SimpleListParser(PhotoInfo.class, "list"), "user.getPhotoWall", "cmd", "user.getPhotoWall");
            }
        }
    }
}
