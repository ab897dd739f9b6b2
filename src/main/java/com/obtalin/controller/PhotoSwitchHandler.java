/*
 * Handler callback that moves a PhotoSwitcher to its next photo when message 0x7b arrives while
 * autoplay is on.
 */
package com.obtalin.controller;

import android.os.Handler;
import android.os.Message;

public final class PhotoSwitchHandler implements Handler.Callback {
    public final PhotoSwitcher switcher;

    public PhotoSwitchHandler(PhotoSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message msg) {
        if (msg.what == 0x7b) {

            if (this.switcher.autoPlay) {
                this.switcher.showNextPhoto();
            }
            // The message counts as handled even when autoplay is off; every other code returns
            // false.
            return true;
        }
        return false;
    }
}
