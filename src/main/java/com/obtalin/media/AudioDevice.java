/*
 * Wraps Android audio devices for display in a spinner: fromList turns each AudioDeviceInfo into
 * an AudioDevice whose label joins the product name with a readable type from getTypeName, and it
 * keeps the original info on the entry. Equality and hash use only the id, and toString returns
 * the label, so an adapter shows the name while a lookup matches by id.
 */
package com.obtalin.media;

import android.media.AudioDeviceInfo;

import java.util.ArrayList;

/**
 * An input device as a spinner entry: shown by its name, found again by its id.
 */
public class AudioDevice {
    public final int id;
    public final String name;
    /**
     * The system object this entry came from; fromList sets it, and the constructor leaves it
     * null.
     */
    public AudioDeviceInfo deviceInfo;

    public AudioDevice(int id, String name, int type) {
        this.id = id;
        this.name = name;
    }

    public static ArrayList<AudioDevice> fromList(ArrayList<AudioDeviceInfo> infos) {
        ArrayList<AudioDevice> list = new ArrayList<>();
        for (AudioDeviceInfo info : infos) {
            // The label is "product (type)", so a built-in microphone whose product name is "Mic"
            // becomes "Mic (Built-in mic)".
            AudioDevice device = new AudioDevice(info.getId(), info.getProductName() + " (" + getTypeName(info.getType()) + ")", info.getType());
            device.deviceInfo = info;
            list.add(device);
        }
        return list;
    }

    /**
     * Type codes not listed fall to the default branch, so a code of 99 reads "Unknown(99)"; the
     * result is a display string only.
     */
    public static String getTypeName(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                return "Built-in mic";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return "Wired headset";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return "Wired headphones";
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
                return "Line analog";
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
                return "Line digital";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return "Bluetooth SCO";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return "Bluetooth A2DP";
            case AudioDeviceInfo.TYPE_USB_DEVICE:
                return "USB device";
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
                return "USB accessory";
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return "USB headset";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return "Built-in speaker";
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return "Built-in earpiece";
            case AudioDeviceInfo.TYPE_TELEPHONY:
                return "Telephony";
            default:
                return "Unknown(" + type + ")";
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two entries with the same id are equal even when their names or deviceInfo differ, so a
        // freshly built list still finds the previous selection.
        return o instanceof AudioDevice && ((AudioDevice) o).id == id;
    }

    @Override
    public int hashCode() {
        // Matches equals: only the id takes part.
        return id;
    }

    @Override
    public String toString() {
        // Adapters call toString for the row text, so this is what the user sees.
        return name;
    }
}
