/*
 * Backs the profile edit screen. init wires each row to onClick, which opens the matching editor
 * (nickname or signature fragment, area dialog, avatar options, date picker, gender list). When
 * the action menu is pressed, onClick saves the open editor's text. Nickname, signature and
 * birthday changes go to the screen's UserInfo, the cached own-user info and the visible row, then
 * to the server as a partial UserInfo through uploadUserInfo. Avatar files arrive through
 * applyAvatarFile, which checks size and queues an UploadPhotoTask whose outcome returns to
 * onUploadResult. editMode records the open text editor, and TitleUpdater, posted on the
 * main-looper handler, redraws the title from it.
 */
package com.obtalin.controller;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.database.model.Area;
import com.obtalin.AppApplication;
import com.obtalin.AppCacheDir;
import com.obtalin.R;
import com.obtalin.activity.UserInfoEditActivity;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.event.ClientEvent;
import com.obtalin.fragments.AreaDialogFragment;
import com.obtalin.fragments.ContentEditFragment;
import com.obtalin.im.IMProtoControler;
import com.obtalin.manager.LoginManger;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.model.gson.AccountInfo;
import com.obtalin.task.UploadPhotoTask;
import com.obtalin.task.UploadUserInfoTask;
import com.obtalin.template.OnUploadListener;
import com.obtalin.util.AreaHelper;
import com.obtalin.util.Constants;
import com.obtalin.util.TipHelper;
import com.task.TaskManager;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import callback.AnimationFailTask;

