/*
 * Edits an existing karaoke room (editType 0) or collects the fields for a new family room
 * (editType 1), chosen from the "type" intent extra. initContent reads the intent, wires the views
 * and builds the presenter, which listens for room.editRoomInfo and room._getRoom responses. Room
 * edits go out as SongDataMgr requests and show the loading overlay, and ShowEvent results hide it
 * again on the main thread. The notice and people-count editors are ContentEditFragments stacked
 * in the container; editState records which one is open and drives the action bar and back
 * handling. Family creation validates local image paths and text fields, then posts one multipart
 * request.
 */
package com.obtalin.ktv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.http.volley.DataFilter;
import com.luck.picture.lib.basic.PictureSelectionCameraModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obtalin.AppCacheDir;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.BlackListActivity;
import com.obtalin.component.AvatarView;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.event.ShowEvent;
import com.obtalin.family.dao.FamilyDao;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.family.net.utils.APIFactory;
import com.obtalin.family.net.utils.BaseDao;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.fragments.ContentEditFragment;
import com.obtalin.im.utils.FileUploadEncodeUtils;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.ktv.fragments.KtvPasswordDialog;
import com.obtalin.ktv.presenters.KtvRoomEditContact;
import com.obtalin.ktv.presenters.KtvRoomEditPresenter;
import com.obtalin.ktv.views.KtvManagerListLayout;
import com.obtalin.ktv.views.RadioCheckedLayout;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.ImageUtil;
import com.obtalin.util.PhotoPickerHelper;
import com.obtalin.util.StrCacheManager;
import com.obtalin.util.TipHelper;
import com.obtalin.util.UploadManager;
import com.obtalin.util.Util;
import com.utils.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * KTV房间编辑页
 */
