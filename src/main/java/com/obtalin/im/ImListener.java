/*
 * Callbacks for login, reconnect and disconnect state, and for incoming halo and chat messages.
 */
package com.obtalin.im;

public interface ImListener {
    void onLogined();

    void onLoginFailed(int result);

    void onReconnecting(int attempt);

    void onDisconnect(int result);

    void onHaloMessage(int type, int id, String json);

    void onChatMessage(int fromID, String fromNick, long sevTime, int msgType, String msg);
}
