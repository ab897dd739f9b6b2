/*
 * Loads the chorus melody list for one user through the song._getChorusMelodyList API call, scoped
 * to that singer id. It adds the current keyword from the activity's search header to the request
 * parameters under the name string.
 */
package com.obtalin.activity;

import com.obtalin.model.datasource.ChorusInfoSource;
import com.obtalin.url.URLParam;

public final class PublishedChorusSource extends ChorusInfoSource {

    public final PublishedChorusActivity activity;

    public PublishedChorusSource(PublishedChorusActivity activity, int userId, boolean prefetch) {
        super(com.obtalin.url.URLConst.api(), "song._getChorusMelodyList", prefetch);
        this.activity = activity;
        this.singerId = userId;
        this.scoped = true;
    }

    @Override
    public void addExtraParams(URLParam params) {
        String query = this.activity.searchHeader.getKeyword();
        params.putString("string", query);
    }
}
