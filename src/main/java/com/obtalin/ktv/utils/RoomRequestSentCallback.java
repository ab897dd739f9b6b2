/*
 * Handles the send result of a room request command. A positive request id registers a Request2 on
 * the helper's main-thread handler with a 60 s expiry and schedules a timeout that answers -1 if
 * the entry is still pending. A non-positive id answers -2 through that handler without
 * registering anything. RoomResponseTask is the other consumer of the registered entry.
 */
package com.obtalin.ktv.utils;

import android.util.SparseArray;

import com.obtalin.im.IMProto;
import com.utils.LogUtils;

public final class RoomRequestSentCallback implements IMProto.IRoomRequestSent {
    public final KtvRoomRequestHelper helper;
    public final String command;
    public final IMProto.IRoomRequestResponse response;

    public RoomRequestSentCallback(KtvRoomRequestHelper helper, String command, IMProto.IRoomRequestResponse response) {
        this.helper = helper;
        this.command = command;
        this.response = response;
    }

    @Override
    public final void onResult(final int requestId) {
        IMProto.IRoomRequestResponse callback = this.response;
        String cmd = this.command;
        KtvRoomRequestHelper requestHelper = this.helper;
        if (requestId > 0) {
            KtvRoomRequestHelper.Request2 request = new KtvRoomRequestHelper.Request2();
            request.command = cmd;
            request.expireTime = System.currentTimeMillis() + 60000;
            request.response = callback;
            // Posted rather than done here, so the map update runs on the main thread in the same
            // queue as the timeout, which therefore runs after it.
            requestHelper.handler.post(() -> requestHelper.requests.put(requestId, request));
            // answer with -1 if no response arrived before the request expired
            requestHelper.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SparseArray<KtvRoomRequestHelper.Request2> requests = helper.requests;
                    int index = requests.indexOfKey(requestId);
                    // The entry is removed before answering, so a response task that comes later
                    // finds nothing, and one that came earlier has already left nothing here.
                    if (index >= 0) {
                        KtvRoomRequestHelper.Request2 pending = requests.valueAt(index);
                        requests.removeAt(index);
                        if (pending != null) {
                            IMProto.IRoomRequestResponse pendingResponse = pending.response;
                            if (pendingResponse != null) {
                                pendingResponse.onResponse(-1, null);
                            }
                        }
                    }
                }
            }, 60000);
        } else if (callback != null) {
            requestHelper.handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onResponse(-2, null);
                }
            });
        }
        LogUtils.logDebug("KtvRoomRequestHelper", "processRoomRequest cmd:%s, rqId:%d", cmd, requestId);
    }
}
