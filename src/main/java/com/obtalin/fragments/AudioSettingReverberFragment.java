/*
 * Shows reverb presets and custom reverb settings in a list run by an AudioSettingController. For
 * custom entries it shows seven seek bars that edit the selected setting's options array in place.
 * The editing paths (seek bar drag, step buttons, reset and list selection) mark settingChanged
 * and post currentSetting on the EventBus, and a selection also updates
 * Reverber.setCurrentSetting. createItems builds the list from four fixed presets plus custom
 * entries read from preferences: either a JSON array or, when none is stored, three per-slot
 * Base64 entries. When the view is destroyed after a change, the current setting and the custom
 * entries are written back as JSON.
 */
package com.obtalin.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.base64.Base64;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.audio.AudioSettingController;
import com.obtalin.audio.Reverber;
import com.obtalin.event.ShowEvent;
import com.obtalin.model.AudioSettingInfo;
import com.obtalin.model.ReverberSettingInfo;
import com.obtalin.util.ResUtils;
import com.obtalin.util.UiUtils;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioSettingReverberFragment extends BaseFragment {
    /**
     * Built in onViewCreated; onDestroyView saves its adapter's dataList, and onShown scrolls its
     * recyclerView.
     */
    public AudioSettingController settingController;
    /**
     * The selected item; the seek bars read and write its options array directly, so it must be
     * set before updateSeekBars or applySeekBars run.
     */
    public ReverberSettingInfo currentSetting;
    /**
     * Set by edits, selections, new items and refresh; onDestroyView writes preferences only when
     * it is true.
     */
    public boolean settingChanged = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_setting_reverber, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.logPrint("AudioSettingReverberFragment", "onDestroyView");
        if (settingChanged) {
            SharedPreferences.Editor currentEditor = Configure.getInstance().preferences;
            currentEditor.putString("RECORD_REVER_CURRENT", currentSetting.toJson().toString());
            currentEditor.apply();
            // Only entries for which isAboveLimit() is true are collected; the resulting JSON
            // array replaces RECORD_REVER_CUSTOM, which createItems prefers over the per-slot keys
            // on the next load.
            List<ReverberSettingInfo> settings = settingController.adapter.dataList;
            List<ReverberSettingInfo> customSettings = new ArrayList<>();
            for (ReverberSettingInfo setting : settings) {
                if (setting.isAboveLimit()) {
                    customSettings.add(setting);
                }
            }
            SharedPreferences.Editor customEditor = Configure.getInstance().preferences;
            JSONArray array = new JSONArray();
            int size = customSettings.size();
            for (int i = 0; i < size; i++) {
                JSONObject object = customSettings.get(i).toJson();
                // Entries whose toJson returns null are dropped rather than stored as null
                // elements.
                if (object != null) {
                    array.put(object);
                }
            }
            customEditor.putString("RECORD_REVER_CUSTOM", array.toString());
            customEditor.apply();
        }
    }

    @Override
    public void onShown() {
        // The guard covers calls made before onViewCreated has built the controller.
        if (settingController != null) {
            AudioSettingController.SettingAdapter adapter = settingController.adapter;
            AudioSettingInfo selected = adapter.findSelectedItem();
            if (selected != null) {
                // Items are located by durationMs, which serves as the id here; -1 means the item
                // is not in the list, so nothing scrolls.
                int position = adapter.indexOfId(selected.durationMs);
                if (position != -1) {
                    settingController.recyclerView.scrollToPosition(position);
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClickById(R.id.btn_reset_custom1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an entry for which isAboveLimit() is true is reset; for any other entry the
                // click still marks a change, posts the setting and refreshes the bars.
                if (currentSetting.isAboveLimit()) {
                    // Copying into the existing array keeps this entry from sharing
                    // Custom1PresetOption_DEFAULT, which later seek bar edits would otherwise
                    // alter.
                    System.arraycopy(Reverber.Custom1PresetOption_DEFAULT, 0, currentSetting.options, 0, currentSetting.options.length);
                }

                settingChanged = true;
                EventBus.getDefault().post(currentSetting);
                updateSeekBars();
            }
        });

        ((SeekBar)findViewInRoot(R.id.SB_OPTION_WIDTH)).setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar)findViewInRoot(R.id.SB_OPTION_DRY)).setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar)findViewInRoot(R.id.SB_OPTION_WET)).setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar)findViewInRoot(R.id.SB_OPTION_PREDELAY)).setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar)findViewInRoot(R.id.SB_OPTION_RT60)).setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar)findViewInRoot(R.id.SB_OPTION_DIFFUSION1)).setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar)findViewInRoot(R.id.SB_OPTION_DAMP)).setOnSeekBarChangeListener(seekBarListener);

        // Reads all seven bars back into currentSetting.options through applySeekBars, then marks
        // the change and posts the setting.
        View.OnClickListener changeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySeekBars();
                settingChanged = true;
                EventBus.getDefault().post(currentSetting);
            }
        };

        UiUtils.bindStepButtons((SeekBar) findViewOrNull(R.id.SB_OPTION_WIDTH),
                findViewOrNull(R.id.SB_OPTION_WIDTH_less),
                findViewOrNull(R.id.SB_OPTION_WIDTH_more), changeListener);
        UiUtils.bindStepButtons((SeekBar) findViewOrNull(R.id.SB_OPTION_DRY),
                findViewOrNull(R.id.SB_OPTION_DRY_less),
                findViewOrNull(R.id.SB_OPTION_DRY_more), changeListener);
        UiUtils.bindStepButtons((SeekBar) findViewOrNull(R.id.SB_OPTION_WET),
                findViewOrNull(R.id.SB_OPTION_WET_less),
                findViewOrNull(R.id.SB_OPTION_WET_more), changeListener);
        UiUtils.bindStepButtons((SeekBar) findViewOrNull(R.id.SB_OPTION_PREDELAY),
                findViewOrNull(R.id.SB_OPTION_PREDELAY_less),
                findViewOrNull(R.id.SB_OPTION_PREDELAY_more), changeListener);
        UiUtils.bindStepButtons((SeekBar) findViewOrNull(R.id.SB_OPTION_RT60),
                findViewOrNull(R.id.SB_OPTION_RT60_less),
                findViewOrNull(R.id.SB_OPTION_RT60_more), changeListener);
        UiUtils.bindStepButtons((SeekBar) findViewOrNull(R.id.SB_OPTION_DIFFUSION1),
                findViewOrNull(R.id.SB_OPTION_DIFFUSION1_less),
                findViewOrNull(R.id.SB_OPTION_DIFFUSION1_more), changeListener);
        UiUtils.bindStepButtons((SeekBar) findViewOrNull(R.id.SB_OPTION_DAMP),
                findViewOrNull(R.id.SB_OPTION_DAMP_less),
                findViewOrNull(R.id.SB_OPTION_DAMP_more), changeListener);

        settingController = new AudioSettingController(this,
                (RecyclerView) findViewOrNull(R.id.audio_effect_rv),
                Reverber.getCurrentSettingInfo().durationMs) {
            @Override
            public ArrayList<ReverberSettingInfo> createItems() {
                ArrayList<ReverberSettingInfo> settingInfos = new ArrayList<>();
                ReverberSettingInfo info1 = new ReverberSettingInfo();
                // durationMs serves as the item id: presets use 1 to 4, saved-slot customs start
                // at 10000000, and new items take the current time in milliseconds, which keeps
                // these ranges apart.
                info1.durationMs = 1L;
                info1.title = ResUtils.getString(R.string.record_reverb_none);
                info1.type = R.drawable.reverb_theatre;
                // Presets hold Reverber's preset arrays directly, while the custom entries below
                // get their own copies.
                info1.options = Reverber.PRESET_OPTIONS_ORIGIN;
                settingInfos.add(info1);

                ReverberSettingInfo info2 = new ReverberSettingInfo();
                info2.durationMs = 2L;
                info2.title = ResUtils.getString(R.string.record_reverb_limpid);
                info2.type = R.drawable.reverb_concert;
                info2.options = Reverber.PRESET_OPTIONS_CONCERT;
                settingInfos.add(info2);

                ReverberSettingInfo info3 = new ReverberSettingInfo();
                info3.durationMs = 3L;
                info3.title = ResUtils.getString(R.string.record_reverb_studio);
                info3.type = R.drawable.reverb_rec;
                info3.options = Reverber.PRESET_OPTIONS_STUDIO;
                settingInfos.add(info3);

                ReverberSettingInfo info4 = new ReverberSettingInfo();
                info4.durationMs = 4L;
                info4.title = ResUtils.getString(R.string.record_reverb_ktv);
                info4.type = R.drawable.reverb_ktv;
                info4.options = Reverber.PRESET_OPTIONS_KARAOKE;
                settingInfos.add(info4);

                String saved = Configure.getInstance().preferences.getString("RECORD_REVER_CUSTOM", null);
                ArrayList<ReverberSettingInfo> customSettings = new ArrayList<>();
                if (TextUtils.isEmpty(saved)) {
                    // No JSON list saved: build three custom slots, each from its own Base64 entry when valid
                    long id = 10000000L;
                    int index = 0;
                    while (index < 3) {
                        ReverberSettingInfo custom = new ReverberSettingInfo();
                        custom.durationMs = id;
                        custom.type = R.drawable.reverb_custom;
                        String name = ResUtils.getString(R.string.record_reverb_custom);
                        // index is incremented before use, so slots are titled and keyed 1 to 3
                        // (for example RECORD_REVER_CUSTOM1), while ids run from 10000000 to
                        // 10000002.
                        index++;
                        custom.title = name + index;
                        String slot = Base64.decode(Configure.getInstance().preferences.getString("RECORD_REVER_CUSTOM" + index, ""));
                        if (!TextUtils.isEmpty(slot)) {
                            float[] options = Util.parseFloatArray(slot);
                            // A decoded slot is used only when it parses to exactly as many values
                            // as the default; otherwise the slot falls back to a copy of the
                            // defaults.
                            if (options != null && options.length == Reverber.Custom1PresetOption_DEFAULT.length) {
                                custom.options = options;
                            }
                        }
                        if (custom.options == null) {
                            custom.options = new float[Reverber.Custom1PresetOption_DEFAULT.length];
                            System.arraycopy(Reverber.Custom1PresetOption_DEFAULT, 0, custom.options, 0, custom.options.length);
                        }
                        customSettings.add(custom);
                        id++;
                    }
                } else {
                    try {
                        // If parsing throws, customSettings keeps its empty list, so only the four
                        // presets are shown; entries that fromJson rejects are skipped one by one.
                        JSONArray array = new JSONArray(saved);
                        ArrayList<ReverberSettingInfo> parsed = new ArrayList<>();
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            ReverberSettingInfo custom = ReverberSettingInfo.fromJson(array.optJSONObject(i));
                            if (custom != null) {
                                parsed.add(custom);
                            }
                        }
                        customSettings = parsed;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                settingInfos.addAll(customSettings);
                return settingInfos;
            }

            @Override
            public ReverberSettingInfo getDefaultItem() {
                // Marks a change so that onDestroyView writes the list out.
                settingChanged = true;
                ReverberSettingInfo setting = new ReverberSettingInfo();
                // The current time gives a fresh id, far above the fixed ranges used in
                // createItems.
                setting.durationMs = System.currentTimeMillis();

                setting.title = ResUtils.getString(R.string.audio_setting_new_name);
                setting.type = R.drawable.reverb_custom;
                setting.options = new float[Reverber.Custom1PresetOption_DEFAULT.length];
                System.arraycopy(Reverber.Custom1PresetOption_DEFAULT, 0, setting.options, 0, setting.options.length);
                return setting;
            }

            @Override
            public void onItemSelected(AudioSettingInfo info) {
                // Items come from createItems and getDefaultItem, so they are ReverberSettingInfo.
                ReverberSettingInfo setting = (ReverberSettingInfo) info;
                currentSetting = setting;
                Reverber.setCurrentSetting(currentSetting);

                settingChanged = true;
                EventBus.getDefault().post(currentSetting);

                // The seek bars are shown and filled only for entries where isAboveLimit() is
                // true; for others they are hidden and left untouched.
                if (currentSetting.isAboveLimit()) {
                    setSeniorOptionsVisible(true);
                    updateSeekBars();
                } else {
                    setSeniorOptionsVisible(false);
                }
            }

            @Override
            public void refresh()
            {
                settingChanged = true;
            }
        };
        // This needs the controller built first. The initial selection goes to Reverber and the
        // panel without posting an event or marking a change, so opening the screen alone saves
        // nothing.
        currentSetting = (ReverberSettingInfo) settingController.getSelectedItem();
        Reverber.setCurrentSetting(currentSetting);
        if (currentSetting.isAboveLimit()) {
            updateSeekBars();
            setSeniorOptionsVisible(true);
        } else {
            setSeniorOptionsVisible(false);
        }
        LogUtils.logPrint("AudioSettingReverberFragment", "onViewCreated");
    }

    public void setSeniorOptionsVisible(boolean visible) {
        View layout = findViewInRoot(R.id.ll_reverber_senior);
        int vc = visible? View.VISIBLE : View.GONE;
        // Returns early when the visibility already matches, so the ShowEvent is posted only on an
        // actual change.
        if (layout.getVisibility() == vc) {
            return;
        }

        layout.setVisibility(vc);
        EventBus.getDefault().post(new ShowEvent(2122, null));
    }

    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Skips programmatic changes, such as setProgress in updateSeekBars, so loading a
            // setting does not write back truncated values, post events or mark a change.
            if (!fromUser) {
                return;
            }

            // All bars are read back, not just the one that moved.
            applySeekBars();

            settingChanged = true;
            EventBus.getDefault().post(currentSetting);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Maps options to progress as the inverse of applySeekBars: width uses ×100+100 (so -1.0 gives
     * 0), dry and wet add 60, predelay adds 200, RT60 and diffusion use ×100, and damp is
     * truncated to int and given +10. Fractions are truncated; for example, width 0.257 gives
     * progress 125, which applySeekBars reads back as 0.25.
     */
    public void updateSeekBars()
    {
        float option = currentSetting.options[1];
        setOptionText(R.id.OPTION_WIDTH, String.valueOf(option));
        ((SeekBar)findViewInRoot(R.id.SB_OPTION_WIDTH)).setProgress((int)(option*100) + 100);

        option = currentSetting.options[2];
        setOptionText(R.id.OPTION_DRY, String.valueOf(option));
        ((SeekBar)findViewInRoot(R.id.SB_OPTION_DRY)).setProgress((int)option + 60);

        option = currentSetting.options[3];
        setOptionText(R.id.OPTION_WET, String.valueOf(option));
        ((SeekBar)findViewInRoot(R.id.SB_OPTION_WET)).setProgress((int)option + 60);

        option = currentSetting.options[4];
        setOptionText(R.id.OPTION_PREDELAY, String.valueOf(option));
        ((SeekBar)findViewInRoot(R.id.SB_OPTION_PREDELAY)).setProgress((int)option + 200);

        option = currentSetting.options[5];
        setOptionText(R.id.OPTION_RT60, String.valueOf(option));
        ((SeekBar)findViewInRoot(R.id.SB_OPTION_RT60)).setProgress((int) (option * 100));

        option = currentSetting.options[8];
        setOptionText(R.id.OPTION_DIFFUSION1, String.valueOf(option));
        ((SeekBar)findViewInRoot(R.id.SB_OPTION_DIFFUSION1)).setProgress((int) (option * 100));

        // Damp is shown and stored as a whole number; for example, 3.7 becomes 3 and progress 13.
        option = (int)currentSetting.options[11];
        setOptionText(R.id.OPTION_DAMP, String.valueOf((int)option));
        ((SeekBar)findViewInRoot(R.id.SB_OPTION_DAMP)).setProgress((int) option + 10);
    }

    public void applySeekBars()
    {
        // Only indices 1, 2, 3, 4, 5, 8 and 11 are written; the other options keep their values.
        // Width example: progress 150 gives (150-100)/100 = 0.5.
        float width = (((SeekBar) findViewInRoot(R.id.SB_OPTION_WIDTH)).getProgress()-100)/100f;
        setOptionText(R.id.OPTION_WIDTH, String.valueOf(width));
        currentSetting.options[1] = width;

        // Dry, wet and predelay are whole-number offsets; for example, dry progress 54 gives -6.
        int option = ((SeekBar) findViewInRoot(R.id.SB_OPTION_DRY)).getProgress()-60;
        setOptionText(R.id.OPTION_DRY, String.valueOf(option));
        currentSetting.options[2] = option;

        option = ((SeekBar) findViewInRoot(R.id.SB_OPTION_WET)).getProgress()-60;
        setOptionText(R.id.OPTION_WET, String.valueOf(option));
        currentSetting.options[3] = option;

        option = ((SeekBar) findViewInRoot(R.id.SB_OPTION_PREDELAY)).getProgress()-200;
        setOptionText(R.id.OPTION_PREDELAY, String.valueOf(option));
        currentSetting.options[4] = option;

        // RT60 and diffusion are hundredths: progress 250 gives 2.5.
        option = ((SeekBar) findViewInRoot(R.id.SB_OPTION_RT60)).getProgress();
        setOptionText(R.id.OPTION_RT60, String.valueOf(option/100f));
        currentSetting.options[5] = option/100f;

        option = ((SeekBar) findViewInRoot(R.id.SB_OPTION_DIFFUSION1)).getProgress();
        setOptionText(R.id.OPTION_DIFFUSION1, String.valueOf(option/100f));
        currentSetting.options[8] = option/100f;

        // Damp takes away the same offset of 10 that updateSeekBars adds when it reads it back.
        option = ((SeekBar) findViewInRoot(R.id.SB_OPTION_DAMP)).getProgress()-10;
        setOptionText(R.id.OPTION_DAMP, String.valueOf(option));
        currentSetting.options[11] = option;
    }

    public void setOptionText(int id, String text) {
        // A missing label is skipped, unlike the seek bar lookups, which are cast and used
        // directly.
        TextView tv = (TextView) findViewInRoot(id);
        if (tv != null) {
            tv.setText(text);
        }
    }
}
