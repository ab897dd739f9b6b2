/*
 * Drives one form that either creates a family or edits an existing one, chosen by whether the
 * family_id argument is positive. In edit mode onViewCreated requests the family, and
 * onGetFamilyResult fills the name, cover, size, join style, introduction and bound room from it;
 * in create mode the form starts empty. Taps in onClick open photo pickers, choice dialogs, child
 * editor fragments or the room list, and each writes its pick back into the text views and index
 * fields. The done action validates the form, then either asks the user to confirm the size cost
 * or sends the edit directly. Server replies sent to this fragment's listeners come back through
 * onSuccess or onError, which route by command name to the matching result handler.
 */
package com.obtalin.family.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.http.Response;
import com.luck.picture.lib.entity.LocalMedia;
import com.obtalin.R;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.family.dao.FamilyDao;
import com.obtalin.family.dialog.SingleChoiceDialog;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.family.model.FamilySizeInfo;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.RcParamParser;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.family.utils.LifeCycleListener;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.family.views.TipContentView;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.fragments.ContentEditFragment;
import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.util.ImageUtil;
import com.obtalin.util.PhotoPickerHelper;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import app.family.listeners.CreateFamilyListener;
import app.family.listeners.UpdateFamilyListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the click, dialog-item, tip-retry, network-response and child-editor listener for its
 * own views, so most callbacks land in this one instance and share its public fields.
 */
public class FamilyEditFragment extends BaseFragment implements View.OnClickListener, AttenDialogFragment.OnItemClickListener, TipContentView.OnTipViewHandler, OnResponseListener, LifeCycleListener, ContentEditFragment.Listener, ContentEditFragment.BackPressedListener {
    private static final String TAG = "FamilyEditFragment";
    // Each row: member limit, second value of the size menu entry, cost
    public static final int[][] sizeTable = {
            {20, 50, 100},
            {50, 100, 200},
            {100, 200, 300},
            {250, 500, 400},
            {300, 600, 600},
            {350, 700, 800},
            {400, 800, 1600},
            {450, 900, 3200}
    };


    /**
     * View references are bound in onViewCreated; the methods that touch them rely on that having
     * run first.
     */
    public TextView nameText;
    public ImageView backgroundImage;
    public LinearLayout nameLayout;
    public TipContentView tipContentView;
    public TextView joinStyleText;
    public TextView introductionText;
    public TextView peopleSizeText;
    public TextView bindFamilyText;
    public View flBindView;
    public TextView rebindText;
    public TextView actionRightText;
    public View targetView;
    public TextView actionTitleView;
    public TextView kroomNameText;
    public TextView kroomNoticeText;
    public View familyInfoView;
    public View bindRoomButton;
    public View loadingView;
    public ImageView photoView;

    /**
     * Holds at most one loading dialog: showLoadingDialog dismisses any previous one before
     * creating another, and the upload, edit and setup result handlers dismiss and clear it.
     */
    public AlertLoadingDialog loadingDialog = null;
    /**
     * Replaced by showSizeConfirmDialog on each call, so only the latest size confirmation is on
     * screen.
     */
    public AlertDialog confirmDialog = null;
    /**
     * Created lazily on the first tap of the name or introduction row and reused afterwards;
     * onContentSubmit and onBackPressed tell the two editors apart by reference.
     */
    public ContentEditFragment nameEditFragment = null;
    public ContentEditFragment introductionEditFragment = null;

    // 修改头像图片的路径
    public String coverPath;

    /**
     * Read from the family_id argument in onCreate; a positive id means edit mode, while -1, 0 or
     * a missing argument leave the form in create mode.
     */
    public int familyId;
    /**
     * Index into joinStyleNames and joinStyleValues; fillFamilyInfo sets it straight from the
     * server's joinType, and the join dialog sets it from the chosen row.
     */
    public int joinStyleIndex;

    /**
     * Bound room id sent with editFamily; it is 0 when no room is bound, as showBoundRoom(null)
     * resets it.
     */
    public int kroomId;
    /**
     * Built in onCreate and used only for editFamily; like responseListener it is constructed with
     * this fragment in both roles.
     */
    @Nullable public LifeCycleResponseListener createResponseListener;

