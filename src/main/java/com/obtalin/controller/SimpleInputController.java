/*
 * Drives a comment input bar. It caps text at maxLength by cutting the excess, enables Send only
 * when there is text, and pads the root by the navigation bar insets. Tapping the empty area hides
 * the emoji and extra panels and the keyboard. A debounced Send builds a CommentInfo, either a
 * reply to replyTarget or a top-level comment on the current song. It URL-encodes the text and
 * sends "comment.addComment" with the playback position and send time in seconds, then clears the
 * input and hides the panels.
 */
package com.obtalin.controller;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.activity.WorkActivity;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.CommentInfo;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressWarnings("WeakerAccess")
public class SimpleInputController implements View.OnClickListener, TextWatcher, OnApplyWindowInsetsListener {
    private static final String TAG = "SimpleInputController";

    public WorkActivity activity;
    public View rootLayout;
    public View sendContainer;
    public Button sendButton;
    public EditText inputEditText;
    public View extraPanel;
    public View emojiPanel;
    public View navGapView;
    /**
     * Upper limit in characters; afterTextChanged enforces it.
     */
    public int maxLength;
    /**
     * Time in milliseconds of the last Send that passed the debounce check.
     */
    public long lastClickTime;

    /**
     * 表情控件控制器
     */
    public SimpleInputEmojiController emojiController ;
    /**
     * When set, the next Send becomes a reply using this comment's uid, id and song.
     */
    public CommentInfo replyTarget;
    public WorkInfoController workInfoController;

    @Override
    public void afterTextChanged(Editable s) {
        int curLength = s.length();
        // Example: with maxLength 100 and a paste that brings the text to 105 characters,
        // characters 100 to 104 are removed after a toast. The text callback then fires again at
        // length 100, which no longer exceeds the limit.
        if (curLength > maxLength) {
            TipHelper.showText(AppApplication.getAvalibleContext().getResources().getString(R.string.word_less_than ,maxLength), Toast.LENGTH_LONG);
            s.replace(maxLength, curLength, "");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        LogUtils.logPrint(TAG, "navigationBars:%s", navigationBars.toString());

        // All four navigation-bar insets become padding on the root. The insets are returned
        // unconsumed, so views further down still receive them.
        rootLayout.setPadding(navigationBars.left, navigationBars.top,
                navigationBars.right, navigationBars.bottom);
        return insets;
    }

    @Override
    public void onClick(View v) {
        View ext = extraPanel;
        View emoji = emojiPanel;
        int id = v.getId();
        // The empty area acts as a dismiss target and hides both panels and the keyboard.
        if (id == R.id.empty_view) {
            emoji.setVisibility(View.GONE);
            ext.setVisibility(View.GONE);
            if (emojiController != null) {
                emojiController.hideEmojiPanel();
                emojiController.hideKeyboard();
            }
        } else if (id == R.id.live_chat_send_msg) {
            long now = System.currentTimeMillis();
            // A Send within 50 ms of the last accepted one is dropped. lastClickTime only advances
            // when workInfoController is set.
            if (now - lastClickTime < 50) {
                return;
            }
            if (workInfoController != null) {
                lastClickTime = now;
                CommentInfo target = replyTarget;
                String text = inputEditText.getText().toString();
                SimpleInputController inputController = workInfoController.inputController;
                // The empty-text check comes before the network check, so empty input never
                // reports a network problem.
                if (TextUtils.isEmpty(text)) {
                    TipHelper.showStringRes(R.string.input_empty, Toast.LENGTH_SHORT);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(workInfoController.activity)) {
                    TipHelper.showStringRes(R.string.network_unavailable, Toast.LENGTH_SHORT);
                    return;
                }
                NewUserTracker.track();
                CommentInfo comment = new CommentInfo();
                // A reply copies the target's uid, id and song, then clears the pending target on
                // the work controller's input controller.
                if (target != null) {
                    comment.uid = target.uid;
                    comment.id = target.id;
                    comment.songId = target.songId;
                    inputController.replyTarget = null;
                } else {
                    comment.songId = workInfoController.song.songId;
                }
                comment.content = text;
                // playback position in seconds
                MediaController mediaController = workInfoController.playMusicController;
                long showTime;
                if (mediaController == null) {
                    showTime = 0L;
                } else {
                    // The position is converted from milliseconds to whole seconds. Example: 83500
                    // gives 83.
                    showTime = mediaController.getCurrentPosition() / 1000L;
                }
                SongDataMgr dataManager = SongDataMgr.getInstance();
                String content = comment.content;
                long songId = comment.songId;
                int toUid = comment.uid;
                long toId = comment.id;
                try {
                    content = URLEncoder.encode(content, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A positive toUid chooses the reply form, which adds toId and toUid. Otherwise
                // only the song, comment and times are sent. dTime is the current time in seconds.
                dataManager.request(null, "comment.addComment",
                        toUid > 0
                        ? new String[]{"cmd", "comment.addComment", "song", String.valueOf(songId), "toId",
                        String.valueOf(toId), "toUid", String.valueOf(toUid), "comment", content, "showTime", String.valueOf(showTime),
                        "dTime", String.valueOf(System.currentTimeMillis() / 1000L)}
                        : new String[]{"cmd", "comment.addComment", "song", String.valueOf(songId), "comment", content,
                        "showTime", String.valueOf(showTime), "dTime", String.valueOf(System.currentTimeMillis() / 1000L)});
                // Unlinks the work controller from its input controller. While that link is null,
                // that controller's Send clicks do nothing.
                inputController.workInfoController = null;
                inputEditText.setText("");
                emoji.setVisibility(View.GONE);
                ext.setVisibility(View.GONE);
                if (emojiController != null) {
                    emojiController.hideEmojiPanel();
                    emojiController.hideKeyboard();
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Send is enabled exactly when the current text is non-empty.
        sendButton.setEnabled(!TextUtils.isEmpty(s));
    }

    public interface Listener {

    }
}
