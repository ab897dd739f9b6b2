/*
 * Runs the chat protocol session from a single instance. It starts an IMProto thread, listens on
 * EventBus for the app login result, and logs in with the gateway, uid, token and nick. Outgoing
 * commands are JSON strings passed to IMProto.processCommand. Incoming callbacks update logined
 * and reloginCount, forward kara:: traffic to KtvProtoController and voice to KtvDataManager, and
 * post listener calls to the main looper. Posted calls that run while listener is null are
 * dropped.
 */
package com.obtalin.im;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.event.EventData;
import com.obtalin.event.KtvEvent;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.utils.KtvRoomRequestHelper;
import com.obtalin.ktv.utils.RoomResponseTask;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat connection: logs in over IMProto once the app login succeeds (event 2002 with data 1),
 * sends chat commands, and hands the protocol events, which arrive on the IMProto thread, to the
 * listener on the main thread.
 */
public class IMProtoControler implements ImInvokeListener {
    private static final String TAG = "IMProtoControler";
    private static IMProtoControler instance;

    /**
     * Callbacks from the protocol side reach the main thread through this handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ImListener listener;
    /**
     * Volatile because onInvoke writes it on the protocol thread while other threads read it.
     */
    public volatile boolean logined;
    /**
     * Only gates the QueueStatusChanged post in onInvoke.
     */
    public boolean prepareToJoinQueue;
    /**
     * Counts attempts since the last success: relogin increments it, and both a successful login
     * and event 2002 reset it to 0.
     */
    public int reloginCount;

    /**
     * Parameters of a kara:: command, kept in append order as a JSON array.
     */
    public static class CmdBuilder {
        public final String cmd;
        public final JSONArray params = new JSONArray();

        public CmdBuilder(String cmd) {
            this.cmd = cmd;
        }

        public CmdBuilder appendInt(int value) {
            params.put(value);
            return this;
        }

        public CmdBuilder appendString(String value) {
            params.put(value);
            return this;
        }
    }

    public static IMProtoControler getInstance() {
        if (instance == null) {
            synchronized (IMProtoControler.class) {
                if (instance == null) {
                    instance = new IMProtoControler();
                }
            }
        }
        return instance;
    }

    public IMProtoControler() {
        HandlerThread thread = new HandlerThread("IMProto");
        thread.start();
        IMProto.init(thread);
        KtvProtoController.getInstance();
        // This registration lets onEventMainThread receive the login event; it happens once, when
        // the instance is created.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(EventData event) {
        // The check is false for null or non-Integer data, so only an Integer 1 starts the login.
        if (event.type == 2002 && Integer.valueOf(1).equals(event.data)) {
            // Resetting first makes the following attempt number 1.
            reloginCount = 0;
            relogin();
        }
    }

    public boolean isLogined() {
        return logined;
    }

