/*
 * Handles a choice in the gender list dialog: row 0 maps to sex value 1 and row 1 to sex value 0.
 * When the choice differs from the controller's user info, it sets the cached own-user sex and
 * uploads a UserInfo that carries only sex. The label then shows the chosen option text.
 */
package com.obtalin.controller;

import android.content.DialogInterface;
import android.widget.TextView;

import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;

public final class GenderOptionClickListener implements DialogInterface.OnClickListener {
    public final UserInfoEditController controller;
    /**
     * Label texts in dialog row order; indexes 0 and 1 are read, so at least two entries are
     * needed.
     */
    public final String[] options;

    public GenderOptionClickListener(UserInfoEditController controller, String[] options) {
        this.controller = controller;
        this.options = options;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        UserInfoEditController controller = this.controller;
        String[] options = this.options;

        if (which != 0) {
            if (which == 1) {
                UserInfo uerInfo = controller.userInfo;
                if (uerInfo.sex != 0) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.sex = 0;
                    UserInfoManager userInfoManager = UserInfoManager.getInstance();
                    // The cached own-user info is updated before the upload starts.
                    userInfoManager.getMyInfo().sex = 0;
                    controller.uploadUserInfo(userInfo);
                }
                TextView textView = controller.sexView;
                textView.setText(options[1]);
                return;
            }
            // Any other row index only closes the dialog and changes nothing.
            dialog.dismiss();
            return;
        }
        UserInfo uerInfo = controller.userInfo;
        if (1 != uerInfo.sex) {
            UserInfo userInfo = new UserInfo();
            userInfo.sex = 1;
            UserInfoManager userInfoManager = UserInfoManager.getInstance();
            userInfoManager.getMyInfo().sex = 1;
            controller.uploadUserInfo(userInfo);
        }
        TextView textView = controller.sexView;
        textView.setText(options[0]);
    }
}
