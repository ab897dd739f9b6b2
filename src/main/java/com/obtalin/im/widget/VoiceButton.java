/*
 * Play/stop toggle for one voice chat message, drawn as a single ImageView whose background is a
 * static or animated voice icon. A click reads the ChatInfo from the clicked view's tag and
 * resolves the audio file. It then either stops playback, or marks the message read, saves it, and
 * plays the file on the static MediaPlayerUtils player, which is replaced on every start. The
 * playing flag belongs to each button, while the player is shared by all of them.
 */
package com.obtalin.im.widget;

import app.chat.PlayerPreparedListener;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import voice.CompletionListener;

import com.obtalin.AppCacheDir;
import com.obtalin.R;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.im.utils.MediaPlayerUtils;
import com.obtalin.util.EventNotify;
import com.obtalin.util.TipHelper;
import com.obtalin.util.UriUtil;

import java.io.File;

public class VoiceButton extends LinearLayout implements View.OnClickListener {

    public int iconSize = 18;
    public boolean playing;
    public final ImageView icon;

    public VoiceButton(Context context) {
        this(context, null);
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);
        setOnClickListener(this);
        setOrientation(VERTICAL);
        // Converts 18 dp to pixels by screen density, truncating: a density of 2.625 gives 47.
        iconSize = (int) (iconSize * getResources().getDisplayMetrics().density);
        icon = new ImageView(getContext());
        icon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(icon);
    }

    /**
     * Restores the idle icon and stops the shared player, whichever button started it; needAbandon
     * also gives up audio focus and posts the disabled event. A null info keeps the current
     * background.
     */
    public final void stopPlaying(ChatInfo info, boolean needAbandon) {
        playing = false;
        Drawable d = icon.getBackground();
        if (d != null && d instanceof AnimationDrawable) {
            ((AnimationDrawable) icon.getBackground()).stop();
        }
        if (info != null) {
            int id;
            if (info.type == 15) // 15: voice sent by me
                id = R.drawable.im_chat_me_voice;
            else
                id = R.drawable.im_chat_other_voice;
            icon.setBackgroundResource(id);
        }

        // Exceptions from stop are printed and ignored.
        if (MediaPlayerUtils.isPlaying() && MediaPlayerUtils.player != null) {
            try {
                MediaPlayerUtils.player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (needAbandon) {
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
            EventNotify.postPlayerEnabled(false);
        }
    }

    /**
     * Returns the stored path when that file exists. On Android 10 and later a missing file is
     * looked up again under the app's external-files subdirectory, and the result may still not
     * exist.
     */
    public static File getVoiceFile(ChatInfo chatInfo) {
        File file = new File(chatInfo.content);
        if (!file.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String name = ".chat_voice_home";
            int offset = chatInfo.content.indexOf(name);
            if (offset != -1) {
                // skip the directory name and the character after it
                String substr = chatInfo.content.substring(offset + name.length() + 1);
                // For example, content ".../.chat_voice_home/a.aac" gives substr "a.aac", which is
                // joined to dir with no separator added.
                String dir = AppCacheDir.ensureSubDir(AppCacheDir.externalFilesDir, name);
                file = new File(dir + substr);
            }
        }

        return file;
    }

    @Override
    public final void onClick(View v) {
        // The tag must hold a ChatInfo; the cast throws for any other type.
        ChatInfo chatInfo = (ChatInfo) v.getTag();
        if (chatInfo == null || chatInfo.content == null) {
            TipHelper.showStringRes(R.string.file_not_exist, Toast.LENGTH_SHORT);
            return;
        }
        File file = getVoiceFile(chatInfo);
        if (!file.exists()) {
            TipHelper.showStringRes(R.string.file_not_exist, Toast.LENGTH_SHORT);
            return;
        }
        // The listener hears every click on an existing file, including a click that stops
        // playback.
        if (clickListener != null) {
            clickListener.onVoiceClick(chatInfo);
        }

        // A second click on a playing button stops it and gives up focus.
        if (playing) {
            stopPlaying(chatInfo, true);
            return;
        }

        playing = true;
        icon.clearAnimation();
        int id;
        if (chatInfo.type == 15) // 15: voice sent by me
            id = R.drawable.anim_im_voice_me;
        else
            id = R.drawable.anim_im_voice_other;

        // The animated drawable becomes the background and is started through the cast below,
        // which requires an AnimationDrawable.
        icon.setBackgroundResource(id);

        ((AnimationDrawable) icon.getBackground()).start();
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        try {
            // The focus result and any exception are ignored; playback goes ahead either way.
            am.requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
        }
        EventNotify.postPlayerEnabled(true);

        if (readCallBack != null) {
            readCallBack.onRead();
        }
        // The message is saved as read before playback starts, so it stays read even if the player
        // fails.
        chatInfo.read_state = ChatInfo.READED;
        ChatMsgHelper.saveMessage(chatInfo);

        Context context = getContext();
        // The file is resolved again here and turned into a Uri by UriUtil.
        Uri uri = UriUtil.getFileUri(getContext(), getVoiceFile(chatInfo));
        CompletionListener completionListener = new CompletionListener(this, chatInfo);
        try {
            // The previous shared player is stopped and released before a new one is made;
            // failures are printed, so the new player is still created.
            if (MediaPlayerUtils.player != null) {
                MediaPlayerUtils.player.stop();
                MediaPlayerUtils.player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // prepareAsync returns at once; PlayerPreparedListener gets the prepared event and
            // CompletionListener, built with this button and message, the completion. A setup
            // failure is printed, leaving playing true and the animation running.
            MediaPlayerUtils.player = new MediaPlayer();
            MediaPlayerUtils.player.setDataSource(context, uri);
            MediaPlayerUtils.player.setOnPreparedListener(new PlayerPreparedListener());
            MediaPlayerUtils.player.setOnCompletionListener(completionListener);
            MediaPlayerUtils.player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OnVoiceButtonClickListener clickListener;
    public OnMessageReadCallBack readCallBack;

    public void setOnMessageReadCallBack(OnMessageReadCallBack callBack) {
        readCallBack = callBack;
    }

    public void setOnVoiceButtonClickListener(OnVoiceButtonClickListener listener) {
        clickListener = listener;
    }

    public interface OnMessageReadCallBack {
        void onRead();
    }

    public interface OnVoiceButtonClickListener {
        void onVoiceClick(ChatInfo chatInfo);
    }
}
