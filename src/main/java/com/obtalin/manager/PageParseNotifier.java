/*
 * Runnable that delivers a parsed page list to an OnLoadDataListener under pageInfo.baseType plus
 * pageInfo.type, so base 4000 with type 5 gives 4005; pageInfo must be non-null whenever the
 * listener is set.
 */
package com.obtalin.manager;

import com.obtalin.model.PageParseInfo;

import java.util.ArrayList;

public final class PageParseNotifier implements Runnable {
    public final SongDataMgr.OnLoadDataListener listener;
    public final ArrayList list;
    public final PageParseInfo pageInfo;

    public PageParseNotifier(SongDataMgr.OnLoadDataListener listener, ArrayList list, PageParseInfo pageInfo) {
        this.listener = listener;
        this.list = list;
        this.pageInfo = pageInfo;
    }

    @Override
    public final void run() {
        if (this.listener != null) {
            this.listener.onDataLoaded(this.pageInfo.baseType + this.pageInfo.type, this.list);
        }
    }
}
