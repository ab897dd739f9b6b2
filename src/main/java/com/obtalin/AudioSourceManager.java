/*
 * Holds the app-wide choice of microphone audio source and input device, and tells listeners
 * through the EventBus when either changes. The singleton is built on first use: it restores the
 * stored source and registers a device callback with the system AudioManager. A switch read from
 * preferences gates the getters and the events: when it is off the getters report the default
 * source and no device, and the setters still record values but post nothing. Only the source is
 * persisted; the selected device is kept in memory.
 */
package com.obtalin;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.obtalin.event.Headset;
import com.obtalin.media.AudioDevice;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AudioSourceManager {

    public static final int[] SAMPLE_RATES = new int[]{48000, 44100, 16000};

    public static AudioSourceManager instance;
    public static AudioSourceManager getInstance() {
        if (instance == null) {
            instance = new AudioSourceManager();
            instance.audioSource = Configure.getInstance().prefs.getInt("CONFIG_AUDIO_SOURCE", MediaRecorder.AudioSource.DEFAULT);
            AudioManager audioManager = (AudioManager) AppApplication.getAvalibleContext().getSystemService(Context.AUDIO_SERVICE);
            // The callback receives the instance so device changes can reach it; one callback is
            // registered per instance built.
            audioManager.registerAudioDeviceCallback(new AudioSourceDeviceCallback(instance), null);
        }
        return instance;
    }

    public int audioSource = MediaRecorder.AudioSource.DEFAULT;
    public AudioDeviceInfo selectedInputDevice;
    public final ArrayList callbacks = new ArrayList<>();
    /**
     * Read from preferences when the instance is built, defaulting to true.
     */
    public boolean switchEnabled = Configure.getInstance().prefs.getBoolean("AUDIO_SOURCE_ENABLED", true);

    public int getAudioInputSource() {
        if (!switchEnabled) {
            LogUtils.logPrint("AppAudioSourceManager", "getAudioInputSource return MediaRecorder.AudioSource.DEFAULT, cause isAudioSourceSwitchEnabled:false");
            return MediaRecorder.AudioSource.DEFAULT;
        }
        LogUtils.logPrint("AppAudioSourceManager", "getAudioInputSource:" + audioSource);
        return audioSource;
    }

    public AudioDeviceInfo getSelectedAudioInputDevice() {
        if (!switchEnabled) {
            LogUtils.logPrint("AppAudioSourceManager", "getSelectedAudioInputDevice return null, cause isAudioSourceSwitchEnabled:false");
            return null;
        }
        if (selectedInputDevice == null) {
            LogUtils.logPrint("AppAudioSourceManager", "getSelectedAudioInputDevice:null");
        } else {
            LogUtils.logPrint("AppAudioSourceManager", "getSelectedAudioInputDevice:" + selectedInputDevice.getProductName() + " " + AudioDevice.getTypeName(selectedInputDevice.getType()));
        }
        return selectedInputDevice;
    }


    /**
     * Does nothing when the value is unchanged. Otherwise the new value is kept even while the
     * switch is off, so it applies once the switch is on again, and it is written to
     * CONFIG_AUDIO_SOURCE.
     */
    public void setAudioInputSource(int audioSource) {
        if (this.audioSource != audioSource) {
            this.audioSource = audioSource;
            if (switchEnabled) {
                EventBus.getDefault().post(new Headset.AudioInputSourceChanged());
            }
            // MMKV serves as its own editor, so apply() on it stores the value.
            SharedPreferences.Editor editor = Configure.getInstance().prefs;
            editor.putInt("CONFIG_AUDIO_SOURCE", audioSource);
            editor.apply();
        }
    }

    public void setSelectedAudioInputDevice(AudioDeviceInfo device) {
        // The reference check skips the same object, and equals then skips a distinct object that
        // compares equal. Moving from a device to null passes both checks and posts an event whose
        // device is null.
        if (selectedInputDevice != device) {
            if (selectedInputDevice == null || !selectedInputDevice.equals(device)) {
                selectedInputDevice = device;
                if (switchEnabled) {
                    EventBus bus = EventBus.getDefault();
                    Headset.HeadsetChanged changed = new Headset.HeadsetChanged();
                    changed.device = device;
                    bus.post(changed);
                }
            }
        }
    }

}