    /**
     * Parallel arrays from resources: the names are shown to the user, and the value at the same
     * index is what editFamily and the confirm listeners receive.
     */
    public String[] joinStyleNames;
    public int[] joinStyleValues;

    /**
     * selectedSizeIndex is the sizeTable row the family already has (0 in create mode);
     * pendingSizeIndex is the row the user has picked. Their cost difference sets the price in
     * edit mode, and rows below selectedSizeIndex are not offered in the size menu.
     */
    public int selectedSizeIndex;
    public int pendingSizeIndex;


    /**
     * Handles a finished photo capture or pick: only the first item's cropped path is used, and an
     * empty list, a null item or an empty path does nothing.
     */
    public final PhotoPickerHelper.OnPhotoPickerCompleteListener<LocalMedia> photoPickerListener = new PhotoPickerHelper.OnPhotoPickerCompleteListener<LocalMedia>() {
        @Override
        public final void onResult(ArrayList<LocalMedia> medias) {
            if (medias.size() >0) {
                LocalMedia media = medias.get(0);
                if (media != null) {
                    String filePath = media.getCutPath();
                    if (!TextUtils.isEmpty(filePath)) {
                        // coverPath is set before the existence check below, which is why the
                        // create-mode validation in onClick checks again that the file still
                        // exists.
                        coverPath = filePath;
                        int imageWidth = Util.dpToPxContext(photoView.getContext(), 200.0F);
                        // Source and target paths are the same, so whatever loadAndSaveBitmap
                        // writes replaces the cropped file before it is checked, previewed and
                        // uploaded.
                        ImageUtil.loadAndSaveBitmap(imageWidth, imageWidth, filePath, filePath);

                        File file = new File(filePath);
                        if (!file.exists()) {
                            TipHelper.showStringRes(R.string.file_not_exist, Toast.LENGTH_SHORT);
                            return;
                        }
                        // Memory and disk caching are both off because a new pick can reuse the
                        // same path; a cached entry would show the previous image.
                        RequestOptions requestOptions = RequestOptions
                                .bitmapTransform(new RoundedCorners(Util.dpToPxContext(photoView
                                        .getContext(), 4.0F)))
                                .placeholder(R.drawable.default_avatar).override(200)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .dontAnimate();
                        Glide.with(FamilyEditFragment.this).load(filePath)
                                .apply(requestOptions)
                                .into(photoView);

                        // Only an existing family gets the cover uploaded at once; in create mode
                        // coverPath is just kept, and the onClick validation requires it.
                        if (isEditMode() && familyId > 0) {
                            // Not cancelable; onUploadPicResult dismisses it when the reply
                            // arrives.
                            showLoadingDialog(false);
                            FamilyDao.getInstance().uploadFamilyPic(familyId, file, responseListener);
                        }

                    }
                }
            }
        }
    };

    /**
     * Passes this fragment as both the LifeCycleListener and the OnResponseListener; it is used
     * for the cover upload and the family fetch.
     */
    public final LifeCycleResponseListener responseListener = new LifeCycleResponseListener(this, this);

    @Override
    public final void onError(ErrorInfo e) {
        // The request parameters carry the command name, which selects the handler; an empty or
        // unknown command is only logged.
        RcParamParser parser = new RcParamParser(e.params);
        String cmd = parser.getCmd();
        LogUtils.logPrint(TAG, "cmd : " + cmd + "  " + e.message);
        if (!TextUtils.isEmpty(cmd)) {
            if (cmd.equals("family._uploadFamilyPic")) {
                onUploadPicResult(e, false);
            } else if (cmd.equals("family._getFamily")) {
                onGetFamilyResult(e, false);
            } else if (cmd.equals("family.editFamily")) {
                onEditFamilyResult(e, false);
            } else if (cmd.equals("family.setUpFamily")) {
                onSetUpFamilyResult(e, false);
            }
        }
    }

