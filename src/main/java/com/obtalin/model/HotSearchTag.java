package com.obtalin.model;

/**
 * Search tag; tagId is the parameter for fetching that tag's stream.
 */
public class HotSearchTag {
    public int tagId; // tagId(int) id（获取标签流时用到的参数）
    public String tagName; // tagName(string) 标签名称显示要
}
