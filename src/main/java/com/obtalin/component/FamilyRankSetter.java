/*
 * Declares a FamilyRankItemCell.OnCustomSet for FamilyInfo with an empty body; KRoomHeaderView
 * installs it as the rank cell's header callback.
 */
package com.obtalin.component;

import com.obtalin.family.model.FamilyInfo;
import com.obtalin.family.utils.FamilyRankItemCell;

public final class FamilyRankSetter implements FamilyRankItemCell.OnCustomSet<FamilyInfo> {
}
