/*
 * Supplies ImageCell with a family member's image URL, which ImageUtil builds from the member's
 * uid alone.
 */
package com.obtalin.controller;

import com.obtalin.family.model.FamilyMemberInfo;
import com.obtalin.util.ImageUtil;
import com.utils.ImageCell;

/**
 * Shows each family member by avatar.
 */
public final class FamilyMemberSetListener implements ImageCell.OnCustomSet<FamilyMemberInfo> {
    @Override
    public String getImageUrl(FamilyMemberInfo bean) {
        return ImageUtil.getUserImageUrl(bean.uid);
    }
}
