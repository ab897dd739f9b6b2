/*
 * Plain data for one blacklist entry; blackListType is TYPE_CANCEL (1) until it is set, for
 * example to TYPE_BLACK_LIST (2).
 */
package com.obtalin.model.gson;

import com.utils.IKeepClazz;

/**
 * 黑名单信息
 */

public class BlackListInfo implements IKeepClazz {
    //取消黑名单
    public static final int TYPE_CANCEL = 1;
    //加入黑名单
    public static final int TYPE_BLACK_LIST = 2;

    public int uid;
    public String name;
    public int blackListType = TYPE_CANCEL;
    public String sign;
    public String time;
}