public class UserInfoEditController extends BaseController implements View.OnClickListener, OnUploadListener,
        DatePickerDialog.OnDateSetListener {

    public UserInfoEditActivity activity;

    public UserInfo userInfo;

    // 用于上传的头像文件路径
    public String avatarPath;
    // 头像文件缓存路径
    public final static String tempAvatarPath = AppCacheDir.getAvatarDir() + "temp.jpg";

    static {
        AppCacheDir.getAvatarDir();
    }

    /**
     * 0 means no text editor is open; TitleUpdater picks the title from this value, and
     * exitEditMode does nothing while it is 0.
     */
    public int editMode;//1:昵称, 2:签名

    /**
     * The editor opened last by showEditFragment; the action menu reads its input from here.
     */
    public ContentEditFragment contentFragment;
    public PhotoPickListener photoListener;
    public AlertLoadingDialog loadingDialog;
    public UploadPhotoTask uploadPhotoTask;
    /**
     * onUploadResult checks this to stay silent on a failed upload; applyAvatarFile clears it for
     * each new upload.
     */
    public boolean uploadAborted;
    /**
     * Bound to the main looper in init, so runnables posted here run on the UI thread.
     */
    public Handler handler;
    /**
     * A single shared instance, so removeCallbacks can cancel a pending title refresh before a new
     * one is posted.
     */
    public TitleUpdater titleUpdater;

    // UI views
    public TextView avatarView;
    public TextView nickView;
    public TextView sexView;
    public TextView birthdayView;
    public TextView addressView;
    public TextView signView;

    public TextView titleBackView;
    public TextView titleView;

    /** Binds the edit screen's rows to this controller and shows the user's current values. */
    public final void init(UserInfoEditActivity activity, UserInfo userInfo) {
        this.activity = activity;
        this.userInfo = userInfo;
        handler = new Handler(Looper.getMainLooper());
        titleUpdater = new TitleUpdater(this);
        photoListener = new PhotoPickListener(this);
        // action_menu is routed here too, and onClick treats it as saving the open editor.
        for (int id : new int[]{R.id.me_edit_avatar_layout, R.id.me_edit_nick_layout, R.id.me_edit_sex_layout,
                R.id.me_edit_birthday_layout, R.id.me_edit_addr_layout, R.id.me_edit_sign_layout, R.id.action_menu}) {
            activity.findViewById(id).setOnClickListener(this);
        }
        avatarView = activity.findViewById(R.id.me_edit_avatar_tv);
        nickView = activity.findViewById(R.id.me_edit_nick_tv);
        sexView = activity.findViewById(R.id.me_edit_sex_tv);
        birthdayView = activity.findViewById(R.id.me_edit_birthday_tv);
        addressView = activity.findViewById(R.id.me_edit_addr_tv);
        signView = activity.findViewById(R.id.me_edit_sign_tv);
        titleBackView = activity.findViewById(R.id.info_action_back_tv);
        titleView = activity.findViewById(R.id.action_title);
        nickView.setText(userInfo.nickname);
        String[] sexes = activity.getResources().getStringArray(R.array.sexes);
        // sex 1 shows the first entry of the sexes array; every other value, 0 included, shows the
        // second.
        sexView.setText(sexes[userInfo.sex == 1 ? 0 : 1]);
        birthdayView.setText(userInfo.birth);
        addressView.setText(userInfo.areaName);
        signView.setText(userInfo.sign);
        // Posted rather than run directly, so the first title is drawn on a later pass of the main
        // loop.
        handler.post(titleUpdater);
    }

    /**
     * 检查头像尺寸，足够大时开始上传
     */
    public static void applyAvatarFile(UserInfoEditController controller, String path) {
        // Cleared first so an abort flag left from an earlier upload does not hide this upload's
        // failure.
        controller.uploadAborted = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so the size is read without loading pixels; a file that
        // cannot be decoded reports -1 and is rejected as too small.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Both sides must be at least 100 px: 720x540 is uploaded, while 80x720 shows the
        // too-small tip.
        if (options.outWidth >= 100 && options.outHeight >= 100) {
            controller.avatarPath = path;
            // The task reports to onUploadResult on this controller; avatarPath is kept for the
            // event posted there on success.
            controller.uploadPhotoTask = new UploadPhotoTask(path, "user.uploadHeadPortrait", "head");
            controller.uploadPhotoTask.listener = controller;
            TaskManager.getInstance().addTask(controller.uploadPhotoTask);
            controller.handler.post(new AvatarUploadStartTask(controller));
            return;
        }
        TipHelper.showStringRes(R.string.avatar_is_too_small, Toast.LENGTH_LONG);
    }

    @Override
    public final void onClick(View v) {

        final UserInfoEditActivity view = activity;
        final UserInfo userInfo = this.userInfo;
        final int id = v.getId();

        if (id == R.id.action_menu) {
            String text = "";
            // Without an input view the text stays empty, which the nickname branch rejects.
            if (contentFragment.inputEdit != null) {
                text = contentFragment.inputEdit.getText().toString();
            }

            if (editMode == 1) {

                // Blank or whitespace-only nicknames are refused, and the editor stays open with
                // nothing saved.
                if (text == null || text.trim().length() == 0) {
                    TipHelper.showStringRes(R.string.nick_cannot_empty, Toast.LENGTH_SHORT);
                    return;
                }
                userInfo.nickname = text;
                userInfo.nickname = Constants.removeNewlines(text);
                nickView.setText(text);

                // The upload carries only the new nickname and the current sex; uploadUserInfo
                // fills in the uid.
                UserInfo info = new UserInfo();
                info.nickname = text;
                info.nickname = Constants.removeNewlines(text);
                info.sex = userInfo.sex;

                // 更新昵称
                UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
                myInfo.nickname = text;
                myInfo.nickname = Constants.removeNewlines(text);
                IMProtoControler.getInstance().setNick(text);
                // 同步已保存账号的昵称
                LoginManger manger = LoginManger.getInstance();
                int myUid = UserInfoManager.getInstance().myUid;
                List<AccountInfo> accounts = manger.getAccounts();
                // Every saved account whose uid is the current user gets the new nick, and the
                // list is saved after each match.
                for (int i = 0; i < accounts.size(); i++) {
                    AccountInfo account = accounts.get(i);
                    if (account.uid == myUid) {
                        account.nick = text;
                        manger.saveAccounts(accounts);
                    }
                }
                // ClientEvent 1019 is posted only after all local copies of the nickname are
                // updated.
                EventBus.getDefault().post(new ClientEvent(1019, null));

                uploadUserInfo(info);

            } else {
                // Any mode other than 1 saves the text as the signature.
                userInfo.sign = text;
                signView.setText(text);

                UserInfo info = new UserInfo();
                info.sign = text;
                info.sex = userInfo.sex;

                // 更新签名
                UserInfoManager.getInstance().getMyInfo().sign = text;

                uploadUserInfo(info);
            }
            // Reached only after a save; it pops the editor and schedules the title refresh.
            exitEditMode();

        }else if (id == R.id.me_edit_nick_layout) {
            showEditFragment(1);

        } else if (id == R.id.me_edit_sign_layout) {
            showEditFragment(2);

        } else if (id == R.id.me_edit_addr_layout) {

            // 获取国家列表
            String [] countries = view.getResources().getStringArray(R.array.areas);

            // 获取用户之前选择的城市
            int countryDefaultId = -1;
            int cityDefaultId = -1;
            int areaCode = -1;
            int isTwn = 0;
            String cityId = userInfo.areaCode;
            try {
                // A missing or non-numeric areaCode leaves -1, which matches no list entry below.
                areaCode = Integer.parseInt(cityId);
            } catch (Exception e) {
            }

            // Codes above 158000 are looked up in tw_cities as country 0; any positive code is
            // also looked up in all_areas, and a match there wins as country 1.
            if (areaCode > 158000) {
                isTwn = 1;
            }

            // 获取台湾城市列表以及当前用户选择城市的索引
            Area[] mTaiwan = AreaHelper.getInstance().getAreasFromResource(R.array.tw_cities);
            for (int i = 0, length = mTaiwan.length; i < length; i++) {
                Area item = mTaiwan[i];
                if (isTwn != 0 && areaCode == item.id) {
                    countryDefaultId = 0;
                    cityDefaultId = i;
                }
            }

            // 获取所有地区列表以及当前用户选择城市的索引
            Area[] mCircumference = AreaHelper.getInstance().getAreasFromResource(R.array.all_areas);
            for (int i = 0 ; i < mCircumference.length ; i++) {
                Area city = mCircumference[i];
                if(areaCode > 0 && areaCode == city.id){
                    countryDefaultId = 1;
                    cityDefaultId = i;
                }
            }

            // 未找到时默认选中第二个国家的第一个城市
            int countryIndex = 1;
            // For example, areaCode 158003 at index 2 of tw_cities and absent from all_areas gives
            // countryIndex 0 and cityIndex 2.
            if(countryDefaultId<0){
                cityDefaultId = 0;
            }else{
                countryIndex = countryDefaultId;
            }

            // 生成城市列表
            ArrayList<Area>[] citylists = new ArrayList[]{new ArrayList<Area>(),new ArrayList<Area>()};
            Collections.addAll(citylists[0],mTaiwan);
            Collections.addAll(citylists[1],mCircumference);

            String title = view.getResources().getString(R.string.choose_area);

            AreaDialogFragment dialog = new AreaDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArray("countries",countries);
            for(int index=0;index<citylists.length;++index){
                bundle.putParcelableArrayList("city"+index,citylists[index]);
            }
            bundle.putInt("countryIndex",countryIndex);
            bundle.putInt("cityIndex",cityDefaultId);
            bundle.putString("title",title);
            dialog.setArguments(bundle);
            dialog.listener = new AreaChangedListener(this);
            FragmentTransaction ft = view.getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "AreaDialogFragment");
            // commitAllowingStateLoss lets the dialog open even after the activity has saved its
            // state, at the cost of that transaction not being restored.
            ft.commitAllowingStateLoss();

        } else if (id == R.id.me_edit_avatar_layout) {
            String[] array = view.getResources().getStringArray(R.array.photo_arrays);
            // The chosen option is handled by AvatarOptionsClickListener, which holds this
            // controller.
            BottomOptionsDialog.newStringInstance(array,
                    new AvatarOptionsClickListener(this)).show(view.getSupportFragmentManager(),"AvatarOptionDialog");

        } else if (id == R.id.me_edit_birthday_layout) {
            String birthday = userInfo.birth;
            Calendar c = Calendar.getInstance();
            // Defaults to 1970-01-01; a birth string that does not split into exactly three parts
            // keeps these values, and each part that fails to parse keeps its own default.
            int year =1970, month = 0, day = 1;
            if (!TextUtils.isEmpty(birthday)) {
                String[] arr = birthday.split("-");
                if (arr.length==3) {
                    try {
                        year = Integer.parseInt(arr[0]);
                    } catch (Exception e) {}

                    try {
                        month = Integer.parseInt(arr[1]);
                    } catch (Exception e) {
                    }

                    // The stored month is 1-based and DatePickerDialog takes 0-based months:
                    // "1995-07-20" opens at year 1995, month 6, day 20.
                    if (month > 0) {
                        month--;
                    }

                    try {
                        day = Integer.parseInt(arr[2]);
                    } catch (Exception e) {
                    }

                    if (day < 0) {
                        // 一个月最少1天, 从1号开始
                        day = 1;
                    }
                }

            }

            final DatePickerDialog datePickerDialog;
            if (Build.MANUFACTURER.contains("samsung")) {
                datePickerDialog = new DatePickerDialog(activity, R.style.datePick, this, year, month, day);
            } else {
                datePickerDialog = new DateValidatingDialog(activity, this, year, month, day);
                ((DateValidatingDialog) datePickerDialog).allowDismiss = true;
            }

            String msg = AppApplication.getAvalibleContext().getString(R.string.alert_birthday);
            datePickerDialog.setMessage(msg);
            // The maximum date is now, so a future birthday cannot be picked.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();

        } else if (id == R.id.me_edit_sex_layout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String[] sexes = view.getResources().getStringArray(R.array.sexes);
            builder.setItems(sexes, new GenderOptionClickListener(this,sexes));
            builder.show();
        }
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The month goes back to 1-based, and month and day are zero-padded: 1995, 6, 3 becomes
        // "1995-07-03", the same shape onClick splits.
        String time = String.format(Locale.getDefault(), "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
        UserInfo info = userInfo;
        info.birth = time;
        birthdayView.setText(time);

        UserInfo newInfo = new UserInfo();
        newInfo.birth = time;
        newInfo.sex = info.sex;
        // Only birth and sex are sent; the cached own-user info is updated after the upload task
        // is queued.
        uploadUserInfo(newInfo);
        // 更新生日
        UserInfoManager manager = UserInfoManager.getInstance();
        UserInfo myInfo = manager.getMyInfo();
        myInfo.birth = time;
    }

    public final void showEditFragment(int mode) {
        UserInfoEditActivity view = activity;
        ContentEditFragment fragment = null;
        final UserInfo userInfo = this.userInfo;

        // A fragment is built only for modes 1 and 2, the two values passed by onClick.
        switch (mode) {
            case 1: // 编辑昵称
                fragment = ContentEditFragment.newInstance(0, userInfo.nickname, view.getString(R.string.set_nick),
                        null, 24, false, null, null, 0, true, 1);
                break;
            case 2: // 编辑签名

                fragment = ContentEditFragment.newInstance(0, userInfo.sign, view.getString(R.string.set_sign),
                        null, 80, false, null, null, 0, false, 1);
                break;
        }

        // Set before the title refresh is posted so TitleUpdater sees the new mode.
        editMode = mode;
        FragmentTransaction transaction = view.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out
                , R.anim.slide_left_in, R.anim.slide_right_out);
        transaction.replace(R.id.container, fragment);
        // Added to the back stack so popBackStack in exitEditMode removes it again.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        // Dropping the pending refresh first leaves a single title update, 300 ms after the latest
        // mode change.
        handler.removeCallbacks(titleUpdater);
        handler.postDelayed(titleUpdater, 300);
        // Kept so the action menu can read the input of this editor.
        contentFragment = fragment;
    }

    public final void exitEditMode() {
        // With no editor open there is nothing to pop, so a second call leaves the back stack
        // alone.
        if (editMode == 0) {
            return;
        }
        Handler handler = this.handler;
        final TitleUpdater updater = this.titleUpdater;

        // Reset before the delayed refresh runs so TitleUpdater shows the my_info title.
        editMode = 0;
        activity.getSupportFragmentManager().popBackStack();
        handler.removeCallbacks(updater);
        handler.postDelayed(updater, 300);
    }


    /**
     * 上传用户信息
     */
    public final void uploadUserInfo(UserInfo userInfo){
        // The partial UserInfo gets the uid of the user being edited, and fields the caller did
        // not set stay unset.
        userInfo.uid = this.userInfo.uid;
        // Every profile edit uses the same task type 4023 and the api() URL; only the fields set
        // on userInfo differ.
        UploadUserInfoTask task = new UploadUserInfoTask(4023);
        task.url = com.obtalin.url.URLConst.api();
        task.userInfo = userInfo;
        TaskManager.getInstance().removeTask(task.taskType);
        TaskManager.getInstance().addTask(task);
    }

    /**
     * 头像上传结果回调，成功时通知头像已更换
     */
    @Override
    public final void onUploadResult(int code, final String result) {
        // The loading dialog is dismissed for success and failure alike.
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }

        // Code 0 is success: ClientEvent 1045 carries the returned result as url and the uploaded
        // local file as path.
        if(code == 0){
            ContentValues values = new ContentValues();
            values.put("url",result.toString());
            values.put("path",avatarPath);
            EventBus.getDefault().post(new ClientEvent(1045,values));
        }else{
            // An aborted upload only logs; other failures post AnimationFailTask with the result
            // text to the main-looper handler.
            if (uploadAborted) {
                LogUtils.logDebug("UserInfoEditController", "upload avatar task be abort!");
                return;
            }else{
                handler.post(new AnimationFailTask(3,this,result));
            }
        }
    }
}
