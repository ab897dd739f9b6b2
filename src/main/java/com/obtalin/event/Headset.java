/*
 * Headset and audio-input events; three classes have no fields, so their type alone signals the
 * change, while two carry a device or a switched flag.
 */
package com.obtalin.event;

import android.media.AudioDeviceInfo;

public interface Headset {

    class HeadsetListChanged {
    }

    class HeadsetChanged {
        public AudioDeviceInfo device;
    }

    class AudioSourceSwitchChanged {
        public boolean switched;
    }

    /**
     * 使用的录音设备更新提示
     */
    class AudioInputSourceChanged {
    }

    class HeadsetInfo {
    }
}
