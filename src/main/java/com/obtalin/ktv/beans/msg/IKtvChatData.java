package com.obtalin.ktv.beans.msg;

import android.graphics.Paint;
import android.widget.TextView;

import app.alravex.utils.MessageSpanDecoder;

import com.bumptech.glide.RequestManager;
import com.obtalin.ktv.fragments.KtvLiveFragment;

/**
 * 聊天消息数据的渲染接口
 */

public interface IKtvChatData {

    /**
     * 给TextView设置消息内容
     *
     * @param view       要设置的的TextView
     * @param decoder    用于解析标签之类的
     * @param fragment   当前的KtvLiveFragment，用于可点击的内容
     * @param fmi        主要用于行高设置
     */
    void render(TextView view, MessageSpanDecoder decoder, KtvLiveFragment fragment, Paint.FontMetricsInt fmi);

    /**
     * 设置TextView背景，视觉上像是气泡一样
     *
     * @param view 要设置的的TextView
     * @param rm   用于图片加载的
     * @return 是否设置成功
     */
    default boolean setBackground(TextView view, RequestManager rm) {
        // Returning false means no bubble was applied, so callers keep whatever background the
        // view already has.
        return false;
    }

}
