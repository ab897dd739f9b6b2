/*
 * Edits electronic sound presets: a preset list run by AudioSettingController and, for presets
 * whose isAboveLimit is true, an advanced panel with key, twelve note filters, scale type and
 * speed. onViewCreated hands the fragment to separate listener classes, builds the controller, and
 * makes its selected item both currentSetting and the shared Aquarius.settings. Edits change that
 * one object in place; markModified posts it on EventBus and sets customEdited. When the view is
 * destroyed, an edited session writes every custom preset as one JSON array into MMKV, and
 * createItems reads it back.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.audio.Aquarius;
import com.obtalin.audio.AudioSettingController;
import com.obtalin.event.ShowEvent;
import com.obtalin.model.AudioSettingInfo;
import com.obtalin.model.ESoundSettingsInfo;
import com.obtalin.util.ResUtils;
import com.obtalin.util.UiUtils;
import com.tencent.mmkv.MMKV;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import com.obtalin.listeners.ESoundApplyClickListener;
import com.obtalin.listeners.ESoundCheckClickListener;
import com.obtalin.listeners.ESoundLowerClickListener;
import com.obtalin.listeners.ESoundRaiseClickListener;
import com.obtalin.listeners.ESoundScaleCheckListener;
import com.obtalin.listeners.ESoundSeekBarListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电音的设置界面
 */
public class AudioSettingESoundFragment extends BaseFragment {

    /**
     * The order must match ESoundSettingsInfo.NOTE_NAMES and the filters array: position i here
     * becomes filterViews[i], gets tag i and shows filters[i].
     */
    public static final int[] filterViewIds = {
            R.id.esound_filter_c,
            R.id.esound_filter_c_h,
            R.id.esound_filter_d,
            R.id.esound_filter_d_h,
            R.id.esound_filter_e,
            R.id.esound_filter_e_h,
            R.id.esound_filter_f,
            R.id.esound_filter_f_h,
            R.id.esound_filter_a,
            R.id.esound_filter_a_h,
            R.id.esound_filter_b,
            R.id.esound_filter_b_h,
    };

    /**当前选中的音效参数*/
    public ESoundSettingsInfo currentSetting;

    /**
     * Filled in onViewCreated; refreshSettingUi needs all twelve entries, so it cannot run before
     * the view is built.
     */
    public final AppCompatCheckedTextView[] filterViews = new AppCompatCheckedTextView[12];
    public SeekBar speedSeekBar;
    public TextView speedValueView;
    public RadioGroup scaleGroup;
    public TextView toneValueView;

    /**
     * Posts the same mutable object, so subscribers see the edits just made, and flags the list
     * for saving in onDestroyView.
     */
    public void markModified() {
        customEdited = true;
        EventBus.getDefault().post(currentSetting);
    }

    /**
     * Posts ShowEvent 2122 only when the visibility actually changes; AudioSettingFragment answers
     * it by re-laying out its wrap-content pager, so the page height follows the panel.
     */
    public void setSeniorVisible(boolean visible) {
        View layout = findViewInRoot(R.id.ll_esound_senior);
        int vis = visible ? View.VISIBLE : View.GONE;
        if(layout.getVisibility() != vis) {
            layout.setVisibility(vis);
            EventBus.getDefault().post(new ShowEvent(2122,null));
        }
    }

    /**
     * Pushes currentSetting onto every advanced widget and needs a non-null currentSetting.
     * shiftTone(0) puts the tone into 0..11 and sets its label. Scale 0 checks big, 1 checks small
     * and any other value checks half.
     */
    public void refreshSettingUi() {
        shiftTone(0);
        for(int i = 0; i < filterViews.length; i++) {
            AppCompatCheckedTextView ctv = filterViews[i];
            ctv.setText(ESoundSettingsInfo.NOTE_NAMES[i]);
            boolean state = currentSetting.filters[i];
            ctv.setChecked(state);
        }
        int id = R.id.esound_scale_half;
        if(currentSetting.scale == 0) {
            id = R.id.esound_scale_big;
        } else if(currentSetting.scale == 1) {
            id = R.id.esound_scale_small;
        }
        ((RadioButton)scaleGroup.findViewById(id)).setChecked(true);
        int speed = currentSetting.speed;
        speedSeekBar.setProgress(speed);
        speedValueView.setText(String.valueOf(speed));
    }

    public void shiftTone(final int shift) {
        if(currentSetting != null) {
            int tone = currentSetting.tone + shift;
            //音调在0~11之间循环
            tone = (tone < 0 ? tone + 12 : tone) % 12;
            // A preset is marked modified only if the normalized tone differs, so shiftTone(0) on
            // an in-range tone posts nothing.
            if(currentSetting.tone != tone) {
                currentSetting.tone = tone;
                markModified();
            }
            toneValueView.setText(ESoundSettingsInfo.NOTE_NAMES[currentSetting.tone]);
        }
    }

