/*
 * Shows the profile editing screen for the signed-in user and keeps its avatar in step with
 * uploads. initContent loads the cached user info, closes the screen if none can be found, and
 * otherwise registers on the default EventBus and hands the user to UserInfoEditController. The
 * back control first lets the controller leave edit mode, if one is active. An upload event
 * updates the avatar and both copies of the user's head, then posts a further event. releaseData
 * unregisters from the bus.
 */
package com.obtalin.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.controller.UserInfoEditController;
import com.obtalin.event.ClientEvent;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.TokenInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.util.TipHelper;

import de.greenrobot.event.EventBus;

/**
 * 修改个人资料
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener{
    public UserInfo userInfo;
    public TokenInfo tokenInfo;
    public UserInfoEditController controller;

    @Override
    public final boolean handleBackPressed() {
        // An active edit state in the controller is closed before the screen itself
        if (controller != null && controller.editMode != 0) {
            controller.exitEditMode();
            return true;
        }
        return false;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_userinfo_edit);
        tokenInfo = AppData.instance.getTokenInfo();
        userInfo = UserInfoManager.getInstance().getMyInfo();
        // If the manager has no current user, set its uid from the stored token and ask again.
        if(userInfo == null) {
            UserInfoManager.getInstance().setMyUid(tokenInfo.uid);
            userInfo = UserInfoManager.getInstance().getMyInfo();
        }
        if(userInfo == null)
        {
            // Without user info the screen cannot be built, so it closes before registering on the
            // bus or creating the controller.
            finish();
            return;
        }

        EventBus.getDefault().register(this);
        controller = new UserInfoEditController();
        controller.init(this, userInfo);

        this.avatarIcon = (ImageView)findViewById(R.id.me_edit_avatar_icon);

        backIcon = findViewById(R.id.info_action_back_iv);
        backText = findViewById(R.id.info_action_back_tv);
        findViewById(R.id.info_action_back).setOnClickListener(this);
        enableBackCallback();
    }

    @Override
    public final void releaseData() {
        EventBus.getDefault().unregister(this);
    }

// 头像图片
    public ImageView avatarIcon;
    public View backIcon;
    public View backText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_menu:
                break;
            case R.id.info_action_back:
                // If the controller used the press to leave edit mode, the screen stays open.
                if(handleBackPressed()) return;
                finish();
                break;
        }
    }

    public void onEventMainThread(ClientEvent evt)  {
        switch (evt.type) {
            // Event 1045 carries ContentValues whose "url" entry becomes the new head. It is set
            // on this screen's userInfo and on the manager's own copy, and loaded into the avatar
            // with a default placeholder. Event 1019 is then posted with no data.
            case 1045:
                TipHelper.showStringRes(R.string.upload_success, Toast.LENGTH_SHORT);

                ContentValues values = (ContentValues) evt.data;
                String url = values.getAsString("url");
                String path = values.getAsString("path");
                userInfo.head = url;
                getRequestManager().load(url).placeholder(R.drawable.default_avatar).into(avatarIcon);
                UserInfoManager.getInstance().getMyInfo().head = url;
                EventBus.getDefault().post(new ClientEvent(1019, null));
                break;
        }
    }

}
