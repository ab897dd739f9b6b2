/*
 * The short-audio list screen with title, list key and page request switched to a user's short
 * videos; userId and responseListener come from ShortAudioActivity.
 */
package com.obtalin.videoclips.activity;

import com.obtalin.activity.ShortAudioActivity;
import com.obtalin.videoclips.dao.ShortMediaDao;

/**
 * Grid list of a user's short videos; the short-audio screen with the video request, key and
 * title.
 */
public class VideoClipsActivity extends ShortAudioActivity {
    public static int pageType;

    @Override
    public String getPageTitle() {
        return "視頻片段";
    }

    @Override
    public String getListKey() {
        return "shortVideoList";
    }

    @Override
    public void requestPage(int page, int pageSize) {
        // Arguments run as key, value pairs: the command, the user id, the page number, and the
        // page size as qty.
        ShortMediaDao.getInstance().getShortAudioAuthor(responseListener,
                "cmd", "song._userShortVideo",
                "uid", String.valueOf(userId),
                "page", String.valueOf(page),
                "qty", String.valueOf(pageSize));
    }
}
