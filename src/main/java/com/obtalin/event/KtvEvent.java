/*
 * KTV room events: a focus event holding the room info fixed at construction, an empty marker
 * class, and a queue event telling whether the queue is active.
 */
package com.obtalin.event;

import com.obtalin.ktv.beans.KtvRoomInfo;

public interface KtvEvent {

    /** 房间成为用户焦点 */
    class KtvRoomFocus {

        public final KtvRoomInfo roomInfo;

        public KtvRoomFocus(KtvRoomInfo roomInfo) {

            this.roomInfo = roomInfo;
        }
    }

    /** 房间管理员修改了用户信息 */
    class ManagerUserInfoUpdated {

    }

    class QueueStatusChanged {
        public final boolean queueActive;

        public QueueStatusChanged(boolean queueActive) {

            this.queueActive = queueActive;
        }
    }
}
