/*
 * Callbacks passed to the native start call: named JSON events, presenter and KTV voice buffers,
 * kara messages, and the results of room requests.
 */
package com.obtalin.im;

public interface ImInvokeListener {

    void onInvoke(String type, String json);

    void onPresenterVoiceData(int uid, int clientId, byte[] buffer, int size);

    void onKtvVoice(int roomId, int audioSize, int offset, int clientId, byte[] buffer, int size);

    void onKaraMessage(int type, int uid, int clientId, String msg);

    void onRoomRequestResult(int cmdTag, int action, int result, String detail);
}