    /**
     * Once true for this view, onDestroyView saves the custom presets; it is set by edits and by
     * the controller's refresh and getDefaultItem callbacks.
     */
    public boolean customEdited = false;
    public AudioSettingController settingController;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_setting_esound, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toneValueView = (TextView) findViewInRoot(R.id.tv_esound_tone_value);
        ImageView toneLeftView = (ImageView) findViewInRoot(R.id.iv_esound_tone_left);
        toneLeftView.setOnClickListener(new ESoundLowerClickListener(this));
        ImageView toneRightView = (ImageView) findViewInRoot(R.id.iv_esound_tone_right);
        toneRightView.setOnClickListener(new ESoundRaiseClickListener(this));

        //音阶过滤层
        ViewGroup filtersLayout = (ViewGroup) findViewOrNull(R.id.esound_setting_filters_layout);
        // One listener instance serves all twelve filter views; the tag set below ties each view
        // to its index.
        ESoundCheckClickListener designer = new ESoundCheckClickListener(this);
        for(int i = 0; i < filterViews.length; ++i) {
            AppCompatCheckedTextView ctv = filtersLayout.findViewById(filterViewIds[i]);
            filterViews[i] = ctv;
            ctv.setTag(i);
            ctv.setOnClickListener(designer);
        }
        //CDE音阶类型
        scaleGroup = (RadioGroup) findViewOrNull(R.id.esound_scale_layout);
        scaleGroup.setOnCheckedChangeListener(new ESoundScaleCheckListener(this));
        //速度
        speedSeekBar = (SeekBar) findViewOrNull(R.id.esound_sb_speed);
        speedValueView = (TextView) findViewOrNull(R.id.esound_sb_speed_value);
        // Speed runs from 0 to 400, and refreshSettingUi writes the preset's speed directly as the
        // progress.
        speedSeekBar.setMax(400);
        speedSeekBar.setOnSeekBarChangeListener(new ESoundSeekBarListener(this));
        //-+按钮绑定
        ESoundApplyClickListener applyListener = new ESoundApplyClickListener(this);
        UiUtils.bindStepButtons(speedSeekBar, findViewOrNull(R.id.esound_sb_speed_less), findViewOrNull(R.id.esound_sb_speed_more),
                applyListener);
        //重置按钮
        view.findViewById(R.id.btn_reset_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESoundSettingsInfo info = currentSetting;
                // Only presets with isAboveLimit true get their key, scale (1, small), speed and
                // filters reset, the filters being copied from Aquarius.noteMask. Other presets
                // are just re-posted and redrawn.
                if(info.isAboveLimit()) {
                    info.tone = 0;
                    info.scale = 1;
                    info.speed = 0;
                    System.arraycopy(Aquarius.noteMask, 0, info.filters, 0, Aquarius.noteMask.length);
                }
                markModified();
                refreshSettingUi();
            }
        });

        //初始化列表
        RecyclerView recyclerView = (RecyclerView) findViewOrNull(R.id.audio_effect_rv);
        // Aquarius.settings must exist before its durationMs is read as the controller's starting
        // preset; durationMs acts as the preset id, as indexOfId in onShown shows.
        if(Aquarius.settings == null) {
            Aquarius.initDefaultSoundSettings();
        }
        settingController = new AudioSettingController(this, recyclerView, Aquarius.settings.durationMs) {
            @Override
            public void refresh() {
                //标记为修改过
                customEdited = true;
            }

            @Override
            public AudioSettingInfo getDefaultItem() {
                customEdited = true;
                AudioSettingInfo info = ESoundSettingsInfo.createDefault();
                info.durationMs = System.currentTimeMillis();
                info.title = ResUtils.getString(R.string.audio_setting_new_name);
                info.type = R.drawable.reverb_custom;
                return info;
            }

            @Override
            public ArrayList<AudioSettingInfo> createItems() {
                // Builds the list as two built-in presets (ids 1 and 2) followed by the custom
                // presets.
                ArrayList<AudioSettingInfo> result = new ArrayList<>();
                AudioSettingInfo info = ESoundSettingsInfo.createDefault();
                info.durationMs = 1;
                info.title = ResUtils.getString(R.string.record_reverb_none);
                info.type = R.drawable.reverb_theatre;
                result.add(info);
                //默认预设
                info = ESoundSettingsInfo.createDefault();
                info.durationMs = 2;
                info.title = ResUtils.getString(R.string.esound_audio_setting_default);
                info.type = R.drawable.esound_preset_default;
                result.add(info);
                //自定义
                MMKV setting = Configure.getInstance().mmkv;
                String cacheStr = setting.getString("ESOUND_SETTING_CUSTOM_LIST", null);
                ArrayList<AudioSettingInfo> customList = new ArrayList<>();
                // With no saved list, three legacy keys are read: the plain key, then "__2" and
                // "__3". They get ids 10000000 to 10000002 and titles ending 1 to 3. A missing or
                // unparsable entry becomes a default, so this path always yields three custom
                // presets.
                if(TextUtils.isEmpty(cacheStr)) {
                    //取老数据
                    long time = 10_000_000;
                    for(int i = -1; i >= -3; i--) {
                        AudioSettingInfo settingsInfo = null;
                        String name = "ESOUND_SETTINGS_CUSTOM_CONFIG";
                        if(i != -1) {
                            name += "__" + Math.abs(i);
                        }
                        String strValue = setting.getString(name, null);
                        if(!TextUtils.isEmpty(strValue)) {
                            try {
                                settingsInfo = ESoundSettingsInfo.fromJson(new JSONObject(strValue));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if(settingsInfo == null) {
                            settingsInfo = ESoundSettingsInfo.createDefault();
                        }
                        settingsInfo.durationMs = time;
                        time += 1;
                        settingsInfo.type = R.drawable.reverb_custom;
                        settingsInfo.title = ResUtils.getString(R.string.record_reverb_custom) + Math.abs(i);
                        customList.add(settingsInfo);
                    }
                } else {
                    // customList is replaced only after the whole array parses, so a parse failure
                    // leaves it empty. Entries for which fromJson returns null are skipped.
                    try {
                        JSONArray array = new JSONArray(cacheStr);
                        ArrayList<AudioSettingInfo> tmpList = new ArrayList<>();
                        for(int i = 0, count = array.length(); i < count; i++) {
                            ESoundSettingsInfo info1 = ESoundSettingsInfo.fromJson(array.optJSONObject(i));
                            if(info1 != null) {
                                tmpList.add(info1);
                            }
                        }
                        customList = tmpList;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                result.addAll(customList);
                return result;
            }

            @Override
            public void onItemSelected(AudioSettingInfo preset) {
                currentSetting = (ESoundSettingsInfo) preset;
                // The selected object also becomes the shared Aquarius.settings, so later in-place
                // edits reach both.
                Aquarius.settings = currentSetting;
                markModified();
                if(currentSetting.isAboveLimit()) {
                    refreshSettingUi();
                    setSeniorVisible(true);
                } else {
                    setSeniorVisible(false);
                }
            }
        };
        // Same selection handling as onItemSelected but without markModified, so just opening the
        // page does not post a change.
        currentSetting = (ESoundSettingsInfo) settingController.getSelectedItem();
        Aquarius.settings = currentSetting;
        if(currentSetting.isAboveLimit()) {
            refreshSettingUi();
            setSeniorVisible(true);
        } else {
            setSeniorVisible(false);
        }
        LogUtils.logPrint("AudioSettingESoundFragment","onViewCreated");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //取消注册的时候，才要将自定义配置保存
        LogUtils.logPrint("AudioSettingESoundFragment","onDestroyView");
        if(customEdited) {
            // Only presets with isAboveLimit true are saved, and the key is overwritten each time.
            // Even an empty result is stored as "[]", which is non-empty text, so createItems will
            // no longer go back to the legacy keys.
            List<ESoundSettingsInfo> list = settingController.adapter.dataList;
            ArrayList<ESoundSettingsInfo> customList = new ArrayList<>();
            for(ESoundSettingsInfo info : list) {
                if(info.isAboveLimit()) {
                    customList.add(info);
                }
            }

            MMKV setting = Configure.getInstance().mmkv;
            JSONArray array = new JSONArray();
            for(int i = 0, count = customList.size(); i < count; i++) {
                JSONObject obj = customList.get(i).toJson();
                if(obj != null) {
                    array.put(obj);
                }
            }
            setting.putString("ESOUND_SETTING_CUSTOM_LIST", array.toString());
            setting.apply();
        }
    }

    @Override
    public void onShown() {
        if(settingController != null) {
            AudioSettingController.SettingAdapter adapter = settingController.adapter;
            AudioSettingInfo current = adapter.findSelectedItem();
            if(current != null) {
                int position = adapter.indexOfId(current.durationMs);
                if(position != -1) {
                    settingController.recyclerView.scrollToPosition(position);
                }
            }
        }
    }
}
