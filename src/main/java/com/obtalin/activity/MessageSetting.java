/*
 * Screen of message-notification switches, one row plus one checkbox for each kind of notice. On
 * start it copies each current flag from the shared Configure singleton into its checkbox. After
 * that, a tap on a row or its checkbox starts a NoticeDataMgr setting task. The task is handed
 * that checkbox, its progress bar, a numeric notice type and the inverse of the stored flag. The
 * screen never writes Configure itself, so the requested value follows the saved state, not the
 * checkbox.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.manager.NoticeDataMgr;

public class MessageSetting extends BaseActivity implements View.OnClickListener {
    /**
     * Read again at each tap rather than cached, so the toggle target comes from the stored
     * setting.
     */
    public Configure configure;
    public CheckBox newSongCheckBox, fansCheckBox, friendsCheckBox, likeCheckBox, commentCheckBox, replyCheckBox, joinChorusCheckBox;
    /**
     * Each progress bar is paired with the checkbox of the same kind, and the two are passed
     * together to the setting task.
     */
    public ProgressBar songProgress, fansProgress, friendsProgress, likeProgress, commentProgress, replyProgress, joinChorusProgress;


    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_msg_setting);
        configure = Configure.getInstance();
        ((TextView) findViewById(R.id.action_title)).setText(R.string.msg_notification);

        // The whole row and its checkbox below share this listener, so both reach the same switch
        // case.
        findViewById(R.id.setting_new_song_push).setOnClickListener(this);
        findViewById(R.id.setting_fans_setting).setOnClickListener(this);
        findViewById(R.id.setting_friends_setting).setOnClickListener(this);
        findViewById(R.id.setting_like_setting).setOnClickListener(this);
        findViewById(R.id.setting_comment_setting).setOnClickListener(this);
        findViewById(R.id.setting_reply_setting).setOnClickListener(this);
        findViewById(R.id.setting_join_chorus_push).setOnClickListener(this);

        // Looked up once and kept in fields because onClick hands these exact views to the setting
        // tasks.
        newSongCheckBox = (CheckBox) findViewById(R.id.setting_new_song_cb);
        fansCheckBox = (CheckBox) findViewById(R.id.setting_fans_cb);
        friendsCheckBox = (CheckBox) findViewById(R.id.setting_friends_cb);
        likeCheckBox = (CheckBox) findViewById(R.id.setting_like_cb);
        commentCheckBox = (CheckBox) findViewById(R.id.setting_comment_cb);
        replyCheckBox = (CheckBox) findViewById(R.id.setting_reply_cb);
        joinChorusCheckBox = (CheckBox) findViewById(R.id.setting_join_chorus_cb);
        songProgress = (ProgressBar) findViewById(R.id.pb_song);
        fansProgress = (ProgressBar) findViewById(R.id.pb_fans);
        friendsProgress = (ProgressBar) findViewById(R.id.pb_friends);
        likeProgress = (ProgressBar) findViewById(R.id.pb_like);
        commentProgress = (ProgressBar) findViewById(R.id.pb_comment);
        replyProgress = (ProgressBar) findViewById(R.id.pb_reply);
        joinChorusProgress = (ProgressBar) findViewById(R.id.pb_join_chorus);
        newSongCheckBox.setOnClickListener(this);
        fansCheckBox.setOnClickListener(this);
        friendsCheckBox.setOnClickListener(this);
        likeCheckBox.setOnClickListener(this);
        commentCheckBox.setOnClickListener(this);
        replyCheckBox.setOnClickListener(this);
        joinChorusCheckBox.setOnClickListener(this);

        // Seeds every checkbox from the stored flags; this must run after the lookups above, or
        // the fields are still null.
        newSongCheckBox.setChecked(configure.isNewSongPush());
        fansCheckBox.setChecked(configure.isFansRemind());
        friendsCheckBox.setChecked(configure.isFriendRemind());
        likeCheckBox.setChecked(configure.isLikeRemind());
        commentCheckBox.setChecked(configure.isCommentRemind());
        replyCheckBox.setChecked(configure.isReplyRemind());
        joinChorusCheckBox.setChecked(configure.isJoinChorusRemind());
    }

    /**
     * Rows and checkboxes map in pairs to one case. For example, with fans reminders stored as on,
     * a tap on the fans row starts type 1 with target false.
     */
    @Override
    public void onClick(View v) {
        // 第三个参数为通知类型：1粉丝 2好友 3评论 4点赞 5新歌 6回复 7合唱
        switch (v.getId()) {
            case R.id.setting_fans_setting:
            case R.id.setting_fans_cb: {
                NoticeDataMgr.createSettingTask(fansCheckBox, fansProgress, 1, !configure.isFansRemind()).start();
                break;
            }
            case R.id.setting_friends_setting:
            case R.id.setting_friends_cb: {
                NoticeDataMgr.createSettingTask(friendsCheckBox, friendsProgress, 2, !configure.isFriendRemind()).start();
                break;
            }
            case R.id.setting_comment_setting:
            case R.id.setting_comment_cb: {
                NoticeDataMgr.createSettingTask(commentCheckBox, commentProgress, 3, !configure.isCommentRemind()).start();
                break;
            }
            case R.id.setting_like_setting:
            case R.id.setting_like_cb: {
                NoticeDataMgr.createSettingTask(likeCheckBox, likeProgress, 4, !configure.isLikeRemind()).start();
                break;
            }
            case R.id.setting_new_song_push:
            case R.id.setting_new_song_cb: {
                NoticeDataMgr.createSettingTask(newSongCheckBox, songProgress, 5, !configure.isNewSongPush()).start();
                break;
            }
            case R.id.setting_reply_setting:
            case R.id.setting_reply_cb: {
                NoticeDataMgr.createSettingTask(replyCheckBox, replyProgress, 6, !configure.isReplyRemind()).start();
                break;
            }
            // The join-chorus entry is reached from either its row or its checkbox and sends type
            // 7 with the negated stored flag.
            case R.id.setting_join_chorus_push:
            case R.id.setting_join_chorus_cb: {
                NoticeDataMgr.createSettingTask(joinChorusCheckBox, joinChorusProgress, 7, !configure.isJoinChorusRemind()).start();
            }
            // Ids not wired in initContent land here and do nothing.
            default:
                break;
        }
    }

}
