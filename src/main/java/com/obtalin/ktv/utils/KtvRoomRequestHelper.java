/*
 * Shared state for room requests awaiting a response: pending entries keyed by request id, and a
 * main-thread Handler through which entries are registered and expired.
 */
package com.obtalin.ktv.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.obtalin.im.IMProto;

public class KtvRoomRequestHelper {

    public final SparseArray<Request2> requests = new SparseArray<>(30);
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static final class Request2 {
        public String command;
        public long expireTime;
        public IMProto.IRoomRequestResponse response;
    }

}
