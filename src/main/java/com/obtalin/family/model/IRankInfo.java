package com.obtalin.family.model;

/**
 * Common view of a ranking row, letting wealth and popularity entries share one display path.
 */
public interface IRankInfo {
    //ID
    int getId();
    //用户名
    String getName();
    //等级名
    String getContent();
    //总数
    int getTotal();
    //等级
    int getLevel();
    //头像
    String getAvatar();
}
