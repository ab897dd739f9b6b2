package com.obtalin.im.model;

/**
 * Kind of content carried by an IM message.
 */
public enum ContentType {

    CONTENT_TYPE_UNKNOWN, // 未知类型
    CONTENT_TYPE_FONT_INFO, // 字体设置类型
    CONTENT_TYPE_TEXT, // 文字消息
    CONTENT_TYPE_FACE, // 系统表情
    CONTENT_TYPE_CUSTOM_FACE, // 自定义表情
    CONTENT_TYPE_URL, // 链接类型
    CONTENT_TYPE_OFF_PIC, // 离线图片
}
