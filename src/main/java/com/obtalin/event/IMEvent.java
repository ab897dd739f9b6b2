/*
 * Event carrying the ChatInfo whose messages changed, fixed when the event is built.
 */
package com.obtalin.event;

import com.obtalin.im.model.ChatInfo;

public interface IMEvent {

    class IMMessageChanged {
        public final ChatInfo chatInfo;

        public IMMessageChanged(ChatInfo chatInfo) {
            this.chatInfo = chatInfo;

        }
    }
}
