/*
 * Edits a song's description, and also its title when the song id is 0, then submits the change
 * through SongDataMgr as "song.editSongDesc". initContent fills the fields from the "songInfo"
 * extra and registers a listener filtered to that action. onClick validates the input, shows a
 * cancellable loading dialog and sends the request. Replies arrive in onSuccess or onFailure,
 * which act only when the request's "id" matches this song. On success the edited text is copied
 * into songInfo and returned as the activity result once the user confirms the dialog, and
 * releaseData unregisters the listener and dismisses any loading dialog.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.SongSummary;
import com.obtalin.util.Alert;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 编辑歌曲信息
 */
public class EditSongInfoActivity extends BaseActivity implements View.OnClickListener, OnDataCallBack {
    public static final int REQUEST_CODE = 0;
    /**
     * The listener is kept so that releaseData can unregister the same instance.
     */
    public DataResponseListener listener;
    public TextView actionRight;
    // 歌曲信息
    public SongSummary songInfo;
    public ImageView ivLogo;
    /**
     * This is assigned only when songId is 0, and every use checks songId first.
     */
    public EditText etSongName;
    public EditText etDesc;
    public TextView tvLimitTips;

    public AlertLoadingDialog loadingDialog;
    public AlertDialog successDialog;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_song_info);

        TextView actionTitle = (TextView)findViewById(R.id.action_title);
        actionTitle.setText(R.string.song_edit);

        songInfo = getIntent().getParcelableExtra("songInfo");
        if (songInfo == null) {
            // finish does not leave the method, so execution continues past the else and the
            // listener is still registered.
            finish();
        } else {
            // A song id of 0 is the only case where the name row is shown and the title can be
            // edited.
            if (songInfo.songId == 0) {
                findViewById(R.id.ll_song_name).setVisibility(View.VISIBLE);
                etSongName = (EditText) findViewById(R.id.et_song_name);
                etSongName.setText(songInfo.songName);
            }
            ivLogo = (ImageView)findViewById(R.id.iv_logo);
            etDesc = (EditText)findViewById(R.id.et_desc);
            etDesc.setText(songInfo.desc);

            tvLimitTips = (TextView)findViewById(R.id.tv_limit_tips);
            updateLimitTips();

            // Input is capped at 500 characters, the same limit that updateLimitTips displays.
            etDesc.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500) });
            etDesc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // The counter is refreshed after every change, including pastes that the
                    // length filter trimmed.
                    updateLimitTips();
                }
            });


            actionRight = (TextView)findViewById(R.id.action_right);
            actionRight.setText(R.string.commit);
            actionRight.setOnClickListener(this);
            actionRight.setVisibility(View.VISIBLE);


            // Corners are rounded by 2dp converted to pixels, and the default image shows while
            // the cover loads.
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(Util.dpToPxContext(AppApplication.getAvalibleContext(), 2f))).placeholder(R.drawable.default_image);
            getRequestManager().load(songInfo.coverPhoto).apply(requestOptions).into(ivLogo);
        }

        SongDataMgr songDataMgr = SongDataMgr.getInstance();
        DataFilter filter = BundleAndFilterFactory.filterFor("song.editSongDesc");
        listener = new DataResponseListener(this);
        songDataMgr.registerListener(listener, filter);

    }

    @Override
    public final void releaseData() {
        SongDataMgr songDataMgr = SongDataMgr.getInstance();
        songDataMgr.unregisterListener(listener);

        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if(vid == R.id.action_right){
            // The button stays disabled while a request is pending; each early return below
            // re-enables it, and so do the replies and the dialog's cancel action.
            v.setEnabled(false);
            String songName = null;
            // 歌曲名
            if (songInfo.songId == 0) {
                songName = etSongName.getText().toString();
                if (Util.isEmptyString(songName)) {
                    TipHelper.showStringRes(R.string.pls_input_song_name, Toast.LENGTH_SHORT);
                    actionRight.setEnabled(true);
                    return;
                }
            }

            // 歌曲描述
            String desc = etDesc.getText().toString();
            if (Util.isEmptyString(desc)) {
                actionRight.setEnabled(true);
                TipHelper.showStringRes(R.string.pls_input_song_desc, Toast.LENGTH_SHORT);
                return;
            }

            // 信息未修改
            if (desc.equals(songInfo.desc) &&
                    (songName == null || songName.equals(songInfo.songName)) ) {
                // This is reached when the description is unchanged and either the title is not
                // editable (songName is null) or it is also unchanged.
                actionRight.setEnabled(true);
                TipHelper.showStringRes(R.string.song_edit_not_change, Toast.LENGTH_SHORT);
                return;
            }

            try {
                // The text is encoded only after the comparison above, which used the raw text;
                // for example, "a b" is sent as "a+b". If the encoding threw, desc would be sent
                // as typed.
                desc = URLEncoder.encode(desc,"utf-8");
            } catch (UnsupportedEncodingException e) {
                // Here it will hardly happen
            }

            // 显示等待窗
            loadingDialog = AlertLoadingDialog.newInstance(getString(R.string.song_editing), true);
            loadingDialog.cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionRight.setEnabled(true);
                    // Cleared on cancel. A later matching success then has no dialog to close.
                    loadingDialog = null;
                }
            };
            // The dialog is added as a fragment, and commitAllowingStateLoss keeps the commit from
            // throwing if the state is already saved.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(loadingDialog, "AlertLoadingDialog");
            transaction.commitAllowingStateLoss();
            // 请求修改歌曲
            SongDataMgr songDataMgr = SongDataMgr.getInstance();
            // The id goes out as a string in the request map, and both reply handlers parse it
            // back to match this song.
            long id = songInfo.songId;
            if (songName != null) {
                // The title is sent only when the name field was shown.
                songDataMgr.sendRequest(null, "song.editSongDesc", "cmd", "song.editSongDesc", "id", String.valueOf(id),
                        "desc", String.valueOf(desc), "title", songName);
            } else {
                songDataMgr.sendRequest(null, "song.editSongDesc", "cmd", "song.editSongDesc", "id", String.valueOf(id),
                        "desc", String.valueOf(desc));
            }
        }
    }

    @Override
    public final void onFailure(String action, ResponseError responseError, HashMap requestMap) {
        if ("song.editSongDesc".equals(action)) {
            // If parsing fails, songId stays -1; for example, "42" parses to 42 and matches a
            // songInfo.songId of 42.
            String id = (String)requestMap.get("id");
            long songId = -1;
            try {
                songId = Long.parseLong(id);
            } catch (Exception e) {
            }

            // Replies for other songs that share this action filter are ignored.
            if (songId == songInfo.songId) {
                actionRight.setEnabled(true);
                // loadingDialog can be null here if the user cancelled the loading dialog.
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                TipHelper.showStringRes(R.string.song_edit_failed, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public final void onSuccess(String action, Object data, HashMap requestMap) {
        if ("song.editSongDesc".equals(action)) {
            String id = (String)requestMap.get("id");
            long songId = -1;
            try {
                songId = Long.parseLong(id);
            } catch (Exception e) {
            }

            if (songId == songInfo.songId) {
                actionRight.setEnabled(true);
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                if (data instanceof JSONObject) {
                    // Only code 0 counts as success; a missing code reads as -1, and data that is
                    // not a JSONObject also falls through to the failure toast.
                    int code = ((JSONObject)data).optInt("code", -1);
                    if (code == 0) {
                        // The description, and the title where its row is shown, are copied back
                        // into songInfo.
                        songInfo.desc = etDesc.getText().toString();
                        if (songInfo.songId == 0) {
                            songInfo.songName = etSongName.getText().toString();
                        }
                        // 显示编辑成功
                        successDialog = Alert.showActivityDialog(this,
                                getString(R.string.title_tip),
                                getString(R.string.song_edit_success),
                                getString(R.string.ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The result carries songInfo, which now holds the new
                                        // description and title.
                                        Intent resultIntent = new Intent();
                                        resultIntent.putExtra("songInfo", songInfo);
                                        setResult(RESULT_OK, resultIntent);
                                        finish();
                                        // The activity finishes first, and the dialog is dismissed
                                        // after that.
                                        successDialog.dismiss();
                                    }
                                });
                        return;
                    }
                }

                TipHelper.showStringRes(R.string.song_edit_failed, Toast.LENGTH_SHORT);
            }
        }
    }

    public final void updateLimitTips() {
        // The counter shows characters used against the cap; for example, 120 typed characters
        // display as "120/500".
        tvLimitTips.setText(String.format("%d/%d", etDesc.getText().length(), 500));
    }
}
