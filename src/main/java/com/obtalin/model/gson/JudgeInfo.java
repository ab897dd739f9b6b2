/*
 * One evaluation record: evaluator uid, song id, sex, creation time and text. WOMAN (0) and MAN
 * (1) are the values defined for sex.
 */
package com.obtalin.model.gson;

import com.utils.IKeepClazz;

/**
 * 评价 数据
 */

public class JudgeInfo implements IKeepClazz {

//    0为女性，1为男性
    public static final int WOMAN = 0;
    public static final int MAN = 1;

    public int judgeUid;
    public long songId;
    public int sex;
    public String createTime;
    public String desc;
}
