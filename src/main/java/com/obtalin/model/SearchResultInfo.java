package com.obtalin.model;

import java.util.ArrayList;

/**
 * Holder for search results: the keyword, the total count and the items.
 */
public class SearchResultInfo {
    public String keyword; // keyword(string) 搜索关键字
    public long total; // total(long) 记录总数
    public ArrayList items;
}
