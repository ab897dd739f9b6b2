/*
 * Bridges the app to the native "improto" library. init builds a Handler on a caller-supplied
 * HandlerThread, and every posting method runs its native call as a task on that one thread, so
 * those calls execute in order. protoStart starts the native side, then a self-rescheduling
 * message calls pulse every 100 ms until PLUS_FLAG is cleared by a later protoStart or by a
 * "logout" command.
 */
package com.obtalin.im;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import com.getkeepsafe.relinker.ReLinker;
import com.obtalin.AppApplication;
import com.obtalin.util.DynamicCachePool;
import com.utils.LogUtils;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class IMProto {

    private static final String TAG = "IMProto";

    /**
     * Keeps the pulse loop going: each pulse re-queues itself only while this is true.
     */
    private static boolean PLUS_FLAG = false;
    /**
     * One-shot switch for test(): it must be true for test to run, and test clears it, so a second
     * call does nothing.
     */
    public static boolean testEnable = false;

    private static final int EVENT_PLUS = 101;

    public interface IRoomRequestResponse {
        void onResponse(int type, JSONObject arg);
    }
    public interface RoomCmd {
    }

    public interface IRoomRequestSent {
        void onResult(int requestId);
    }

    /**
     * Set by init. Every posting method dereferences it, so init must run first.
     */
    private static Handler HANDLER;
    private static ImInvokeListener mListener;
    private static native void start(ImInvokeListener listener);

    private static native void stop();

    private static native void process(String command, String data);

    private static native void pulse();

    private static native String version();

    public static native String sign(String data);

    private static native int sendRoomRequest(String cmd, String arg, int tag);

    private static native void sendKtvVoiceByBuffer(int roomId, int playTime, String sid, ByteBuffer pcm, int size);

    private static native void sendKtvVoice(int roomId, int playTime, String sid, byte[] pcm, int size);

    static {
        // Loads the native library the first time the class is initialised, so the native methods
        // are bound before any of them is called.
        Context context = AppApplication.getAvalibleContext();
        ReLinker.loadLibrary(context, "improto");
    }

    public static void init(HandlerThread handlerThread) {
        HANDLER = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Calls the native pulse, then re-posts itself 100 ms later while PLUS_FLAG holds;
                // any other message code is reported as unhandled.
                if (msg.what == EVENT_PLUS) {
                    pulse();
                    if (PLUS_FLAG) {
                        HANDLER.sendEmptyMessageDelayed(EVENT_PLUS, 100);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public static void processCommand(final String cmd, final String data) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                process(cmd, data);
                // The flag is cleared only after the native side has processed the logout. A pulse
                // that is already queued still runs once but does not reschedule itself.
                if ("logout".equals(cmd)) {
                    PLUS_FLAG = false;
                }
            }
        });
    }

    public static void protoStart(final ImInvokeListener listener) {
        // Stops pulses from an earlier start from rescheduling themselves; the new loop begins
        // only after start returns on the handler thread.
        PLUS_FLAG = false;
        HANDLER.removeMessages(EVENT_PLUS);
        mListener = listener;
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                start(listener);
                PLUS_FLAG = true;
                HANDLER.sendEmptyMessage(EVENT_PLUS);
            }
        });
    }

    public static void sendKtvVoiceAsync(int roomId, int playTime, String sid, byte[] pcm, int size, DynamicCachePool<byte[]> cachePool) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The PCM array is released to the pool, together with its length, only after the
                // native send has returned, so the caller must not reuse it once this is called.
                sendKtvVoice(roomId, playTime, sid, pcm, size);
                if (cachePool != null) {
                    cachePool.release(pcm.length, pcm);
                }
            }
        });
    }

    public static void sendRoomRequestAsync(final String cmd, final String arg, final int tag, final IRoomRequestSent callback) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The id returned by the native call reaches the callback on the handler thread,
                // not on the caller's thread.
                int result = sendRoomRequest(cmd, arg, tag);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

        /**
         * Counters used only by test(): each posted event increments index before building its
         * payload and adds 10 to uids afterwards.
         */
        static int index = 1;
        static int uids = 3903331;

    /**
     * Posts 300 synthetic "kara::onUpdateQueueAdd" events straight to the listener stored by
     * protoStart, without going through the native code; protoStart must therefore have run first.
     * For example, the first event carries number 2 and uids 3903331, the second carries number 3
     * and uids 3903341, and each nick ends with that event's index.
     */
    public static void test() {
        if (!testEnable) {
            return;
        }
        testEnable = false;
        LogUtils.logPrint(TAG, "test start");
        for (int i = 0; i < 300; i++) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    ++index;
                    String innerJson = "{\"time\":215,\"number\":" + index +",\"uids\":\"" + uids + "\",\"data\":{\"id\":\"485772\",\"isChorus\":0,\"name\":\"單人券\",\"lyric\":\"http:\\/\\/melody.example\\/app\\/melody\\/lyric\\/4c1a1688c646437fee858f69c67e1ae6220513202146.lrc\",\"nick\":\"皮卡丘";

                    String json = innerJson + index + "\"}}";

                    mListener.onInvoke("kara::onUpdateQueueAdd", json);
                    uids += 10;
                }
            });
        }
    }
}
