/*
 * Shows the current user's short videos in the MyWorksFragment list. requestPage does nothing
 * without a token; otherwise it asks dataMgr for one page of 15 WorkInfo items from
 * song._userShortVideo, filtered by getFilterKey and read from the response's shortVideoList
 * field.
 */
package com.obtalin.videoclips.fragment;

import com.http.volley.DataFilter;
import com.http.volley.parser.SimpleListParser;
import com.obtalin.AppData;
import com.obtalin.fragments.MyWorksFragment;
import com.obtalin.model.WorkInfo;

public class MyVideoClipsFragment extends MyWorksFragment {
    @Override
    public final void requestPage(int page) {
        if (AppData.instance.tokenInfo == null) {
            return;
        }
        dataMgr.request(
                new SimpleListParser(WorkInfo.class, "shortVideoList"),
                "song._userShortVideo",
                new String[]{
                        "cmd", "song._userShortVideo",
                        "string", getFilterKey(),
                        "uid", String.valueOf(getUserId()),
                        "qty", String.valueOf(15),
                        "page", String.valueOf(page)
                }
        );
    }

    @Override
    public final void requestFirstPage() {
        //删除后更新列表
        DataFilter filter = new DataFilter("song._userShortVideo");
        // The filter makes this fragment hear responses to both the page query and
        // song.delSongList.
        filter.add("song.delSongList");
        dataMgr.registerListener(this, filter);
    }

    @Override
    public final boolean isDefaultPosition() {
        // Position 1 is the default one, the same value that makes setPosition turn on select
        // mode.
        return this.position2 == 1;
    }

    @Override
    public final int getWorkType() {
        return 1;
    }

    @Override
    public final void setPosition(final int position) {
        // The value is stored before the check, so isDefaultPosition reflects it even when select
        // mode is not toggled.
        this.position2 = position;
        if (this.position2 == 1) {
            toggleSelectMode();
        }
    }
}