public class KtvRoomEditActivity extends BaseActivity implements View.OnClickListener,
        KtvRoomEditContact.View, ContentEditFragment.Listener {
    /**
     * Translucent overlay shown during every request; while it is visible the Done/Submit button
     * does nothing, which stops duplicate submissions.
     */
    public View loadingView;

    public ImageView coverView;
    public TextView tvRoomId;
    public ImageView backgroundView;
    public AvatarView avatarOwner;
    public TextView tvRoomName;
    public TextView tvAnnouncement;
    public TextView tvPeopleCount;
    public View rlRoomId;
    public View rlRoomName;

    public TextView tvTitle;
    public TextView tvRight;
    public RadioCheckedLayout enterPermissionLayout;

    /**
     * Admin list for the room; hidden in family mode and rebuilt by refreshPermissionUi each time
     * room data is bound.
     */
    public KtvManagerListLayout managerList;
    public View blackListView;

    /**
     * Each of the three checkboxes means "allowed": checked maps to a ban flag of 0 and unchecked
     * to 1 in the edit requests.
     */
    public CheckBox audioGiftCheck;
    public CheckBox animationGiftCheck;
    public CheckBox animationMountCheck;

    public View audioGiftLayout;
    public View animationGiftLayout;
    public View animationMountLayout;

    /**
     * Built in initContent and released in releaseData; the edit helpers read its activity and
     * dataManager fields and store the pending KtvRoomInfo in its roomInfo field before each
     * request.
     */
    public KtvRoomEditPresenter presenter;
    /**
     * Null in family mode. Most room-edit paths check it first, but refreshPermissionUi,
     * changeRoomPassword, disableEditing and the 2106 event handler dereference it directly.
     */
    public KtvRoomInfo roomInfo;

    /**
     * Created lazily on first click and then reused; each one is only non-null once its row has
     * been tapped.
     */
    public ContentEditFragment peopleCountFragment, noticeFragment;

    public View editCoverArrow, editBackgroundArrow, announcementArrow, peopleCountArrow;
    /**
     * 进入当前编辑页面状态，0：默认进入，1.修改公告页面，2.修改 最大人数 ，
     **/
    public int editState;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Passed as the limit to the announcement editor: 1000 when the room id is 100, otherwise 100
     * (also the family-mode value).
     */
    public int maxPeopleCount;
    /**
     * Upper bound for the room's people count. It clamps the Done value in room mode and appears
     * in the people-count hint; in family mode it is derived from the family size.
     */
    public int peopleLimit;
    /**
     * Local file paths chosen in family mode; nothing is uploaded until Submit, which requires
     * both paths to be set and the files to exist.
     */
    public String coverPath;
    public String backgroundPath;

    public int editType;   //类型 0：编辑ktv房间状态   1.家族专属房编辑状态
    public FamilyInfo familyInfo;

    /**
     * Family-mode password picked in the entry-permission dialog; set once the dialog reports a
     * password, cleared when another option is chosen, and sent as pwd only when non-empty.
     */
    public String pendingPassword;

    /**
     * The mode and source object come from the intent: "Info" is read as a FamilyInfo when type is
     * 1 and as a KtvRoomInfo otherwise, so exactly one of familyInfo and roomInfo can be set.
     */
    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ktv_room_edit);

        Intent intent = getIntent();
        if (intent != null) {
            editType = getIntent().getIntExtra("type", 0);
            if (editType == 1) {
                familyInfo = getIntent().getParcelableExtra("Info");
            } else {
                roomInfo = getIntent().getParcelableExtra("Info");
            }
        }

        coverView = (ImageView) findViewById(R.id.img_room_cover);
        backgroundView = (ImageView) findViewById(R.id.img_room_bg);
        tvRoomName = (TextView) findViewById(R.id.tv_room_name);
        tvRoomId = (TextView) findViewById(R.id.tv_room_id);
        avatarOwner = (AvatarView) findViewById(R.id.avatar_owner);
        editCoverArrow = findViewById(R.id.edit_cover_arrow_iv);
        editBackgroundArrow = findViewById(R.id.edit_bg_arrow_iv);
        announcementArrow = findViewById(R.id.edit_announcement_arrow_iv);
        peopleCountArrow = findViewById(R.id.edit_people_count_arrow_iv);
        tvAnnouncement = (TextView) findViewById(R.id.tv_room_announcement);
        tvPeopleCount = (TextView) findViewById(R.id.tv_room_people_count);
        loadingView = findViewById(R.id.loading);
        // mutate() gives this view its own drawable state, so the alpha change does not spread to
        // other views that share the same background resource.
        loadingView.getBackground().mutate().setAlpha(120);

        findViewById(R.id.action_back).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.action_title);
        tvRight = (TextView) findViewById(R.id.action_right);
        tvRight.setText(getString(R.string.done));
        tvRight.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the title bar layout stable when the button is shown
        // later.
        tvRight.setVisibility(View.INVISIBLE);

        findViewById(R.id.room_announcement_layout).setOnClickListener(this);
        findViewById(R.id.room_people_count_layout).setOnClickListener(this);
        findViewById(R.id.ktv_edit_cover_layout).setOnClickListener(this);
        findViewById(R.id.ktv_edit_bg_layout).setOnClickListener(this);

        blackListView = findViewById(R.id.room_black_list);
        blackListView.setOnClickListener(this);
        rlRoomId = findViewById(R.id.rl_room_id);
        rlRoomName = findViewById(R.id.rl_room_name);
        rlRoomName.setOnClickListener(this);

        audioGiftLayout = findViewById(R.id.room_audio_gift_layout);
        audioGiftCheck = (CheckBox) findViewById(R.id.kroom_audio_gift_cb);
        audioGiftCheck.setOnClickListener(this);
        audioGiftLayout.setOnClickListener(this);

        animationGiftLayout = findViewById(R.id.room_animation_gift_layout);
        animationGiftCheck = (CheckBox) findViewById(R.id.kroom_animation_gift_cb);
        animationGiftCheck.setOnClickListener(this);
        animationGiftLayout.setOnClickListener(this);

        animationMountLayout = findViewById(R.id.room_animation_mount_layout);
        animationMountCheck = (CheckBox) findViewById(R.id.kroom_animation_mount_cb);
        animationMountCheck.setOnClickListener(this);
        animationMountLayout.setOnClickListener(this);

        // In room mode the stored upper limit is taken as is; in family mode it is computed below.
        maxPeopleCount = 100;
        if (roomInfo != null) {
            maxPeopleCount = roomInfo.roomId == 100 ? 1000 : 100;
            peopleLimit = roomInfo.upperPeopleCount;
        }
        // When the family has no positive topRoomUsers, the cap comes from the family limit: 20
        // gives 50, 50 gives 100, 100 gives 200, 250 gives 500, and any other value is doubled
        // (for example 30 gives 60). peopleLimit starts at 0 here because roomInfo is null, so the
        // max simply takes upper.
        if (familyInfo != null) {
            int upper = familyInfo.topRoomUsers;
            if (upper <= 0) {
                switch (familyInfo.limit) {
                    case 20:
                        upper = 50;
                        break;
                    case 50:
                        upper = 100;
                        break;
                    case 100:
                        upper = 200;
                        break;
                    case 250:
                        upper = 500;
                        break;
                    default:
                        upper = familyInfo.limit * 2;
                        break;
                }

            }
            peopleLimit = Math.max(peopleLimit, upper);
        }
        // The displayed count is the room's current maximum in room mode, and the computed cap as
        // a default in family mode.
        int maxCount = peopleLimit;
        if (roomInfo != null) {
            maxCount = roomInfo.maxPeopleCount;
        }
        tvPeopleCount.setText(String.valueOf(maxCount));

        managerList = (KtvManagerListLayout) findViewById(R.id.room_manager_layout);
        managerList.setOnItemDeleteListener(new KtvManagerListLayout.OnItemDeleteListener() {
            @Override
            public void onItemDelete(final int position) {
                // Only admins may remove admins; the confirm listener gets the list position
                // together with the dialog so it can act on the right entry.
                if (!canEditRoom()) {
                    return;
                }
                String warn = getString(R.string.confirm_del_admin);
                final AlertDialog dialog = AlertDialog.newInstance(null, warn, getString(R.string.ok), getString(R.string.cancel), true);
                dialog.setConfirmListener(new RoomAdminRemoveClickListener(KtvRoomEditActivity.this, position, dialog));
                dialog.setCancelListener(new DismissDialogClickListener(dialog));
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(dialog, "DelAdminDialog");
                // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws
                // after the state has been saved, at the cost of possibly losing the dialog.
                transaction.commitAllowingStateLoss();
            }
        });

        enterPermissionLayout = (RadioCheckedLayout) findViewById(R.id.enter_permission_layout);
        // In room mode, bindRoomInfo fills the views and, through refreshPermissionUi, builds the
        // permission options and the admin list from roomInfo.
        if (editType == 0) {
            bindRoomInfo(roomInfo);
            enterPermissionLayout.setVisibility(View.VISIBLE);
            managerList.setVisibility(View.VISIBLE);
            rlRoomId.setVisibility(View.VISIBLE);
        } else {
            // Family mode builds the permission options itself, with index 0 selected (index 1 is
            // the password option, matching refreshPermissionUi), and keeps them editable because
            // nothing exists on the server yet.
            enterPermissionLayout.titleView.setText(R.string.ktv_room_enter_permission);
            Context context = enterPermissionLayout.getContext();
            String[] arrays = context.getResources().getStringArray(R.array.ktv_room_enter_permission_array);
            RadioCheckedLayout.OptionAdapter adapter = new RadioCheckedLayout.OptionAdapter(context, arrays);
            enterPermissionLayout.adapter = adapter;
            adapter.checkedIndex = 0;
            adapter.notifyDataSetChanged();
            enterPermissionLayout.adapter.setEditable(true);
            enterPermissionLayout.listView.setAdapter(enterPermissionLayout.adapter);
            // 监听密码choose
            enterPermissionLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Choosing the password option does not move the selection at once; it changes
                    // only when the dialog reports a password, so closing the dialog keeps the
                    // previous choice. The callback is assigned after commit, which is fine
                    // because the commit runs later on the main thread, before the user can type.
                    if (position == 1) {
                        KtvPasswordDialog dialog = KtvPasswordDialog.newInstance("", "");
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(dialog, "KtvPasswordDialog");
                        transaction.commitAllowingStateLoss();

                        dialog.callback =
                                new KtvPasswordDialog.OnCallback() {
                                    @Override
                                    public boolean onPasswordEntered(String password) {
                                        pendingPassword = password;
                                        enterPermissionLayout.setChecked(position);
                                        return true;
                                    }
                                };
                    } else {
                        enterPermissionLayout.setChecked(position);
                        pendingPassword = null;
                    }
                }
            });
            enterPermissionLayout.setVisibility(View.VISIBLE);
            managerList.setVisibility(View.GONE);
            // Passing null sets every checkbox to allowed and shows hints instead of text, so the
            // empty-text checks at Submit still work.
            bindRoomInfo(null);
            rlRoomId.setVisibility(View.GONE);
            setTitleText(getString(R.string.family_kroom_create));
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(R.string.submit);
            // Audio gifts are not offered for family rooms, so only the animation options stay
            // visible.
            audioGiftLayout.setVisibility(View.GONE);

            if (familyInfo != null) {
                tvRoomName.setText(familyInfo.name);
            }
        }

        // A family room has no id yet, so the presenter's requestId is 0.
        int roomId = roomInfo != null ? roomInfo.roomId : 0;

        // 初始化presenter，并监听房间信息相关请求的返回
        KtvRoomEditPresenter editPresenter = new KtvRoomEditPresenter();
        editPresenter.activity = this;
        editPresenter.requestState = editType;
        editPresenter.editActivity = this;
        editPresenter.dataManager = SongDataMgr.getInstance();
        // The data manager delivers only the actions named in the filter to this listener; the
        // presenter's fields are all assigned before start() is called.
        editPresenter.responseListener = new DataResponseListener(editPresenter);
        DataFilter filter = new DataFilter();
        filter.addAction("room.editRoomInfo");
        filter.addAction("room._getRoom");
        editPresenter.dataManager.registerListener(editPresenter.responseListener, filter);
        editPresenter.cacheManager = StrCacheManager.getInstance(this);
        editPresenter.requestId = roomId;
        editPresenter.lifeCycleListener = new LifeCycleResponseListener(editPresenter, editPresenter);
        presenter = editPresenter;
        presenter.start();

        // Pairs with the unregister in releaseData; registering is what lets onEventMainThread
        // receive ShowEvents.
        EventBus.getDefault().register(this);

        enableBackCallback();
    }

    /**
     * Case 0 is the main page; cases 1 and 2 are the notice and people-count editors. In family
     * mode the editors never show Done, because their values are taken on back; in room mode Done
     * sends the edit request.
     */
    public final void updateActionBar() {
        switch (editState) {
            case 0:
                // The title tells admins (setting) apart from others (details); the right button
                // stays hidden on the main page in room mode either way.
                if (editType == 0) {
                    if (canEditRoom()) {
                        tvRight.setVisibility(View.INVISIBLE);
                        setTitleText(getString(R.string.ktv_room_setting));
                    } else {
                        tvRight.setVisibility(View.INVISIBLE);
                        setTitleText(getString(R.string.ktv_room_details));
                    }
                } else {
                    tvRight.setVisibility(View.VISIBLE);
                    setTitleText(getString(R.string.family_kroom_create));
                }
                break;
            case 1:
                //查看和已创建可编辑公告
                if (editType == 1) {
                    tvRight.setVisibility(View.INVISIBLE);
                } else {
                    tvRight.setText(R.string.done);
                    tvRight.setVisibility(View.VISIBLE);
                }

                setTitleText(getString(R.string.set_room_notice));
                break;

            case 2:
                if (editType == 1) {
                    tvRight.setVisibility(View.INVISIBLE);
                } else {
                    tvRight.setText(R.string.done);
                    tvRight.setVisibility(View.VISIBLE);
                }
                setTitleText(getString(R.string.set_room_max_people_count));
                break;
        }
    }

    /**
     * Null and empty titles are ignored, which keeps the current title.
     */
    public final void setTitleText(String title) {
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    @Override
    public final void releaseData() {
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * Handles the cropped cover image: the cut path is resized in place to fit 720x720. In room
     * mode it is uploaded at once on a background thread with room._uploadRoomPic; in family mode
     * the path is only stored and previewed until Submit.
     */
    public final PhotoPickerHelper.OnPhotoPickerCompleteListener<LocalMedia> coverPickListener
            = new PhotoPickerHelper.OnPhotoPickerCompleteListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            if (result.size() > 0 && result.get(0) != null) {
                String image = result.get(0).getCutPath();
                if (!TextUtils.isEmpty(image)) {
                    ImageUtil.loadAndSaveBitmap(720, 720, image, image);
                    // The room-mode branch relies on roomInfo being non-null, which the cover-row
                    // click already requires through its isAdmin check.
                    if (editType == 0) {
                        setLoading(true);
                        String[] params = new String[]{
                                "cmd", "room._uploadRoomPic",
                                "id", String.valueOf(roomInfo.roomId)
                        };
                        HashMap<String, String> format = new HashMap<>();
                        format.put("param", FileUploadEncodeUtils.encodeParams(params));
                        UploadManager uploadManager = new UploadManager(new File(image), format,
                                new KtvRoomCoverUploadListener(KtvRoomEditActivity.this, image));
                        // The upload runs off the main thread; the upload listener gets the local
                        // path so it can report and show the result.
                        new Thread(() -> uploadManager.upload()).start();
                    } else {
                        coverPath = image;
                        Glide.with(KtvRoomEditActivity.this)
                                .load(image)
                                .dontAnimate()
                                .into(coverView);
                    }
                }
            }
        }
    };

    /**
     * Handles the uncropped background image: its extension comes from the path or, failing that,
     * from the MIME type. A 720x1280 copy is written to a new timestamped file under the .media
     * cache folder, for example a .jpg source gives <millis>.jpg, so the original is never
     * overwritten.
     */
    public final PhotoPickerHelper.OnPhotoPickerCompleteListener<LocalMedia> backgroundPickListener
            = new PhotoPickerHelper.OnPhotoPickerCompleteListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            if (result.size() > 0 && result.get(0) != null) {
                LocalMedia media = result.get(0);
                String image = media.getPath();
                if (!TextUtils.isEmpty(image)) {
                    String backgroundExt = FileUtils.getExtension(media.getPath());
                    if (TextUtils.isEmpty(backgroundExt)) {
                        backgroundExt = FileUtils.getExtensionFromMimeType(media.getMimeType());
                    }
                    String backgroundFile = AppCacheDir.ensureSubDir(AppCacheDir.cacheRootDir, ".media")
                            + System.currentTimeMillis() + "." + backgroundExt;
                    ImageUtil.loadAndSaveBitmap(720, 1280, image, backgroundFile);
                    // Same split as the cover: room mode uploads at once with
                    // room._uploadRoomBackground, family mode stores the resized file for Submit.
                    if (editType == 0) {
                        setLoading(true);
                        String[] params = new String[]{
                                "cmd", "room._uploadRoomBackground",
                                "id", String.valueOf(roomInfo.roomId)
                        };
                        HashMap<String, String> format = new HashMap<>();
                        format.put("param", FileUploadEncodeUtils.encodeParams(params));
                        UploadManager uploadManager = new UploadManager(new File(backgroundFile), format,
                                new UploadResultListener(KtvRoomEditActivity.this, backgroundFile));
                        new Thread(() -> uploadManager.upload()).start();
                    } else {
                        backgroundPath = backgroundFile;
                        Glide.with(KtvRoomEditActivity.this)
                                .load(backgroundFile)
                                .dontAnimate()
                                .into(backgroundView);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_right) {//保存
            // While a request is running the overlay is visible and the click is ignored.
            if (loadingView.getVisibility() != View.VISIBLE) {
                if (editType == 0) {
                    switch (editState) {
                        // noticeFragment is non-null here because editState becomes 1 only after
                        // the fragment has been created. The edit goes on a copy of roomInfo, so
                        // the field keeps the server value until the response is handled, while
                        // the label shows the new text straight away.
                        case 1: {//修改公告
                            KtvRoomInfo dummy = new KtvRoomInfo(roomInfo);
                            String announcement = "";
                            EditText noticeInput = noticeFragment.inputEdit;
                            if (noticeInput != null) {
                                announcement = noticeInput.getText().toString();
                            }
                            dummy.description = announcement;
                            tvAnnouncement.setText(announcement);
                            // The presenter stores the copy so that the response handler has the
                            // edited values to work with.
                            KtvRoomEditActivity editView = presenter.activity;
                            if (editView != null) {
                                presenter.roomInfo = dummy;
                                editView.setLoading(true);
                                try {
                                    String[] params = new String[]{
                                            "cmd", "room.editRoomInfo",
                                            "roomId", String.valueOf(dummy.roomId),
                                            "desc", URLEncoder.encode(dummy.description, "utf-8")
                                    };
                                    presenter.dataManager.request(null, "room.editRoomInfo", params);
                                } catch (Exception ignored) {
                                }
                            }
                            break;
                        }
                        case 2: {//修改房间最大人数
                            // Non-numeric input parses to 0 and is rejected by the minimum-of-5
                            // check below, just like values such as 3.
                            EditText countInput = peopleCountFragment.inputEdit;
                            String peopleNumber = (countInput != null ? countInput.getText().toString() : "").trim();
                            String currentPeopleNumber = tvPeopleCount.getText().toString().trim();
                            int newPeopleNumber = 0;
                            try {
                                newPeopleNumber = Integer.parseInt(peopleNumber);
                            } catch (Exception ignored) {
                            }

                            if (newPeopleNumber < 5) {
                                TipHelper.showText(getString(R.string.tips_ktv_room_people_count_min, 5), Toast.LENGTH_LONG);
                                return;
                            }

                            int currentMaxCount = 0;
                            try {
                                currentMaxCount = Integer.parseInt(currentPeopleNumber);
                            } catch (Exception ignored) {
                            }
                            // An unchanged value only closes the editor and sends nothing. A
                            // changed value is clamped to peopleLimit: with a limit of 200, typing
                            // 350 sends 200.
                            if (newPeopleNumber != currentMaxCount) {
                                KtvRoomInfo copy = new KtvRoomInfo(roomInfo);
                                int newMax = Math.min(newPeopleNumber, peopleLimit);
                                copy.maxPeopleCount = newMax;
                                KtvRoomEditActivity editView = presenter.activity;
                                if (editView != null) {
                                    presenter.roomInfo = copy;
                                    editView.setLoading(true);
                                    try {
                                        String[] params = new String[]{
                                                "cmd", "room.editRoomInfo",
                                                "roomId", String.valueOf(copy.roomId),
                                                "users", String.valueOf(copy.maxPeopleCount)
                                        };
                                        presenter.dataManager.request(null, "room.editRoomInfo", params);
                                    } catch (Exception ignored) {
                                    }
                                }
                            } else {
                                hidePeopleCountFragment();
                            }
                            break;
                        }
                    }
                } else if (editType == 1) {
                    // Family creation reads the values shown on the main page rather than the
                    // editors, so editor text counts only after it has been submitted back through
                    // onContentSubmit.
                    String name = tvRoomName.getText().toString();
                    String desc = tvAnnouncement.getText().toString();
                    String usersStr = tvPeopleCount.getText().toString();
                    // If the displayed count does not parse, the computed peopleLimit is sent
                    // instead.
                    int users = peopleLimit;
                    try {
                        users = Integer.parseInt(usersStr);
                    } catch (Exception ignored) {
                    }
                    // Checks run in a fixed order, and the first failure shows its own toast and
                    // stops: cover, background, name, announcement, then both files on disk, then
                    // the network.
                    if (TextUtils.isEmpty(coverPath)) {
                        TipHelper.showText("請選擇房間封面!", Toast.LENGTH_LONG);
                        return;
                    }
                    if (TextUtils.isEmpty(backgroundPath)) {
                        TipHelper.showText("請選擇房間背景!", Toast.LENGTH_LONG);
                        return;
                    }

                    if (TextUtils.isEmpty(name)) {
                        TipHelper.showText("請設置房間名稱!", Toast.LENGTH_LONG);
                        return;
                    }

                    if (TextUtils.isEmpty(desc)) {
                        TipHelper.showText("請設置房間公告!", Toast.LENGTH_LONG);
                        return;
                    }

                    File cover = new File(coverPath);
                    if (!cover.exists()) {
                        TipHelper.showText("請選擇房間封面!", Toast.LENGTH_LONG);
                        return;
                    }

                    File background = new File(backgroundPath);
                    if (!background.exists()) {
                        TipHelper.showText("請選擇房間背景!", Toast.LENGTH_LONG);
                        return;
                    }

                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        TipHelper.showStringRes(R.string.net_error, Toast.LENGTH_SHORT);
                        return;
                    }

                    if (presenter != null) {
                        if (familyInfo != null) {
                            int familyId = familyInfo.id;
                            String password = pendingPassword;
                            presenter.activity.setLoading(true);
                            FamilyDao.getInstance();
                            LifeCycleResponseListener listener = presenter.lifeCycleListener;
                            HashMap params;
                            // The pwd parameter is added only when a password was chosen; name and
                            // description are encoded with BaseDao.encode, while the ids and count
                            // go as plain numbers.
                            if (TextUtils.isEmpty(password)) {
                                params = BaseDao.buildParams("cmd", "family.createFamilyRoom",
                                        "name", BaseDao.encode(name),
                                        "desc", BaseDao.encode(desc),
                                        "users", String.valueOf(users),
                                        "familyId", String.valueOf(familyId));
                            } else {
                                params = BaseDao.buildParams("cmd", "family.createFamilyRoom",
                                        "name", BaseDao.encode(name),
                                        "desc", BaseDao.encode(desc),
                                        "users", String.valueOf(users),
                                        "pwd", password,
                                        "familyId", String.valueOf(familyId));
                            }
                            // Sent as one multipart request with the cover as "pic" and the
                            // background as "background"; the presenter's lifecycle listener
                            // receives the result.
                            APIFactory.Builder builder = BaseDao.newBuilder();
                            builder.url = com.obtalin.url.URLConst.api();
                            builder.params.putAll(params);
                            builder.addFile(cover, "pic");
                            builder.addFile(background, "background");
                            builder.execute(listener);
                        }
                    }

                }
            }
        } else if (id == R.id.action_back) {
            handleBackAction();
        } else if (id == R.id.ktv_edit_cover_layout) {//更换封面
            // Image changes need room-admin rights in room mode and are always allowed in family
            // mode; the type argument picks cover (0) or background (1).
            if ((editType == 0 && roomInfo != null && roomInfo.isAdmin(AppData.instance.tokenInfo.uid)) || editType == 1) {
                showPhotoOptions(0);
            }
        } else if (id == R.id.ktv_edit_bg_layout) {//更换背景
            if ((editType == 0 && roomInfo != null && roomInfo.isAdmin(AppData.instance.tokenInfo.uid)) || editType == 1) {
                showPhotoOptions(1);
            }
        } else if (id == R.id.room_announcement_layout) {
            // Non-admins can look but not edit in room mode; family mode may always edit.
            if (editType == 0 && !canEditRoom()) {
                return;
            }
            //房间公告
            String content = tvAnnouncement.getText().toString();
            // The fragment is created once, with the current label text; later opens refill it
            // through setContentWithLimit with the same limit.
            if (noticeFragment == null) {
                noticeFragment = ContentEditFragment.newInstance(
                        0,
                        content,
                        getString(R.string.set_room_notice),
                        null,
                        maxPeopleCount,
                        false,
                        null,
                        null,
                        0,
                        false,
                        5);
            } else {
                noticeFragment.setContentWithLimit(maxPeopleCount, content);
            }
            showFragment(noticeFragment, "NoticeEditFragment");
            // editState must change before updateActionBar, which reads it to choose the title and
            // the Done button.
            editState = 1;
            updateActionBar();
        } else if (id == R.id.room_people_count_layout) {
            if (editType == 0 && !canEditRoom()) {
                return;
            }

            //房间最大人数
            String hint = getString(R.string.set_room_max_people_count_hint, 5, peopleLimit);

            String maxCountStr = tvPeopleCount.getText().toString();
            if (peopleCountFragment == null) {
                peopleCountFragment = ContentEditFragment.newInstance(
                        1,
                        maxCountStr,
                        "",
                        hint,
                        peopleLimit,
                        false,
                        null,
                        null,
                        0,
                        false,
                        1);
            } else {
                peopleCountFragment.setContentWithLimit(peopleLimit, maxCountStr);
            }
            showFragment(peopleCountFragment, "PeopleCountEditFragment");

            editState = 2;
            updateActionBar();
        } else if (id == R.id.room_black_list) {//黑名单
            if (roomInfo != null) {
                Intent intent = new Intent();
                intent.putExtra("ROOM_ID", roomInfo.roomId);
                intent.setClass(this, BlackListActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.kroom_audio_gift_cb) {
            if (roomInfo == null) {
                return;
            }
            if (canEditRoom()) {
                boolean checked = audioGiftCheck.isChecked();
                setBanAudioGift(checked);
            }
        } else if (id == R.id.room_audio_gift_layout) {
            if (roomInfo == null) {
                return;
            }
            if (canEditRoom()) {
                boolean checked = !audioGiftCheck.isChecked();
                audioGiftCheck.setChecked(checked);
                setBanAudioGift(checked);
            }
        } else if (id == R.id.kroom_animation_gift_cb) {
            if (roomInfo == null) {
                return;
            }
            if (canEditRoom()) {
                boolean checked = animationGiftCheck.isChecked();
                setBanAnimationGift(checked);
            }
        } else if (id == R.id.room_animation_gift_layout) {
            if (roomInfo == null) {
                return;
            }
            if (canEditRoom()) {
                boolean checked = !animationGiftCheck.isChecked();
                animationGiftCheck.setChecked(checked);
                setBanAnimationGift(checked);
            }
        } else if (id == R.id.kroom_animation_mount_cb) {
            if (roomInfo == null) {
                return;
            }
            if (canEditRoom()) {
                boolean checked = animationMountCheck.isChecked();
                setBanAnimationMount(checked);
            }
        } else if (id == R.id.room_animation_mount_layout) {
            if (roomInfo == null) {
                return;
            }
            if (canEditRoom()) {
                boolean checked = !animationMountCheck.isChecked();
                animationMountCheck.setChecked(checked);
                setBanAnimationMount(checked);
            }
        }
    }

    /**
     * check is the "allowed" state, so the ban flag sent is its opposite: unchecking gives
     * banAudioGift=1. Unlike the notice and count edits, the live roomInfo is given to the
     * presenter, not a copy.
     */
    public final void setBanAudioGift(boolean check) {
        if (roomInfo != null) {
            KtvRoomEditActivity editView = presenter.activity;
            if (editView != null) {
                presenter.roomInfo = roomInfo;
                editView.setLoading(true);
                try {
                    String[] params = new String[]{
                            "cmd", "room.editRoomInfo",
                            "roomId", String.valueOf(roomInfo.roomId),
                            "banAudioGift", String.valueOf(!check ? 1 : 0)
                    };
                    presenter.dataManager.request(null, "room.editRoomInfo", params);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Same mapping as setBanAudioGift, for the banAnimationGift flag.
     */
    public final void setBanAnimationGift(boolean check) {
        if (roomInfo != null) {
            KtvRoomEditActivity editView = presenter.activity;
            if (editView != null) {
                presenter.roomInfo = roomInfo;
                editView.setLoading(true);
                try {
                    String[] params = new String[]{
                            "cmd", "room.editRoomInfo",
                            "roomId", String.valueOf(roomInfo.roomId),
                            "banAnimationGift", String.valueOf(!check ? 1 : 0)
                    };
                    presenter.dataManager.request(null, "room.editRoomInfo", params);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Same mapping as setBanAudioGift, for the banAnimationMount flag.
     */
    public final void setBanAnimationMount(boolean checked) {
        if (roomInfo != null) {
            KtvRoomEditActivity editView = presenter.activity;
            if (editView != null) {
                presenter.roomInfo = roomInfo;
                editView.setLoading(true);
                try {
                    String[] params = new String[]{
                            "cmd", "room.editRoomInfo",
                            "roomId", String.valueOf(roomInfo.roomId),
                            "banAnimationMount", String.valueOf(!checked ? 1 : 0)
                    };
                    presenter.dataManager.request(null, "room.editRoomInfo", params);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Rebuilds the permission and admin sections from roomInfo, which must be non-null. Option
     * index 1 is selected when the room needs a password, and admins see the password appended to
     * that option's label after two tabs.
     */
    public final void refreshPermissionUi() {
        int selection = roomInfo.needPassword ? 1 : 0;
        String[] arrays = getResources().getStringArray(R.array.ktv_room_enter_permission_array);
        if (canEditRoom() && roomInfo.needPassword && !Util.isEmptyString(roomInfo.password)) {
            StringBuffer buffer = new StringBuffer(arrays[1]);
            buffer.append("\t\t").append(getString(R.string.show_password, roomInfo.password));
            arrays[1] = buffer.toString();
        }
        boolean editable = canEditRoom();
        enterPermissionLayout.titleView.setText(R.string.ktv_room_enter_permission);
        // A new adapter is built each time, so the checked index always reflects roomInfo rather
        // than any earlier tap.
        RadioCheckedLayout.OptionAdapter adapter =
                new RadioCheckedLayout.OptionAdapter(enterPermissionLayout.getContext(), arrays);
        enterPermissionLayout.adapter = adapter;
        adapter.checkedIndex = selection;
        adapter.notifyDataSetChanged();
        enterPermissionLayout.adapter.setEditable(editable);
        enterPermissionLayout.listView.setAdapter(enterPermissionLayout.adapter);
        // Admins get enabled toggles, edit arrows, the black-list row and a permission click
        // handler. Others get disabled controls and no handler, so the list is read-only.
        if (canEditRoom()) {    //管理员需要开启点击，触发设置密码
            setTitleText(getString(R.string.ktv_room_setting));
            audioGiftCheck.setEnabled(true);
            audioGiftLayout.setEnabled(true);
            animationGiftCheck.setEnabled(true);
            animationGiftLayout.setEnabled(true);
            animationMountCheck.setEnabled(true);
            animationMountLayout.setEnabled(true);
            enterPermissionLayout.setEnabled(true);
            editCoverArrow.setVisibility(View.VISIBLE);
            editBackgroundArrow.setVisibility(View.VISIBLE);
            announcementArrow.setVisibility(View.VISIBLE);
            peopleCountArrow.setVisibility(View.VISIBLE);
            blackListView.setVisibility(View.VISIBLE);
            enterPermissionLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!canEditRoom()) { // 不改
                        return;
                    }
                    // Choosing the password option asks for a password and sends it; any other
                    // option sends an empty password. The selection itself changes only when the
                    // 2106 event comes back and this method runs again.
                    if (position == 1 && roomInfo != null) {// 设置密码
                        KtvPasswordDialog dialog = KtvPasswordDialog.newInstance("", "");
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(dialog, "KtvPasswordDialog");
                        transaction.commitAllowingStateLoss();

                        dialog.callback =
                                new KtvPasswordDialog.OnCallback() {
                                    @Override
                                    public boolean onPasswordEntered(String password) {
                                        changeRoomPassword(KtvRoomEditActivity.this, password);
                                        return true;
                                    }
                                };
                    } else {// 取消密码
                        changeRoomPassword(KtvRoomEditActivity.this, "");
                    }
                }
            });
        } else {
            setTitleText(getString(R.string.ktv_room_details));
            audioGiftCheck.setEnabled(false);
            audioGiftLayout.setEnabled(false);
            animationGiftCheck.setEnabled(false);
            animationGiftLayout.setEnabled(false);
            animationMountCheck.setEnabled(false);
            animationMountLayout.setEnabled(false);
            enterPermissionLayout.setEnabled(false);
            editCoverArrow.setVisibility(View.GONE);
            editBackgroundArrow.setVisibility(View.GONE);
            announcementArrow.setVisibility(View.GONE);
            peopleCountArrow.setVisibility(View.GONE);
            enterPermissionLayout.setOnItemClickListener(null);
            blackListView.setVisibility(View.GONE);
        }

        // 只有房主可以编辑管理员列表
        RequestManager requestManager = getRequestManager();
        int selfId = UserInfoManager.getInstance().myUid;
        int ownerId = roomInfo.ownerId;
        boolean isOwner = ownerId > 0 && selfId > 0 && ownerId == selfId;
        managerList.titleView.setText(R.string.ktv_room_admin);
        managerList.adapter = managerList.new AdminAdapter(managerList.getContext(), requestManager,
                roomInfo.ownerId, roomInfo.adminUids);
        managerList.adapter.setEditable(isOwner);
        managerList.listView.setAdapter(managerList.adapter);
    }

    /**
     * Sends the password change for activity.roomInfo, which must be non-null, and shows the
     * overlay; an empty content is what the permission handler sends to remove the password.
     */
    public static void changeRoomPassword(KtvRoomEditActivity activity, String content) {
        SongDataMgr dataMgr = SongDataMgr.getInstance();
        String[] params = new String[]{
                "cmd", "room.changeRoomPassword",
                "roomId", String.valueOf(activity.roomInfo.roomId),
                "pwd", content
        };
        dataMgr.request(null, "room.changeRoomPassword", params);
        activity.setLoading(true);
    }


    /**
     * Shared guard for every room edit: false in family mode, because roomInfo is null there.
     */
    public final boolean canEditRoom() {
        return roomInfo != null && roomInfo.isAdmin(AppData.instance.tokenInfo.uid);
    }

    /**
     * greenrobot EventBus delivers onEventMainThread on the UI thread, so the views can be changed
     * here. Each handled type hides the loading overlay.
     */
    public void onEventMainThread(ShowEvent showEvent) {
        switch (showEvent.type) {
            case 2106:// 交互密码
                String pwd = (String) showEvent.data;
                // A non-empty password marks the room as protected and stores the password, while
                // null or empty clears both. refreshPermissionUi then rebuilds the options from
                // these fields.
                if (pwd != null && pwd.length() > 0) {
                    enterPermissionLayout.setChecked(1);
                    roomInfo.password = pwd;
                    roomInfo.needPassword = true;
                } else {
                    roomInfo.needPassword = false;
                    enterPermissionLayout.setChecked(0);
                    roomInfo.password = null;
                }
                refreshPermissionUi();

                setLoading(false);
                break;
            case 2107:
                setLoading(false);
                break;
            case 2108:
                setLoading(false);
                Integer pos = (Integer) showEvent.data;
                // The event data is the removed admin's uid, so it is removed as a value.
                managerList.adapter.adminUids.remove(pos);
                managerList.adapter.notifyDataSetChanged();
                break;
            case 2109:
                setLoading(false);
                break;
        }
    }

    @Override
    public final boolean onContentSubmit(ContentEditFragment fragment, String text) {
        if (fragment == noticeFragment) {
            tvAnnouncement.setText(text);
        } else if (fragment == peopleCountFragment) {
            String newPeopleNumber = text.trim();
            int newMaxCount = 0;
            try {
                newMaxCount = Integer.parseInt(newPeopleNumber);
            } catch (Exception ignored) {
            }
            if (newMaxCount >= 5) {
                tvPeopleCount.setText(text);
            }
        }
        return false;
    }

    @Override
    public final boolean handleBackPressed() {
        handleBackAction();
        return true;
    }

    /**
     * With an editor open, back closes it instead of the activity. In family mode the editor's
     * content is submitted first so the main page shows it; editState then goes back to 0 on every
     * path.
     */
    public final void handleBackAction() {
        if (editState != 0) {
            if (noticeFragment != null && noticeFragment.isVisible()) {
                if (editType == 1) {
                    noticeFragment.submitContent();
                }
                if (noticeFragment != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
                    transaction.hide(noticeFragment);
                    transaction.commitAllowingStateLoss();
                }
                editState = 0;
                updateActionBar();
            }
            hidePeopleCountFragment();
            editState = 0;
        } else {
            finish();
        }
    }

    /**
     * Family mode submits the count after scheduling the hide; this works because the commit only
     * runs later, so the fragment is still attached when submitContent is called.
     */
    public final void hidePeopleCountFragment() {
        if (peopleCountFragment != null && peopleCountFragment.isVisible()) {
            if (peopleCountFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
                transaction.hide(peopleCountFragment);
                transaction.commitAllowingStateLoss();
            }
            if (editType == 1) {
                peopleCountFragment.submitContent();
            }
            editState = 0;
            updateActionBar();
        }
    }

    /**
     * The editors share one container, keyed by tag. If a different instance holds the tag it is
     * replaced; if it is the same instance, it is only shown again.
     */
    public final void showFragment(Fragment showFragment, @NonNull String tag) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment current = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        if (current == null) {
            transaction.add(R.id.container, showFragment, tag);
        } else if (current != showFragment) {
            transaction.remove(current);
            transaction.add(R.id.container, showFragment, tag);
        }
        // Custom animations apply only to operations added after this call, so here they animate
        // the show, not the add.
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        transaction.show(showFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Group 0 uses the camera and group 1 the gallery. Covers always go through the cropping
     * helpers, whose results carry a cut path, while backgrounds come back uncropped, which
     * matches the path each listener reads.
     */
    public final void showPhotoOptions(int type) {
        String[] menus = getResources().getStringArray(R.array.photo_arrays);
        BottomOptionsDialog.newStringInstance(menus, new BottomOptionsDialog.OnOptionsClickListener() {
            @Override
            public void onOptionClick(int group, int child, String text) {
                switch (group) {
                    case 0:
                        if (type == 0) {
                            PhotoPickerHelper.takePhotoCropped(KtvRoomEditActivity.this, coverPickListener);
                        } else {
                            PictureSelector selector = PictureSelector.create(KtvRoomEditActivity.this);
                            new PictureSelectionCameraModel(selector, com.luck.picture.lib.config.SelectMimeType.ofImage()).forResult(backgroundPickListener);
                        }

                        break;
                    case 1:
                        if (type == 0) {
                            PhotoPickerHelper.pickCroppedImage(KtvRoomEditActivity.this, coverPickListener);
                        } else {
                            PhotoPickerHelper.pickImages(KtvRoomEditActivity.this, 1, backgroundPickListener);
                        }
                        break;
                }
            }
        }).show(getSupportFragmentManager(), "PhotoOptionDialog");
    }


    /**
     * The overlay's visibility is also the busy flag that the Done/Submit click checks.
     */
    public final void setLoading(boolean b) {
        loadingView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * The parameter shadows the field. When both are set, the field takes the parameter's cover
     * and background URLs, so later copies made for edits carry the new images.
     */
    public final void bindRoomInfo(KtvRoomInfo roomInfo) {
        if (roomInfo != null) {
            tvRoomName.setText(roomInfo.roomName);
            tvRoomId.setText(String.valueOf(roomInfo.roomId));
            avatarOwner.loadAvatar(getRequestManager(), roomInfo.ownerId);
            String cover = roomInfo.coverUrl;
            if (!TextUtils.isEmpty(cover)) {
                getRequestManager()
                        .load(cover)
                        .into(coverView);
            }
            String bkg = roomInfo.getBackground();
            if (!TextUtils.isEmpty(bkg)) {
                getRequestManager()
                        .load(bkg)
                        .into(backgroundView);
            }
            if (this.roomInfo != null) {
                this.roomInfo.coverUrl = roomInfo.coverUrl;
                this.roomInfo.backgroundUrl = roomInfo.getBackground();
            }
            String announcement = roomInfo.description;
            if (!TextUtils.isEmpty(announcement)) {
                tvAnnouncement.setText(announcement);
            } else {
                // Without a description the placeholder string is shown as real text, so in room
                // mode the notice editor later opens with that text.
                tvAnnouncement.setText(R.string.no_edit);
            }
            tvPeopleCount.setText(String.valueOf(roomInfo.maxPeopleCount));
            // The checkboxes show "allowed", so each is the opposite of the matching ban flag.
            audioGiftCheck.setChecked(!roomInfo.banAudioGift);
            animationGiftCheck.setChecked(!roomInfo.banAnimationGift);
            animationMountCheck.setChecked(!roomInfo.banAnimationMount);
            refreshPermissionUi();
        } else {
            audioGiftCheck.setChecked(true);
            animationGiftCheck.setChecked(true);
            animationMountCheck.setChecked(true);
            tvRoomName.setHint(R.string.no_edit);
            tvAnnouncement.setHint(R.string.no_edit);
        }
    }

    /**
     * Locks the permission list. The admin list is also made read-only when the current user owns
     * the room, using the same positive-ids rule as refreshPermissionUi; roomInfo must be
     * non-null.
     */
    public final void disableEditing() {
        enterPermissionLayout.setEnabled(false);
        int selfId = UserInfoManager.getInstance().myUid;
        int ownId = roomInfo.ownerId;
        if (ownId > 0 && selfId > 0 && ownId == selfId) {//是群主
            managerList.setEditable(false);
        }
    }
}
