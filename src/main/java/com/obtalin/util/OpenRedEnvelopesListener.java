/*
 * Callback interface with an error hook taking an int, a boolean query, and a hook receiving a
 * RedEnvelopesInfo.
 */
package com.obtalin.util;

import com.obtalin.model.gson.RedEnvelopesInfo;

public interface OpenRedEnvelopesListener {
    void onOpenError(int rid);
    boolean shouldOpen(boolean open);
    void onOpened(RedEnvelopesInfo resultInfo);
}
