/*
 * Holds one contribution-rank row as public fields with no behaviour of their own.
 */
package com.obtalin.family.model;

/**
 * One row of a family's contribution rank (family._contributeList).
 */
public class FamilyContributeInfo {
    public int uid;
    public String nickname;
    public int level;
    public int popularityLevel;
    public int wealthLevel;
    public int contribute;
    public int position;
}
