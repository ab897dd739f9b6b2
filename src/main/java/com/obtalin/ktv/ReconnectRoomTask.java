/*
 * Runnable that rejoins the controller's current room by sending "kara::joinRoom" for its roomId.
 * It then writes the same roomId back, clears reconnectPending and logs the reconnect.
 */
package com.obtalin.ktv;

import com.utils.LogUtils;

/**
 * 重连房间任务
 */
public final class ReconnectRoomTask implements Runnable {
    public final KtvProtoController controller;

    public ReconnectRoomTask(KtvProtoController controller) {
        this.controller = controller;
    }

    /**
     * 重连房间
     */
    @Override
    public void run() {
        KtvProtoController controller = this.controller;
        int roomId = controller.roomId;
        KtvProtoController.sendRoomCommand(roomId, "kara::joinRoom");
        controller.roomId = roomId;
        controller.reconnectPending = false;
        LogUtils.logPrint("KtvProtoController", "ROOM_IS_INITING reconnect");
    }
}
