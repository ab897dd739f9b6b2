package com.obtalin.family.model;

/**
 * 家族申请人信息
 */

public interface IFamilyApplyInfo {
    //用户id
    int getId();
    //用户名
    String getName();
    //创建id
    int getUid();
}
