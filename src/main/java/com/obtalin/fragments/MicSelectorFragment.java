/*
 * Lets the user choose a recording source type and an input device through two spinners, stores
 * each choice in the AudioSourceManager singleton, and runs a microphone test on a separate thread
 * that a button toggles. onCreate fills the index-aligned name and value arrays that initLazyView
 * then uses to build the source spinner, so onCreate must run first. EventBus headset events
 * rebuild the device list or reselect the stored source, and they raise the headsetChanged and
 * audioInputSourceChanged flags, which startRecording clears whenever it opens a recorder. The
 * test thread is handed the fragment itself, so it shares these public fields with the UI thread.
 */
package com.obtalin.fragments;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obtalin.AudioSourceManager;
import com.obtalin.R;
import com.obtalin.audio.AudioRecordCompat;
import com.obtalin.event.Headset;
import com.obtalin.media.AudioDevice;
import com.obtalin.util.ResUtils;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import com.obtalin.listeners.MicTestTask;

public class MicSelectorFragment extends BaseLazyFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private static final String TAG = "MicSelectorFragment";

    public Spinner sourceSpinner;

    public Spinner deviceSpinner;
    public ArrayAdapter<AudioDevice> deviceAdapter;

    public String[] sourceTypeNames;
    public int[] sourceTypeValues;

    public AudioRecordCompat audioRecord;
    public AudioTrack audioTrack;
    public AudioManager audioManager;
    public boolean headsetChanged = false;
    public boolean audioInputSourceChanged = false;
    public boolean bluetoothScoStarted = false;
    public int currentAudioSource = MediaRecorder.AudioSource.DEFAULT;

    public boolean testRunning = false;
    public TextView testButton;

    /**
     * Opens a 44100 Hz mono 16-bit PCM recorder on the fragment with the given source and buffer
     * size, routes it to the device selected in AudioSourceManager, and starts Bluetooth SCO when
     * that device is a SCO headset. It returns true on success. If the recorder rejects its
     * arguments or the operation, it reports to Crashlytics, logs, shows a toast and returns
     * false.
     */
    public static boolean startRecording(MicSelectorFragment fragment, int audioSource, int bufferSize) {
        try {
            fragment.audioRecord = new AudioRecordCompat(audioSource, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            AudioDeviceInfo info = AudioSourceManager.getInstance().getSelectedAudioInputDevice();
            fragment.audioRecord.setPreferredDevice(info);
            if (info != null && info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                fragment.audioManager.startBluetoothSco();
                fragment.bluetoothScoStarted = true;
            }
            // Clearing both flags here means any later headset or source event marks this recorder
            // as out of date.
            fragment.headsetChanged = false;
            fragment.audioInputSourceChanged = false;
            return true;
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            fragment.bluetoothScoStarted = false;
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().sendUnsentReports();
            LogUtils.logError(TAG, e);
            TipHelper.showStringRes(R.string.audio_source_mic_create_error, Toast.LENGTH_LONG);
        }
        return false;
    }

    @Override
    public void onLazyStop() {
        // This only flips the flag and resets the label. The thread already started is not joined
        // here.
        testRunning = false;
        testButton.setText(R.string.audio_source_test_start);
    }

    @Override
    public void initLazyView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        audioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
        // This is the array onCreate built, so it must exist before the view is initialised.
        String[] sourceTypeNames = this.sourceTypeNames;
        sourceSpinner = view.findViewById(R.id.spinner_audio_source);
        ArrayAdapter<String> sourceAdapter = new ArrayAdapter<>(sourceSpinner.getContext(), R.layout.item_single_choice_audio_current,
                R.id.text, sourceTypeNames);
        sourceAdapter.setDropDownViewResource(R.layout.item_single_choice_text);
        sourceSpinner.setAdapter(sourceAdapter);
        sourceSpinner.setDropDownWidth(Util.getScreenWidth());
        // The stored source is selected before this fragment is attached as the listener.
        restoreAudioSource();
        sourceSpinner.setOnItemSelectedListener(this);

        deviceAdapter = new ArrayAdapter<>(view.getContext(), R.layout.item_single_choice_audio_current, R.id.text);
        deviceAdapter.setDropDownViewResource(R.layout.item_single_choice_text);
        deviceSpinner = view.findViewById(R.id.spinner_audio_device);
        deviceSpinner.setAdapter(deviceAdapter);
        deviceSpinner.setDropDownWidth(Util.getScreenWidth());
        deviceSpinner.setOnItemSelectedListener(this);
        refreshDeviceList();

        testButton = view.findViewById(R.id.btn_test);
        testButton.setOnClickListener(this);
        TextView tipsButton = view.findViewById(R.id.tips_test);

        // Paired with the unregister in onLazyViewDestroyed, so events reach this fragment only
        // while its view exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Rebuilds the input device list (default entry first) and selects the current device.
     */
    public final void refreshDeviceList() {
        deviceAdapter.clear();
        // The default entry uses id 0 and always sits at position 0.
        deviceAdapter.add(new AudioDevice(0, ResUtils.getString(R.string.audio_source_device_default), 0));
        ArrayList<AudioDevice> list = AudioDevice.fromList(AudioSourceManager.getInstance().callbacks);
        if (!list.isEmpty()) {
            deviceAdapter.addAll(list);
        }
        AudioDeviceInfo info = AudioSourceManager.getInstance().getSelectedAudioInputDevice();
        // This probe carries only the selected device's id, or 0 when nothing is selected, so the
        // lookup depends on how AudioDevice defines equality. With no selection, the probe id 0 is
        // the same id the default entry uses.
        AudioDevice device = new AudioDevice(info == null ? 0 : info.getId(), "", 0);
        // ArrayAdapter returns -1 when no entry equals the probe.
        int position = deviceAdapter.getPosition(device);
        deviceSpinner.setSelection(position);
    }

    public final void restoreAudioSource() {
        int audioSource = AudioSourceManager.getInstance().getAudioInputSource();
        // The loop runs over the names but indexes the values, which is correct only because
        // onCreate builds both arrays with equal length. If no value matches, the spinner keeps
        // its current selection.
        for (int i = 0; i < sourceTypeNames.length; i++) {
            if (sourceTypeValues[i] == audioSource) {
                sourceSpinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_test) {
            // Each press either stops the test or starts a new max-priority thread running
            // MicTestTask.
            if (testRunning) {
                testRunning = false;
                testButton.setText(R.string.audio_source_test_start);
            } else if (!testRunning) {
                testRunning = true;
                testButton.setText(R.string.audio_source_test_stop);
                Thread t = new Thread(new MicTestTask(this));
                t.setPriority(Thread.MAX_PRIORITY);
                t.start();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // VOICE_PERFORMANCE only exists from API 29 (Q), so it is offered only on those devices.
        // Position i in the spinner maps to sourceTypeValues[i].
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sourceTypeNames = new String[]{
                    ResUtils.getString(R.string.audio_source_type_default),
                    ResUtils.getString(R.string.audio_source_type_mic),
                    ResUtils.getString(R.string.audio_source_type_voice_performance),
            };
            sourceTypeValues = new int[]{
                    MediaRecorder.AudioSource.DEFAULT,
                    MediaRecorder.AudioSource.MIC,
                    MediaRecorder.AudioSource.VOICE_PERFORMANCE,
            };
        } else {
            sourceTypeNames = new String[]{
                    ResUtils.getString(R.string.audio_source_type_default),
                    ResUtils.getString(R.string.audio_source_type_mic),
            };
            sourceTypeValues = new int[]{
                    MediaRecorder.AudioSource.DEFAULT,
                    MediaRecorder.AudioSource.MIC,
            };
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mic_selector, container, false);
    }

    @Override
    public void onLazyViewDestroyed() {
        // Undoes the registration made in initLazyView.
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus calls onEventMainThread handlers on the main thread, so the adapter can be touched
     * safely here.
     */
    public void onEventMainThread(Headset.HeadsetListChanged event) {
        refreshDeviceList();
    }

    public void onEventMainThread(Headset.HeadsetChanged event) {
        refreshDeviceList();
        // The flag is set after the list is rebuilt, and it stays true until startRecording runs
        // again.
        headsetChanged = true;
    }

    public void onEventMainThread(Headset.AudioInputSourceChanged event) {
        // Marks the open recorder as using an outdated source, then moves the spinner to the
        // source the manager now holds.
        audioInputSourceChanged = true;
        restoreAudioSource();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_audio_source:
                // The spinner position is mapped through the aligned array; for example, position
                // 2 on Q gives VOICE_PERFORMANCE, and the value is persisted through the manager.
                currentAudioSource = sourceTypeValues[position];
                AudioSourceManager.getInstance().setAudioInputSource(currentAudioSource);
                LogUtils.logPrint(TAG, "SELECT AUDIO SOURCE:" + currentAudioSource);
                break;
            case R.id.spinner_audio_device:
                AudioDevice device = deviceAdapter.getItem(position);
                LogUtils.logPrint(TAG, "SELECT AUDIO DEVICE:" + device);
                // Position 0 is the default entry built in refreshDeviceList, so selecting it
                // passes that entry's deviceInfo to the manager.
                AudioSourceManager.getInstance().setSelectedAudioInputDevice(device.deviceInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
