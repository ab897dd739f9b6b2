package com.obtalin.controller;

import com.obtalin.model.gson.GiftPeopleInfo;
import com.utils.ImageAndTextCell;

/**
 * Typed cell set whose items are GiftPeopleInfo; adds nothing to the base class.
 */
public final class GiftPeopleListSet extends ImageAndTextCell.SimpleCustomSet<GiftPeopleInfo> {
}
