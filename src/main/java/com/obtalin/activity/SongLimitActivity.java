/*
 * Lets the user pick one of three visibility settings for a song. With a positive songId, the
 * choice is sent as song.changSongShow through SongDataMgr while a loading dialog waits. onSuccess
 * then toasts and closes the screen, and onError toasts and keeps it open. With no songId, the
 * choice goes back to the caller as the "result" extra. position holds the current setting passed
 * in and is used to skip an unchanged request.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.TipHelper;

/**
 * Description 歌曲权限页面 （公开并允许分享，仅自己可见，好友可见）
 * 
 */
public class SongLimitActivity extends BaseActivity implements View.OnClickListener, SongDataMgr.DataListener {
    // 当前权限
    public int position;
    // 歌id
    public int songId;

    public SongDataMgr dataMgr;
    public AlertLoadingDialog loadingDialog;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_song_limit);

        // 监听修改权限的结果
        dataMgr = SongDataMgr.getInstance();
        // The listener is registered before any request can be sent, and is removed in
        // releaseData.
        dataMgr.registerListener(this, new DataFilter("song.changSongShow"));

        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        songId = intent.getIntExtra("songId", 0);
        // 公开并允许分享
        findViewById(R.id.public_layout).setOnClickListener(this);
        // 仅自己可见
        findViewById(R.id.private_layout).setOnClickListener(this);
        // 好友可见
        findViewById(R.id.friend_layout).setOnClickListener(this);
    }

    @Override
    public final void releaseData() {
        dataMgr.unregisterListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // 默认公开设置
        int type = 0;
        int id = v.getId();
        if (id == R.id.public_layout) {
            type = 0;
        } else if (id == R.id.private_layout) {
            type = 1;
        } else if (id == R.id.friend_layout) {
            type = 2;
        }

        if (songId > 0) {
            // 有歌id时通过网络修改权限
            if (type == position) {
                TipHelper.showStringRes(R.string.authority_not_change, Toast.LENGTH_LONG);
            } else {
                dataMgr.request(null, "song.changSongShow",
                        new String[]{"cmd", "song.changSongShow", "id", String.valueOf((long) songId),
                                "showType", String.valueOf(type)});
                AlertLoadingDialog dialog = AlertLoadingDialog.newInstance(
                        getString(R.string.change_authority_ing), true);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, "changSongShow");
                // commitAllowingStateLoss lets the dialog be added even if the activity state has
                // already been saved.
                ft.commitAllowingStateLoss();
                // Kept so that onSuccess or onError can dismiss the dialog. Both callbacks expect
                // a request from onClick to have created it.
                loadingDialog = dialog;
            }
        } else {
            // A missing songId defaults to 0, so the choice is just returned. For example, tapping
            // the friends row returns result 2.
            intent.putExtra("result", type);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public final void onSuccess(Object data, String tag) {
        TipHelper.showStringRes(R.string.change_authority_success, Toast.LENGTH_LONG);
        loadingDialog.dismissAllowingStateLoss();
        loadingDialog = null;
        finish();
    }

    @Override
    public final void onError(String tag, ResponseError error) {
        TipHelper.showStringRes(R.string.change_authority_failed, Toast.LENGTH_LONG);
        loadingDialog.dismissAllowingStateLoss();
        loadingDialog = null;
    }
}
