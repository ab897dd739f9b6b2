/*
 * Fills the chorus summary label from a server reply that holds the song and partner counts.
 */
package com.obtalin.activity;

import com.obtalin.R;
import com.obtalin.model.datasource.BaseVolleySource;

import org.json.JSONObject;

public final class PublishedChorusCountListener implements BaseVolleySource.OnResultListener {
    public final PublishedChorusActivity activity;

    public PublishedChorusCountListener(PublishedChorusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        // A reply without a data object leaves the label as it was.
        if (null == data) {
            return;
        }
        // Missing counts read as 0. For example, songCount 5 and partnerCount 2 are formatted into
        // chorus_num_sing in that order.
        this.activity.chorusNumTv.setText(
            this.activity.getString(
                R.string.chorus_num_sing,
                data.optInt("songCount"),
                data.optInt("partnerCount")
            )
        );
    }
}
