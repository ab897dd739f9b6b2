/*
 * Lets the user turn the audio source switch on or off, pick an input source type and pick an
 * input device, passing each choice to AudioSourceManager. The switch state is stored in
 * preferences and broadcast on the EventBus, and the source and device spinners share one
 * selection listener that tells them apart by view id. The fragment registers for headset and
 * input-source events at the end of onViewCreated, after the spinners exist, and unregisters in
 * onDestroyView. Those events refresh the device list or the source selection.
 */
package com.obtalin.fragments;

import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kyleduo.switchbutton.SwitchButton;
import com.obtalin.AudioSourceManager;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.event.Headset;
import com.obtalin.media.AudioDevice;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AudioSettingSourceFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    public SwitchButton voiceSourceSwitch;
    public View voiceSourceLayout;
    public View voiceDeviceLayout;
    public ArrayAdapter<AudioDevice> deviceAdapter;
    public Spinner deviceSpinner, sourceSpinner;
    /**
     * Parallel to sourceTypeValues: position i in the source spinner maps to sourceTypeValues[i].
     */
    public String [] sourceTypeNames;
    public int [] sourceTypeValues;
    /**
     * Defaults to true, so the layouts are visible until the stored switch state is applied.
     */
    public boolean sourceEnabled = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_setting_source, container, false);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(Headset.HeadsetListChanged listChanged) {
        refreshDevices();
    }

    public void onEventMainThread(Headset.AudioInputSourceChanged sourceChanged) {
        selectCurrentSource();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        voiceSourceSwitch = (SwitchButton) findViewInRoot(R.id.voice_source_switch);
        voiceSourceLayout = findViewInRoot(R.id.ll_voice_source);
        voiceDeviceLayout = findViewInRoot(R.id.ll_voice_device);
        setSourceControlsVisible(sourceEnabled);

        // The third source type is offered only on Q and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sourceTypeNames = new String[] {
                ResUtils.getString(R.string.audio_source_type_default),
                ResUtils.getString(R.string.audio_source_type_mic),
                ResUtils.getString(R.string.audio_source_type_voice_performance)};
            sourceTypeValues = new int[] {0, 1, 10};
        } else {
            sourceTypeNames = new String[] {
                    ResUtils.getString(R.string.audio_source_type_default),
                    ResUtils.getString(R.string.audio_source_type_mic)};
            sourceTypeValues = new int[] {0, 1};
        }
        sourceSpinner = view.findViewById(R.id.spinner_audio_source);
        ArrayAdapter<String> sourceAdapter = new ArrayAdapter<>(sourceSpinner.getContext(),
                R.layout.item_single_choice_audio_current, R.id.text, sourceTypeNames);
        sourceAdapter.setDropDownViewResource(R.layout.item_single_choice_text);
        sourceSpinner.setAdapter(sourceAdapter);
        sourceSpinner.setDropDownWidth(Util.getScreenWidth());
        // The initial selection is set before the listener is attached.
        selectCurrentSource();
        sourceSpinner.setOnItemSelectedListener(this);

        deviceAdapter = new ArrayAdapter<>(view.getContext(),
                R.layout.item_single_choice_audio_current, R.id.text);
        deviceAdapter.setDropDownViewResource(R.layout.item_single_choice_text);
        deviceSpinner = view.findViewById(R.id.spinner_audio_device);
        deviceSpinner.setAdapter(deviceAdapter);
        deviceSpinner.setDropDownWidth(Util.getScreenWidth());
        deviceSpinner.setOnItemSelectedListener(this);

        // Runs after deviceSpinner is assigned, since refreshDevices sets the selection on it.
        refreshDevices();

        boolean switchOn = Configure.getInstance().preferences.getBoolean("AUDIO_SOURCE_ENABLED", true);
        voiceSourceSwitch.setChecked(switchOn);
        setSourceControlsVisible(switchOn);
        voiceSourceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.logPrint("AudioSettingSourceFragment", "voice_source_switch isChecked:" + isChecked);
                SharedPreferences.Editor editor = Configure.getInstance().preferences;
                editor.putBoolean("AUDIO_SOURCE_ENABLED", isChecked);
                editor.apply();
                AudioSourceManager manager = AudioSourceManager.getInstance();
                // The manager is updated and AudioSourceSwitchChanged is posted only when the
                // value differs, so repeating the same state posts nothing.
                if (manager.switchEnabled != isChecked) {
                    manager.switchEnabled = isChecked;
                    EventBus bus = EventBus.getDefault();
                    Headset.AudioSourceSwitchChanged switchChanged = new Headset.AudioSourceSwitchChanged();
                    switchChanged.switched = isChecked;
                    bus.post(switchChanged);
                }
                setSourceControlsVisible(isChecked);
            }
        });

        // Because registration comes last, the event handlers, which touch both spinners and the
        // device adapter, run only after those are built.
        EventBus.getDefault().register(this);
    }

    public void setSourceControlsVisible(boolean visible) {
        sourceEnabled = visible;
        // The null checks allow calls before the layouts have been looked up.
        if (voiceSourceLayout != null) {
            voiceSourceLayout.setVisibility(sourceEnabled? View.VISIBLE : View.GONE);
        }
        if (voiceDeviceLayout != null) {
            voiceDeviceLayout.setVisibility(sourceEnabled? View.VISIBLE : View.GONE);
        }
    }

    public void refreshDevices() {
        deviceAdapter.clear();
        // Position 0 is always a default entry with id 0, followed by the devices built from the
        // manager's callbacks.
        deviceAdapter.add(new AudioDevice(0, ResUtils.getString(R.string.audio_source_device_default), 0));
        ArrayList<AudioDevice> devices = AudioDevice.fromList(AudioSourceManager.getInstance().callbacks);
        if (devices.size() > 0) {
            deviceAdapter.addAll(devices);
        }
        AudioDeviceInfo target = AudioSourceManager.getInstance().getSelectedAudioInputDevice();
        // The probe carries only an id, and getPosition matches it with equals, so the result
        // depends on AudioDevice's equality; when no device is selected the probe id is 0, the
        // same id as the default entry.
        AudioDevice targetDevice = new AudioDevice(target == null? 0 : target.getId(),"", 0);
        int index = deviceAdapter.getPosition(targetDevice);
        deviceSpinner.setSelection(index);
    }

    public void selectCurrentSource() {
        // Returns early if onViewCreated has not yet built the arrays. If the manager's source is
        // not in sourceTypeValues, the spinner keeps its current position.
        if (sourceTypeNames == null) {
            return;
        }
        int current = AudioSourceManager.getInstance().getAudioInputSource();
        for (int i=0; i<sourceTypeNames.length; i++) {
            if (sourceTypeValues[i] == current) {
                sourceSpinner.setSelection(i);
                break;
            }
        }
    }

    public void onEventMainThread(Headset.HeadsetChanged changed){
        refreshDevices();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both spinners; the parent's id tells which choice to forward.
        int pid = parent.getId();

        if (pid == R.id.spinner_audio_device) {
            AudioDevice dev = deviceAdapter.getItem(position);
            LogUtils.logPrint("AudioSettingSourceFragment", "SELECT AUDIO DEVICE:" + dev);
            AudioSourceManager.getInstance().setSelectedAudioInputDevice(dev.deviceInfo);
        }

        if (pid == R.id.spinner_audio_source) {
            // The position is translated through sourceTypeValues; for example, position 2 on Q
            // and later sends 10.
            AudioSourceManager.getInstance().setAudioInputSource(sourceTypeValues[position]);
            LogUtils.logPrint("AudioSettingSourceFragment", "SELECT AUDIO SOURCE:" + sourceTypeValues[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
