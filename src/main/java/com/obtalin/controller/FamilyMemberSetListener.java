package com.obtalin.controller;

import com.obtalin.family.model.FamilyMemberInfo;
import com.utils.ImageCell;

/**
 * Declares no members of its own.
 */
public final class FamilyMemberSetListener implements ImageCell.OnCustomSet<FamilyMemberInfo> {
}
