/*
 * Delivers a room request's response to its registered callback. run takes the entry for requestId
 * out of the helper's map and, if the entry has not yet expired, passes requestStatus and params
 * to its callback; a late response is only logged. Because the entry is removed either way, the
 * timeout posted by RoomRequestSentCallback finds nothing afterwards.
 */
package com.obtalin.ktv.utils;

import android.util.SparseArray;

import com.obtalin.im.IMProto;
import com.utils.LogUtils;

import org.json.JSONObject;

public final class RoomResponseTask implements Runnable {
    public final KtvRoomRequestHelper helper;
    public final int requestId;
    public final int requestStatus;
    public final JSONObject params;

    public RoomResponseTask(KtvRoomRequestHelper helper, int requestId, int requestStatus, int status,
                            JSONObject params) {
        this.helper = helper;
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.params = params;
    }

    @Override
    public final void run() {
        SparseArray<KtvRoomRequestHelper.Request2> requests = this.helper.requests;
        int index = requests.indexOfKey(this.requestId);
        if (index >= 0) {
            KtvRoomRequestHelper.Request2 request = requests.valueAt(index);
            // Removed before the expiry check so an expired entry is cleared too.
            requests.removeAt(index);
            if (request != null) {
                IMProto.IRoomRequestResponse response = request.response;
                if (response != null) {
                    if (System.currentTimeMillis() < request.expireTime) {
                        response.onResponse(this.requestStatus, this.params);
                        return;
                    }
                    LogUtils.logDebug("KtvRoomRequestHelper", "processRoomRequest timeout abort, requestId:%d,cmd:%s",
                            this.requestId, request.command);
                }
            }
        }
    }
}
