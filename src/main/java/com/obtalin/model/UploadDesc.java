/*
 * Serializable holder for an upload's cover, title, description and place, three share toggles,
 * and the invitePeople integer list.
 */
package com.obtalin.model;

import com.utils.IKeepClazz;

import java.io.Serializable;
import java.util.List;

/**
 * 禁止混淆
 */
public class UploadDesc implements Serializable, IKeepClazz{
    public String cover;
    public String title;
    public String desc;
    public String place;

    public boolean shareToRc;
    public boolean shareToFamily;
    public boolean shareToFb;

    public List<Integer> invitePeople;
}
