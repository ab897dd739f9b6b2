/*
 * Callback for a chat attachment download that holds the message and its target file. On success
 * it stores the file's path in the message's localPath and hands the message to the chat helper as
 * received; on failure it only logs.
 */
package com.obtalin.im;

import com.obtalin.im.model.ChatMessage;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.util.EasyDownloader;
import com.utils.LogUtils;

import java.io.File;

public final class ChatFileDownloadListener implements EasyDownloader.OnEasyDownloadListener {
    public final File file;
    public final ChatMessage message;

    public ChatFileDownloadListener(ChatMessage message, File file) {
        this.file = file;
        this.message = message;
    }

    @Override
    public void onError(int code, String url, Exception e) {
        // Errors that arrive without an exception object are dropped silently, with nothing
        // logged.
        if (e == null) {
            return;
        }
        LogUtils.logPrint("IMProtoControler", "下载失败" + code + "   " + e);
    }

    @Override
    public void onSuccess(String s) {
        File temp = file;
        LogUtils.logPrint("IMProtoControler", "下载成功" + temp.getPath());
        message.localPath = temp.getPath();
        ChatMsgHelper.getInstance().receiveMessage(message);
    }
}
