/*
 * Contract for views that bind, return and reset a KtvGiftInfo.
 */
package com.obtalin.component;

import com.obtalin.ktv.beans.gson.KtvGiftInfo;

public interface ITipItemView {
    void setBindData(KtvGiftInfo data);

    void reset();

    KtvGiftInfo getBindData();
}
