package com.obtalin.model;

/**
 * Plain holder for one experience reward row with its level range.
 */
public class HappyExperienceItem {
    public int id;
    public int minLevel; //最低编号
    public int maxLevel; //最高编号
    public int experience; //奖励的经验
    public String title; //标题
    public String description; //描述
    public String imageUrl; //图片URL
}