    @Override
    public final void onSuccess(ResponseInfo response) {

        // Mirrors onError but hands the raw body to the same handlers with success true, so each
        // handler casts its object according to that flag.
        RcParamParser parser = new RcParamParser(response.params);
        String cmd = parser.getCmd();
        LogUtils.logPrint(TAG, "Success : " + response.body);
        if (!TextUtils.isEmpty(cmd)) {
            if (cmd.equals("family._uploadFamilyPic")) {
                onUploadPicResult(response.body, true);
            } else if (cmd.equals("family._getFamily")) {
                onGetFamilyResult(response.body, true);
            } else if (cmd.equals("family.editFamily")) {
                onEditFamilyResult(response.body, true);
            } else if (cmd.equals("family.setUpFamily")) {
                onSetUpFamilyResult(response.body, true);
            }
        }
    }

    /**
     * Replaces the form with the load-failed tip; the tip's button leads to onTipButtonClick,
     * which retries the fetch.
     */
    public final void showTipView() {
        if (targetView != null) {
            targetView.setVisibility(View.GONE);
        }
        tipContentView.showLoadFailed();
        tipContentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Dismisses the loading dialog first so it closes on every outcome. On failure the object is
     * cast to ErrorInfo; on success the activity closes only when the envelope succeeds and the
     * data's result flag is true.
     */
    public final void onEditFamilyResult(Object object, boolean success) {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }

        if (!success) {
            StatusCodeUtils.showErrorInfo((ErrorInfo) object);
            return;
        }
        Response response = Response.of(object);
        if (response.isSuccess()) {
            JSONObject object2 = response.getData();
            boolean result = object2.optBoolean("result");
            if (result) {
                TipHelper.showStringRes(R.string.song_edit_success, Toast.LENGTH_SHORT);
                getActivity().finish();
            } else {
                TipHelper.showStringRes(R.string.song_edit_failed, Toast.LENGTH_SHORT);
            }
        } else {
            StatusCodeUtils.showResponseError(response);
        }
    }

