/*
 * Binds GiftPeopleInfo items to an image-and-text cell, building the avatar URL from the giver's
 * uid and using the cost as the text.
 */
package com.obtalin.controller;

import com.obtalin.model.gson.GiftPeopleInfo;
import com.obtalin.util.ImageUtil;
import com.utils.ImageAndTextCell;

/**
 * Shows each gift giver by avatar, with the amount given.
 */
public final class GiftPeopleListSet extends ImageAndTextCell.SimpleCustomSet<GiftPeopleInfo> {
    @Override
    public String getImageUrl(GiftPeopleInfo bean) {
        return ImageUtil.getUserImageUrl(bean.uid);
    }

    @Override
    public CharSequence getText(GiftPeopleInfo bean) {
        // The cost is shown as a plain number with no formatting.
        return String.valueOf(bean.cost);
    }
}