    /**
     * Starts the protocol over and logs in with the current account at the chosen gateway.
     */
    public void relogin() {
        logined = false;
        // Copied to a final local so the posted lambda reports this attempt even if another
        // relogin runs before it executes.
        final int attempt = ++reloginCount;
        post(() -> listener.onReconnecting(attempt));
        try {
            JSONObject login = new JSONObject();
            // Any exception while building the login, such as a null gateway or token info, is
            // only logged and no login command is sent, although onReconnecting has already been
            // posted.
            login.put("ip", Configure.getInstance().getCurrentGateway().ip);
            login.put("uid", AppData.instance.tokenInfo.uid);
            login.put("token", AppData.instance.tokenInfo.token);
            UserInfo me = UserInfoManager.getInstance().getMyInfo();
            login.put("nick", me != null ? me.nickname : "");
            // The session is started with this object as the callback target before the login
            // command is issued.
            IMProto.protoStart(this);
            IMProto.processCommand("login", login.toString());
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "relogin error");
        }
    }

    public void logout() {
        logined = false;
        IMProto.processCommand("logout", "");
    }

    public void setDebug(boolean debug) {
        IMProto.testEnable = debug;
    }

    public void setPrepareToJoinQueue(boolean prepare) {
        prepareToJoinQueue = prepare;
    }

    public void setNick(String nick) {
        sendImCommand("im::setNick", "nick", nick);
    }

    public void setDeviceToken(String token) {
        sendImCommand("im::setDeviceToken", "token", token);
    }

    /**
     * The time doubles as the message key: the send result names it again.
     */
    public void sendMessage(int toUid, int type, String msg, long time) {
        try {
            JSONObject args = new JSONObject();
            args.put("toUid", toUid);
            args.put("type", type);
            args.put("msg", msg);
            args.put("time", time);
            IMProto.processCommand("im::sendMessage", args.toString());
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "sendMessage error");
        }
    }

    private void sendImCommand(String cmd, String key, String value) {
        try {
            // JSONObject.put returns the same object, so the one-key payload is built and
            // serialized in one expression; a failure is logged under the command name.
            IMProto.processCommand(cmd, new JSONObject().put(key, value).toString());
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, cmd + " error");
        }
    }

    private void post(Runnable r) {
        // The null check runs on the main thread when the task executes, so a listener cleared
        // after posting is not called.
        mainHandler.post(() -> {
            if (listener != null) {
                r.run();
            }
        });
    }

    @Override
    public void onInvoke(String type, String json) {
        LogUtils.logPrint(TAG, "onInvoke " + type + " " + json);
        JSONObject data;
        try {
            // An unparsable payload becomes an empty object, so the opt getters below fall back to
            // 0, "" or null. For example, a bad onLoginFailed payload reports code 0.
            data = new JSONObject(json);
        } catch (Exception e) {
            data = new JSONObject();
        }
        final JSONObject d = data;
        switch (type) {
            case "im::onLogined":
                // logined and reloginCount are set on the protocol thread before the listener is
                // told on the main thread.
                logined = true;
                reloginCount = 0;
                IMProto.test();
                post(() -> listener.onLogined());
                break;
            case "im::onLoginFailed":
                logined = false;
                post(() -> listener.onLoginFailed(d.optInt("code")));
                break;
            case "im::onDisconnect":
                logined = false;
                // Always reports -1; the payload is not read.
                post(() -> listener.onDisconnect(-1));
                break;
            case "im::onChatMessage":
                post(() -> listener.onChatMessage(d.optInt("fromUid"), d.optString("fromNick"),
                        d.optLong("time"), d.optInt("type"), d.optString("msg")));
                break;
            case "im::onSendResult":
                // The send result goes to ChatMsgHelper rather than the listener, matched by
                // message time, but post still skips it while no listener is set.
                post(() -> ChatMsgHelper.getInstance().onSendResult(d.optLong("time"), d.optInt("result")));
                break;
            case "im::onHaloMessage":
                // When "data" is missing, String.valueOf passes the text "null".
                post(() -> listener.onHaloMessage(d.optInt("type"), d.optInt("id"), String.valueOf(d.optJSONObject("data"))));
                break;
            default:
                // kara:: events are forwarded first. The queue check is separate, so a
                // kara::onUpdateQueue event is also announced with the current inRoom state while
                // prepareToJoinQueue is set.
                if (type.startsWith("kara::")) {
                    KtvProtoController.onInvoke(type, d);
                }
                if (prepareToJoinQueue && type.startsWith("kara::onUpdateQueue")) {
                    EventBus.getDefault().post(new KtvEvent.QueueStatusChanged(KtvDataManager.instance.inRoom));
                }
                break;
        }
    }

    @Override
    public void onPresenterVoiceData(int uid, int clientId, byte[] buffer, int size) {
        // Presenter voice is stored with true and room KTV voice with false; roomId, offset and
        // clientId are not passed on.
        KtvDataManager.instance.addVoice(true, buffer, size);
    }

    @Override
    public void onKtvVoice(int roomId, int audioSize, int offset, int clientId, byte[] buffer, int size) {
        KtvDataManager.instance.addVoice(false, buffer, size);
    }

    @Override
    public void onKaraMessage(int type, int uid, int clientId, String msg) {
        KtvProtoController.onKaraMessage(type, uid, msg);
    }

    @Override
    public void onRoomRequestResult(int cmdTag, int action, int result, String detail) {
        KtvRoomRequestHelper helper = KtvProtoController.getInstance().requestHelper;
        try {
            // The task is posted to the helper's own handler, and RoomResponseTask takes result
            // before action. An unparsable detail throws here, so nothing is posted and the error
            // is only logged.
            helper.handler.post(new RoomResponseTask(helper, cmdTag, result, action, new JSONObject(detail)));
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "onRoomRequestResult error");
        }
    }
}
