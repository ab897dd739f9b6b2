/*
 * Shows the general recording settings: voice and music volume sliders, a choice between two
 * pitch-shifting modes, a music tone stepper and an optional voice-move ruler. onViewCreated reads
 * the stored values from Configure, maps them onto the widgets, and only then attaches listeners,
 * so filling in the initial values does not write them back. The volume and pitch-mode listeners
 * persist changes themselves, while the tone buttons write through Configure. voiceMoveVisible,
 * voiceMoveProgress and voiceMoveListener are read only while the view is built, so the parent
 * must set them before that.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.component.seekbar.DiscreteSeekBar;
import com.obtalin.component.seekbar.RuleSeekBar;
import com.obtalin.component.seekbar.VoiceTransformer;
import com.obtalin.template.OnChangedListener;
import com.obtalin.util.UiUtils;
import com.utils.LogUtils;

/**
 * 通用设置界面，有麦克风音量、歌曲音量、人声移动、变调等设置
 */
public class AudioSettingCommonFragment extends BaseFragment {

    public SeekBar voiceVolumeBar;
    public SeekBar musicVolumeBar;
    /**
     * Holds the displayed tone, and the stepper buttons parse their starting value back out of
     * this text.
     */
    public TextView toneValueView;

    /**移动人声的当前进度*/
    public int voiceMoveProgress = 0;
    public RuleSeekBar voiceMoveBar;
    public View voiceMoveLayout;
    /**
     * Called with the previous and the new ruler progress only when the user releases the ruler;
     * it may stay null.
     */
    public OnChangedListener<Integer, Integer> voiceMoveListener = null;
    //是否显示人声移动
    public boolean voiceMoveVisible = false;
    //是否隐藏歌曲音量和变调
    public boolean musicHidden = false;

    /**
     * Formats the tone with its sign and a space: -3 gives "- 3", 5 gives "+ 5" and 0 gives "0".
     * Before the view exists it does nothing. The stepper handlers rely on this format becoming a
     * plain integer once "+" and spaces are stripped.
     */
    public void updateToneText(int tone) {
        if(toneValueView != null) {
            String val = String.valueOf(tone);
            if(tone < 0) {
                val = val.replace("-", "- ");
            } else if(tone > 0) {
                val = "+ " + val;
            }
            toneValueView.setText(val);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_setting_common, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //人声音量
        voiceVolumeBar = (SeekBar) findViewInRoot(R.id.sb_voice_volume);
        //音量倍数乘以50换算为进度
        float volume = Configure.getInstance().getRecordVoiceVolume();
        // A volume factor becomes progress by times 50, truncated: 1.0 gives 50 and 1.5 gives 75,
        // matching the divide-by-50 in VoiceVolumeListener.
        voiceVolumeBar.setProgress((int) (volume * 50));
        voiceVolumeBar.setOnSeekBarChangeListener(new VoiceVolumeListener());
        UiUtils.bindStepButtons(voiceVolumeBar, findViewOrNull(R.id.voice_volume_less), findViewOrNull(R.id.voice_volume_more),
                null);

        //歌曲音量
        musicVolumeBar = (SeekBar) findViewInRoot(R.id.sb_music_volume);
        volume = Configure.getInstance().getRecordMusicVolume();
        musicVolumeBar.setProgress((int) (volume * 50));
        musicVolumeBar.setOnSeekBarChangeListener(new MusicVolumeListener());
        UiUtils.bindStepButtons(musicVolumeBar, findViewOrNull(R.id.music_volume_less), findViewOrNull(R.id.music_volume_more),
                null);

        //音调转换库
        RadioGroup rg = (RadioGroup) findViewOrNull(R.id.pitch_switcher);
        int type = Configure.getInstance().getRecordMusicToneType();
        // A stored type of 2 selects the rubber band option; any other value falls back to sound
        // touch. The button is checked before the listener is set, so this does not fire
        // PitchSwitchListener.
        int id = type == 2 ? R.id.pitch_switcher_rubber_band : R.id.pitch_switcher_sound_touch;
        ((RadioButton)rg.findViewById(id)).setChecked(true);
        rg.setOnCheckedChangeListener(new PitchSwitchListener());

        //歌曲音调
        toneValueView = (TextView) findViewInRoot(R.id.tv_tone_value);
        updateToneText(Configure.getInstance().getRecordMusicTone());
        //音调减
        ImageView toneLeftView = (ImageView) findViewInRoot(R.id.iv_tone_left);
        toneLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the displayed text back into a number, e.g. "- 3" becomes "-3" and then
                // -3, and "+ 5" becomes 5.
                String text = toneValueView.getText().toString();
                text = text.replace("+", "");
                text = text.replace(" ", "");
                int tone = Integer.valueOf(text);
                --tone;
                // The tone is kept within -12..12; stepping below -12 gives -13, which is dropped,
                // so both the stored and the shown value stay unchanged.
                if(tone >= -12 && tone <= 12) {
                    Configure.getInstance().setRecordMusicTone(tone);
                    updateToneText(tone);
                }
            }
        });
        //音调加
        ImageView toneRightView = (ImageView) findViewInRoot(R.id.iv_tone_right);
        toneRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = toneValueView.getText().toString();
                text = text.replace("+", "");
                text = text.replace(" ", "");
                int tone = Integer.valueOf(text);
                ++tone;
                // Same bound as the decrement: at 12, the step to 13 is ignored.
                if(tone >= -12 && tone <= 12) {
                    Configure.getInstance().setRecordMusicTone(tone);
                    updateToneText(tone);
                }
            }
        });

        //移动人声
        voiceMoveLayout = findViewInRoot(R.id.ll_voice_move);
        // Visibility is taken from the flag only at creation; later changes to voiceMoveVisible
        // have no effect here.
        voiceMoveLayout.setVisibility(voiceMoveVisible ? View.VISIBLE : View.GONE);

        voiceMoveBar = (RuleSeekBar) findViewInRoot(R.id.rsb_voice_move);
        voiceMoveBar.setNumericTransformer(new VoiceTransformer());
        voiceMoveBar.setRuleCount(3);
        // Restores the last released position from the field, which lives on the fragment, so it
        // outlasts a rebuilt view.
        voiceMoveBar.setProgress(voiceMoveProgress);
        voiceMoveBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                synchronized (this){
                    // The old value is captured before the field is overwritten, so the listener
                    // receives old and new progress, e.g. (0, 2).
                    int lastProgress = voiceMoveProgress;
                    int progress = seekBar.getProgress();
                    if(voiceMoveListener != null) {
                        voiceMoveListener.onChanged(lastProgress, progress);
                    }
                    voiceMoveProgress = progress;
                    LogUtils.logPrint("AudioSettingCommonFragment", "onStopTrackingTouch:" + progress);
                }
            }
        });

        // musicHidden is applied here when the view is built; AudioSettingFragment.setMusicHidden
        // applies the same flag to a view that already exists.
        findViewOrNull(R.id.ll_music).setVisibility(musicHidden ? View.GONE : View.VISIBLE);
        findViewOrNull(R.id.ll_pitch).setVisibility(musicHidden ? View.GONE : View.VISIBLE);

        //变调布局始终显示
        findViewInRoot(R.id.ll_pitch).setVisibility(View.VISIBLE);
    }


}