    /**
     * Parses the fetched family and reveals the form, or falls back to the tip view. The try
     * covers parsing and filling, so a malformed body also ends in the tip view plus a generic
     * toast. A failure object that is not an ErrorInfo leaves the loading view as it was.
     */
    public final void onGetFamilyResult(Object object, boolean success) {
        try {
            if (success) {
                Response response = Response.of(object);
                if (response.isSuccess()) {
                    JSONObject data = response.getData();
                    FamilyInfo familyInfo = new FamilyInfo();
                    familyInfo.fillFromJson(data);
                    fillFamilyInfo(familyInfo);
                    // onViewCreated does not set this in edit mode; the done action is shown here
                    // once the fields hold the loaded values.
                    actionRightText.setVisibility(View.VISIBLE);
                    if (targetView != null) {
                        targetView.setVisibility(View.VISIBLE);
                    }
                    tipContentView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                } else {
                    StatusCodeUtils.showResponseError(response);
                    showTipView();
                }
            } else {
                if (object instanceof ErrorInfo) {
                    ErrorInfo e = (ErrorInfo) object;
                    StatusCodeUtils.showError(e.code, e.message);
                    showTipView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showTipView();
            TipHelper.showStringRes(R.string.is_error, Toast.LENGTH_SHORT);
            LogUtils.logPrint(TAG, "Error : " + e.getMessage());
        }
    }

    /**
     * Handles the reply to setUpFamily. On success it stores the new family id in the cached user
     * info, shows a confirmation toast and closes the activity; a parse failure only prints a
     * trace and does not stop the toast or the finish.
     */
    public final void onSetUpFamilyResult(Object object, boolean success) {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }

        if (success) {
            Response response = Response.of(object);
            if (response.isSuccess()) {
                try {
                    JSONObject object3 = new JSONObject(object.toString());
                    // optInt gives 0 when familyId is absent, and that 0 is still written to the
                    // user info.
                    int newfaId = object3.optInt("familyId");
                    UserInfo userInfo = UserInfoManager.getInstance().getMyInfo();
                    if (userInfo != null) {
                        userInfo.family = newfaId;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                TipHelper.showText("\u5275\u5efa\u5bb6\u65cf\u6210\u529f!", Toast.LENGTH_LONG);

                getActivity().finish();
            } else {
                StatusCodeUtils.showResponseError(response);
            }
        } else if (object instanceof ErrorInfo) {
            ErrorInfo e = (ErrorInfo) object;
            StatusCodeUtils.showError(e.code, e.message);
        }
    }

    /**
     * Closes the loading dialog shown by photoPickerListener and reports the upload outcome; the
     * preview already shows the new image either way.
     */
    public final void onUploadPicResult(Object object, boolean success) {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }

        if (success) {
            Response response = Response.of(object);
            if (response.isSuccess()) {
                TipHelper.showStringRes(R.string.upload_success, Toast.LENGTH_SHORT);
            } else {
                StatusCodeUtils.showResponseError(response);
            }
        } else {
            StatusCodeUtils.showErrorInfo((ErrorInfo) object);
        }
    }

    /**
     * Every branch between create and edit uses this; 0 and negative ids both count as create.
     */
    public final boolean isEditMode() {
        return (familyId > 0);
    }

    /**
     * Copies a fetched family into the form. The size row is found by matching the limit against
     * the first column; with no match both indices keep their previous values, 0 on the first
     * load. For example, a limit of 100 selects row 2, so the size menu later starts at that row.
     */
    public final void fillFamilyInfo(FamilyInfo familyInfo) {
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(Util.dpToPxContext(photoView.getContext(), 4.0F))).placeholder(R.drawable.default_avatar).override(200);

        Glide.with(this).load(familyInfo.pic).apply(requestOptions).dontAnimate().into(photoView);
        nameText.setText(familyInfo.name);
        this.joinStyleIndex = familyInfo.joinType;

        for (int i = 0; i<sizeTable.length; i++) {
            if (sizeTable[i][0] == familyInfo.limit) {
                selectedSizeIndex = i;
                pendingSizeIndex = i;
                break;
            }
        }

        peopleSizeText.setText(getString(R.string.family_people_size, sizeTable[pendingSizeIndex][0]));
        // joinType is used directly as the index into joinStyleNames.
        joinStyleText.setText(joinStyleNames[joinStyleIndex]);
        introductionText.setText(familyInfo.desc);

        // kroomId is taken from roomId even when roomInfo is missing, so editFamily keeps the
        // binding; the room card is shown only when roomInfo is present.
        if (familyInfo.roomId > 0) {
            if (familyInfo.roomInfo != null) {
                KtvRoomInfo roomInfo = new KtvRoomInfo();
                roomInfo.description = familyInfo.roomInfo.desc;
                roomInfo.roomName = familyInfo.roomInfo.name;
                roomInfo.roomId = familyInfo.roomInfo.id;
                roomInfo.coverUrl = familyInfo.roomInfo.icon;
                showBoundRoom(roomInfo);
            }
            kroomId = familyInfo.roomId;
        }
    }

    /**
     * Null clears the binding: kroomId becomes 0 and all bind views, including the bind button,
     * are hidden. A room hides the bind button and shows the room card with its cover, name and
     * description, and a null description becomes empty text.
     */
    public final void showBoundRoom(KtvRoomInfo ktvRoomInfo) {
        if (ktvRoomInfo == null) {
            kroomId = 0;
            bindFamilyText.setText(R.string.family_bind_room_title);
            bindFamilyText.setVisibility(View.GONE);
            rebindText.setVisibility(View.GONE);
            familyInfoView.setVisibility(View.GONE);
            bindRoomButton.setVisibility(View.GONE);
            flBindView.setVisibility(View.GONE);
            rebindText.setVisibility(View.GONE);
        } else {
            bindRoomButton.setVisibility(View.GONE);
            bindFamilyText.setText(R.string.family_is_bind);
            rebindText.setVisibility(View.VISIBLE);
            familyInfoView.setVisibility(View.VISIBLE);
            flBindView.setVisibility(View.VISIBLE);
            bindFamilyText.setVisibility(View.VISIBLE);
            kroomId = ktvRoomInfo.roomId;
            Glide.with(this).load(ktvRoomInfo.coverUrl).placeholder(com.obtalin.R.drawable.defined_loading_bg).dontAnimate().override(300, 300).into(backgroundImage);
            kroomNameText.setText(ktvRoomInfo.roomName);
            String desc = ktvRoomInfo.description;
            if (desc == null) {
                desc = "";
            }
            kroomNoticeText.setText(desc);
        }
    }

    /**
     * Shows the cost prompt, with total as the new member limit and pay as the price, both
     * formatted as strings into the edit or create template. clickListener runs on confirm.
     * commitAllowingStateLoss avoids an exception if the state has already been saved.
     */
    public final void showSizeConfirmDialog(int total, int pay, View.OnClickListener clickListener) {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        String msg;
        if (isEditMode()) {
            msg = getString(R.string.family_edit_tip_content, String.valueOf(total), String.valueOf(pay));
        } else {
            msg = getString(R.string.family_create_tip_content, String.valueOf(total), String.valueOf(pay));
        }
        confirmDialog = AlertDialog.newInstance(getString(R.string.prompt), msg, getString(R.string.submit), null, true);
        confirmDialog.setConfirmListener(clickListener);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(confirmDialog, null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public final boolean onContentSubmit(ContentEditFragment fragment, String content) {
        if (fragment == introductionEditFragment) {
            introductionText.setText(content);
            if (introductionEditFragment != null && introductionEditFragment.isVisible()) {
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                trans.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
                trans.hide(introductionEditFragment);
                trans.commitAllowingStateLoss();
            }
        } else if (fragment == nameEditFragment) {
            nameText.setText(content);
            if (nameEditFragment != null && nameEditFragment.isVisible()) {
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                trans.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
                trans.hide(nameEditFragment);
                trans.commitAllowingStateLoss();
            }
        }
        return false;
    }

    @Override
    public final void onBackPressed(ContentEditFragment fragment) {
        if (fragment == introductionEditFragment) {
            if (introductionEditFragment != null && introductionEditFragment.isVisible()) {
                if (introductionEditFragment != null) {
                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                    trans.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
                    trans.hide(introductionEditFragment);
                    trans.commitAllowingStateLoss();
                }
            }
        } else if (fragment == nameEditFragment) {
            if (nameEditFragment != null && nameEditFragment.isVisible()) {
                if (nameEditFragment != null) {
                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                    trans.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
                    trans.hide(nameEditFragment);
                    trans.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Adds the fragment under its tag into main_content when nothing has that tag, swaps out a
     * different instance with that tag, and otherwise only shows it again; the reused editors are
     * hidden, not removed, after submit or back.
     */
    public final void showContentFragment(Fragment fragment, @NonNull String tag) {
        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);

        FragmentTransaction trans = fm.beginTransaction();
        if (f == null) {
            trans.add(R.id.main_content, fragment, tag);
        } else if (f != fragment) {
            trans.remove(f);
            trans.add(R.id.main_content, fragment, tag);
        }

        trans.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        trans.show(fragment);
        trans.commitAllowingStateLoss();
    }

    /**
     * Replaces any current loading dialog; cancelable is true for the direct edit and false for
     * the cover upload.
     */
    public final void showLoadingDialog(boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = AlertLoadingDialog.newInstance("", cancelable);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(loadingDialog, null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 141) {
                KtvRoomInfo ktvRoomInfo = data.getParcelableExtra("data");
                showBoundRoom(ktvRoomInfo);
            }
        }
    }

    @Override
    public final void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.action_back) {
            // Assumes the host is FamilyCreateActivity; pops a back stack entry if there is one,
            // otherwise closes the activity.
            FamilyCreateActivity fca = (FamilyCreateActivity) getActivity();
            if (fca.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                fca.getSupportFragmentManager().popBackStack();
            } else {
                fca.finish();
            }
        } else if (viewId == R.id.rl_photos) {
            // Positions 0 and 1 of this menu are handled in onItemClick.
            AttenDialogFragment attenDialogFragment = AttenDialogFragment.newInstance(getResources().getStringArray(R.array.choice_photo_menu), null);
            attenDialogFragment.itemClickListener = this;
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(attenDialogFragment, "AttenDialogFragment");
            fragmentTransaction.commitAllowingStateLoss();
        } else if (viewId == R.id.rl_size) {
            // Builds the size menu from sizeTable. Rows below selectedSizeIndex are skipped, and
            // in edit mode each price is the row's cost minus the current row's cost.
            ArrayList<FamilySizeInfo> list = new ArrayList<>();
            String content = getString(R.string.family_size_menu);

            int offset = 0;

            boolean isEdit = isEditMode();
            for (int i = 0; i < sizeTable.length; i++) {
                int[] nums = sizeTable[i];
                // offset is set at the current row before any entry is built, because earlier rows
                // are skipped. Example: in edit mode with selected row 2 (cost 300), row 4 shows
                // 600 - 300 = 300 and row 2 shows 0. In create mode selectedSizeIndex is 0 and
                // offset stays 0, so all eight rows show their full cost.
                if (isEdit && i == selectedSizeIndex) {
                    offset = nums[2];
                }
                if (i < selectedSizeIndex) {
                    continue;
                }
                FamilySizeInfo sizeInfo = new FamilySizeInfo();
                sizeInfo.id = nums[0];
                sizeInfo.size = nums[2] - offset;
                // The format receives the limit, the price and the second column, in that order.
                sizeInfo.content = String.format(content, nums[0], sizeInfo.size, nums[1]);
                list.add(sizeInfo);
            }
            if (!list.isEmpty()) {
                // The list starts at the current size, so shift the index into it
                int choiceIndex = list.size();
                // The result equals pendingSizeIndex minus selectedSizeIndex: with 8 rows,
                // selected 2 and pending 4, the list has 6 entries, 8 - 6 = 2, and 4 - 2 gives
                // preselected position 2.
                choiceIndex = sizeTable.length - choiceIndex;
                choiceIndex = pendingSizeIndex - choiceIndex;
                String title = getString(R.string.choice_family_people_size);

                SingleChoiceDialog choiceDialog = new SingleChoiceDialog();
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putParcelableArrayList("data_List", list);
                bundle.putInt("position", choiceIndex);
                choiceDialog.setArguments(bundle);
                choiceDialog.itemClickListener = new SingleChoiceDialog.OnItemClickListener() {
                    @Override
                    public final void onItemChosen(SingleChoiceDialog dialog, int choiceIndex, int size) {
                        // Reverses the shift above when size is the number of listed entries: 8
                        // rows and 6 entries give base 2, so choosing position 1 sets
                        // pendingSizeIndex to 3. selectedSizeIndex only changes when
                        // fillFamilyInfo runs again.
                        int baseIndex = sizeTable.length - size;
                        pendingSizeIndex = baseIndex + choiceIndex;
                        peopleSizeText.setText(getString(R.string.family_people_size, sizeTable[pendingSizeIndex][0]));
                        dialog.dismiss();
                    }
                };
                choiceDialog.show(getChildFragmentManager(), null);
            }
        } else if (viewId == R.id.rl_join) {
            // Preselects the current join style; the chosen position is stored as the index and
            // mapped through joinStyleValues only on submit.
            int choiceIndex = joinStyleIndex;
            String title = getString(R.string.choice_family_join_style);
            String[] msgs = joinStyleNames;
            SingleChoiceDialog choiceDialog = new SingleChoiceDialog();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putStringArray("data", msgs);
            bundle.putInt("position", choiceIndex);
            choiceDialog.setArguments(bundle);
            choiceDialog.itemClickListener = new SingleChoiceDialog.OnItemClickListener() {
                @Override
                public final void onItemChosen(SingleChoiceDialog dialog, int choiceIndex, int size) {
                    joinStyleIndex = choiceIndex;
                    joinStyleText.setText(joinStyleNames[choiceIndex]);
                    dialog.dismiss();
                }
            };
            choiceDialog.show(getChildFragmentManager(), null);
        } else if (viewId == R.id.ibtn_bind_room || viewId == R.id.tv_rebind) {
            // The picked room comes back through onActivityResult under the same code 141.
            Intent intent = new Intent(getActivity(), FamilyKRoomListActivity.class);
            startActivityForResult(intent, 141);
        } else if (viewId == R.id.action_right) {
            // Submit trims the name and introduction, maps the picked indices to the values sent
            // to the server and works out the price before validating.
            String familyName = nameText.getText().toString().trim();
            String familyDesc = introductionText.getText().toString().trim();

            int familySizeValue = sizeTable[pendingSizeIndex][0];
            int familyJoinStyle = joinStyleValues[joinStyleIndex];

            int diffPrice = 0;
            // Edit mode charges only the difference in cost: moving from row 1 (200) to row 3
            // (400) gives 200, while staying or moving down gives 0 or less. Create mode charges
            // the full cost of the picked row, for example 100 for row 0.
            if (isEditMode()) {
                diffPrice = sizeTable[pendingSizeIndex][2] - sizeTable[selectedSizeIndex][2];
            } else {
                diffPrice = sizeTable[pendingSizeIndex][2];
            }

            // Checks run in order and stop at the first failure: the cover applies only in create
            // mode, where it must be set and the file must still exist; name and introduction must
            // be non-empty in both modes.
            if (!isEditMode() && TextUtils.isEmpty(coverPath)) {
                TipHelper.showStringRes(R.string.family_cover_not_set, Toast.LENGTH_SHORT);
            } else if (!isEditMode() && !TextUtils.isEmpty(coverPath) && !new File(coverPath).exists()) {
                TipHelper.showStringRes(R.string.family_cover_not_set, Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(familyName)) {
                TipHelper.showStringRes(R.string.family_name_not_set, Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(familyDesc)) {
                TipHelper.showStringRes(R.string.family_desc_not_set, Toast.LENGTH_SHORT);
            } else {
                if (isEditMode()) {

                    // A positive difference needs confirmation first, and UpdateFamilyListener
                    // gets the form values. A zero or negative difference sends editFamily
                    // straight away with the bound room id.
                    if (diffPrice > 0) {
                        showSizeConfirmDialog(familySizeValue, diffPrice, new UpdateFamilyListener(this, familyName, familyDesc, familySizeValue, familyJoinStyle));
                    } else {
                        showLoadingDialog(true);
                        FamilyDao.getInstance().editFamily(familyId, familyName, familyDesc, familySizeValue, familyJoinStyle, kroomId, createResponseListener);
                    }

                } else {
                    // Creation always goes through the confirmation with the full cost, and
                    // CreateFamilyListener gets the form values.
                    showSizeConfirmDialog(familySizeValue, diffPrice, new CreateFamilyListener(this, familyName, familyDesc, familySizeValue, familyJoinStyle));
                }
            }

        } else if (viewId == R.id.ll_name) {
            String content = nameText.getText().toString();
            if (nameEditFragment == null) {
                // The first tap creates the editor with the current text and a limit of 12; later
                // taps refresh the text and limit on the same instance.
                nameEditFragment = ContentEditFragment.newInstance(0, content, getString(R.string.please_set_nick), null, 12, true, getString(R.string.set_nick), getString(R.string.done), 0, false, 1);
            } else {
                nameEditFragment.setContentWithLimit(12, content);
            }
            showContentFragment(nameEditFragment, "FamilyNameEditFragment");
        } else if (viewId == R.id.edit_introduction) {
            String content = introductionText.getText().toString();
            if (introductionEditFragment == null) {
                // Same pattern as the name editor, with a limit of 120.
                introductionEditFragment = ContentEditFragment.newInstance(0, content, getString(R.string.say_something), null, 120, true, getString(R.string.edit_desc), getString(R.string.done), 0, false, 5);
            } else {
                introductionEditFragment.setContentWithLimit(120, content);
            }
            showContentFragment(introductionEditFragment, "IntroductionEditFragment");
        }

    }

    /** familyId -1 opens the form for creating a family. */
    public static FamilyEditFragment newInstance(int familyId) {
        // Stores the id under family_id, which onCreate reads back.
        FamilyEditFragment fragment = new FamilyEditFragment();
        Bundle args = new Bundle();
        args.putInt("family_id", familyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If there are no arguments the exception is caught and familyId stays 0, which means
            // create mode.
            familyId = getArguments().getInt("family_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        createResponseListener = new LifeCycleResponseListener(this, this);
        // Both arrays must be in the same order, since one index addresses both.
        joinStyleNames = getResources().getStringArray(R.array.family_join_style);
        joinStyleValues = getResources().getIntArray(R.array.family_join_style_int);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_family_edit, container, false);
        return v;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        introductionText = view.findViewById(R.id.edit_introduction);
        introductionText.setOnClickListener(this);
        familyInfoView = view.findViewById(R.id.family_info);
        flBindView = view.findViewById(R.id.fl_bind);
        bindRoomButton = view.findViewById(R.id.ibtn_bind_room);

        bindRoomButton.setOnClickListener(this);
        ImageView actionBackView = view.findViewById(R.id.action_back);
        actionBackView.setOnClickListener(this);

        backgroundImage = view.findViewById(R.id.img_bg);
        photoView = view.findViewById(R.id.img_photo);
        nameLayout = view.findViewById(R.id.ll_name);
        nameLayout.setOnClickListener(this);
        loadingView = view.findViewById(R.id.loading);
        tipContentView = view.findViewById(R.id.tipView);
        LinearLayout joinStyle = view.findViewById(R.id.rl_join);
        joinStyle.setOnClickListener(this);
        RelativeLayout photo = view.findViewById(R.id.rl_photos);
        photo.setOnClickListener(this);
        LinearLayout size = view.findViewById(R.id.rl_size);
        size.setOnClickListener(this);
        targetView = view.findViewById(R.id.target);

        bindFamilyText = view.findViewById(R.id.tv_bind_family);
        joinStyleText = view.findViewById(R.id.tv_join_style);
        kroomNameText = view.findViewById(R.id.tv_kroom_name);
        kroomNoticeText = view.findViewById(R.id.tv_kroom_notice);
        nameText = view.findViewById(R.id.tv_name);
        peopleSizeText = view.findViewById(R.id.tv_people);

        rebindText = view.findViewById(R.id.tv_rebind);
        rebindText.setOnClickListener(this);

        actionRightText = view.findViewById(R.id.action_right);
        actionRightText.setOnClickListener(this);
        actionTitleView = view.findViewById(R.id.action_title);

        tipContentView.setOnTipViewHandler(this);

        if (isEditMode()) {
            actionRightText.setText(R.string.done);
            actionTitleView.setText(getString(R.string.family_edit));

            nameLayout.setEnabled(true);
            rebindText.setVisibility(View.GONE);
            bindFamilyText.setVisibility(View.GONE);
            flBindView.setVisibility(View.GONE);
            if (targetView != null) {
                targetView.setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.VISIBLE);
            tipContentView.setVisibility(View.GONE);
            // The reply reaches onGetFamilyResult through onSuccess or onError.
            FamilyDao.getInstance().getFamily(responseListener, familyId);
        } else {
            if (targetView != null) {
                targetView.setVisibility(View.VISIBLE);
            }
            tipContentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            nameLayout.setEnabled(true);
            actionRightText.setText(R.string.done);
            actionRightText.setVisibility(View.VISIBLE);
            actionTitleView.setText(getString(R.string.family_create));
            rebindText.setVisibility(View.GONE);
            bindFamilyText.setVisibility(View.GONE);
            flBindView.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onTipButtonClick(View v) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            TipHelper.showStringRes(R.string.net_error, Toast.LENGTH_SHORT);
            return;
        }

        if (targetView != null) {
            targetView.setVisibility(View.GONE);
        }

        loadingView.setVisibility(View.VISIBLE);
        tipContentView.setVisibility(View.GONE);

        FamilyDao.getInstance().getFamily(responseListener, familyId);
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View v, int position, Parcelable parcelable) {
        switch (position) {
            case 0:
                PhotoPickerHelper.takePhotoCropped(getActivity(), photoPickerListener);
                break;
            case 1:
                PhotoPickerHelper.pickCroppedImage(getActivity(), photoPickerListener);
                break;
        }
    }

}
