/*
 * Keeps the AudioSourceManager's list of input devices in step with the system's device add and
 * remove callbacks. Every added source or sink and every removed device is logged, but only source
 * devices of tracked types change the shared list, which is the manager's own callbacks field. On
 * add, certain input types also become the manager's selected input; on remove, the selection is
 * cleared when its id matches the removed device. Each change to the list posts a
 * HeadsetListChanged event so listeners can read the list again.
 */
package com.obtalin;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.os.Build;

import com.obtalin.event.Headset;
import com.obtalin.media.AudioDevice;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public final class AudioSourceDeviceCallback extends AudioDeviceCallback {
    /**
     * Owner of the shared device list and the current selection; both callbacks read and write its
     * fields directly.
     */
    public final AudioSourceManager manager;

    public AudioSourceDeviceCallback(AudioSourceManager m) {
        manager = m;
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        // Alias of the manager's own list, so adds made here are visible to the manager at once
        // without any setter.
        ArrayList<AudioDeviceInfo> callbacks = manager.callbacks;

        // A null array is skipped entirely: nothing is logged or changed.
        if (addedDevices != null) {
            for (AudioDeviceInfo device : addedDevices) {
                // Checked in this order, a device that reports both source and sink takes only the
                // source branch; pure sinks are logged and never enter the list.
                if (device.isSource()) {
                    String type = AudioDevice.getTypeName(device.getType());
                    int id = device.getId();
                    String str = "onAudioDevicesAdded [Source] id:" + id + ",type:" + device.getType() + ",typeName:" + type + ",productName:" + device.getProductName();
                    StringBuilder sb = new StringBuilder(str);
                    sb.append("sampleRate:").append(Util.joinInts(device.getSampleRates(), "none"));
                    // getAddress exists only from API 28, so older releases log the device without
                    // it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        sb.append(",address:").append(device.getAddress());
                    }
                    LogUtils.logPrint("AppAudioSourceManager", sb.toString());

                    int deviceType = device.getType();
                    // Types 16, 18, 25 and 28 are never tracked as inputs
                    if (deviceType != 16 && deviceType != 18 && deviceType != 25 && deviceType != 28
                            && !callbacks.contains(device)) {
                        // The contains test in the condition above keeps a device reported twice
                        // from appearing twice in the list.
                        callbacks.add(device);

                        int currentDeviceType = device.getType();
                        // Headset, line, Bluetooth and USB inputs become the selected input
                        switch (currentDeviceType) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 11:
                            case 12:
                            case 22:
                            case 26:
                                // The newest matching device wins: a later add of another listed
                                // type replaces this selection.
                                manager.setSelectedAudioInputDevice(device);
                                break;
                            default:
                                break;
                        }

                        // Posted only when the list actually changed, not for filtered or
                        // already-listed devices.
                        EventBus.getDefault().post(new Headset.HeadsetListChanged());
                    }
                } else if (device.isSink()) {
                    String sinkTypeName = AudioDevice.getTypeName(device.getType());
                    LogUtils.logPrint("AppAudioSourceManager", "onAudioDevicesAdded [Sink] id:" + device.getId() + ",type:" + device.getType() + ",typeName:" + sinkTypeName + ",productName:" + device.getProductName());
                }
            }
        }
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        // A null array is ignored; otherwise every removed device is logged, sinks included,
        // before the source check.
        if (removedDevices != null) {
            for (AudioDeviceInfo audioDeviceInfo : removedDevices) {
                StringBuilder deviceInfo = new StringBuilder();
                deviceInfo.append("onAudioDevicesRemoved id:").append(audioDeviceInfo.getId())
                        .append(",type:").append(audioDeviceInfo.getType())
                        .append(",typeName:").append(AudioDevice.getTypeName(audioDeviceInfo.getType()))
                        .append(",productName:").append(audioDeviceInfo.getProductName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    deviceInfo.append(",address:").append(audioDeviceInfo.getAddress());
                }
                LogUtils.logPrint("AppAudioSourceManager", deviceInfo.toString());

                if (audioDeviceInfo.isSource()) {
                    int deviceType = audioDeviceInfo.getType();
                    // Same type filter as on add, so devices that were never tracked are neither
                    // removed nor announced.
                    if (deviceType != 16 && deviceType != 18 && deviceType != 25 && deviceType != 28) {
                        AudioSourceManager audioSourceManager = this.manager;
                        // Removing a device that is not in the list leaves it unchanged, yet the
                        // event below is still posted.
                        audioSourceManager.callbacks.remove(audioDeviceInfo);
                        AudioDeviceInfo selectedDevice = audioSourceManager.selectedInputDevice;
                        // Matched by id, so the selection is cleared even when the stored object
                        // is a different instance for the same device.
                        if (selectedDevice != null && selectedDevice.getId() == audioDeviceInfo.getId()) {
                            // Only clears the selection; nothing here picks a replacement from the
                            // remaining list.
                            audioSourceManager.setSelectedAudioInputDevice(null);
                        }

                        EventBus.getDefault().post(new Headset.HeadsetListChanged());
                    }
                }
            }
        }
    }
}
