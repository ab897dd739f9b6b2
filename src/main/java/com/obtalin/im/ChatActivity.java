/*
 * Hosts one chat conversation. On Android versions before Q it first requests write access to
 * external storage, then reads the peer's uid and name from the launching intent. It places an
 * IMChatFragment for that peer into the content container of the empty layout.
 */
package com.obtalin.im;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.im.fragments.IMChatFragment;
import com.obtalin.util.PermissionUtils;

public class ChatActivity extends BaseActivity {

    @Override
    public final void initContent(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PermissionUtils.checkAndRequestPermissions(this, 3, null,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        Intent intent = getIntent();
        // A missing "uid" extra yields 0, which is passed on to the fragment unchanged.
        int uid = intent.getIntExtra("uid", 0);
        String name = intent.getStringExtra("name");
        setContentView(R.layout.activity_empty);
        IMChatFragment chatFragment = IMChatFragment.newInstance(uid, name, false);

        getSupportFragmentManager().beginTransaction().add(R.id.content, chatFragment).commit();
    }

    @Override
    public final void applyContentInsets() {
    }
}
