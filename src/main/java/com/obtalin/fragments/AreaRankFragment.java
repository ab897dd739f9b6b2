/*
 * Requests the first page of the event rank for one melody and shows it with a singer rank
 * adapter. The request tag and the filter registered in createDataFilter are the same string,
 * which is how responses reach this fragment. releaseResources removes that registration.
 */
package com.obtalin.fragments;

import com.http.volley.DataFilter;
import com.http.volley.parser.SimpleObjParseParser;
import com.obtalin.adapter.BaseRankAdapter;
import com.obtalin.adapter.SingerRankAdapter;
import com.obtalin.model.BankList;
import com.obtalin.model.SongInfo;

/**
 * Rank of the works sung on the melody in "songInfo" (the first 20 of page 0).
 */
public class AreaRankFragment extends BaseRankFragment {

    @Override
    public void loadData() {
        SongInfo songInfo = getArguments().getParcelable("songInfo");
        // The songInfo argument must be present; its id is sent as the melody, with page 0 and 20
        // entries fixed.
        songDataMgr.request(new SimpleObjParseParser(BankList.class), "melody._getEventRank",
                "cmd", "melody._getEventRank",
                "melody", String.valueOf(songInfo.id),
                "page", String.valueOf(0),
                "qty", String.valueOf(20));
    }

    @Override
    public void createDataFilter() {
        songDataMgr.registerListener(this, new DataFilter("melody._getEventRank"));
    }

    @Override
    public void releaseResources() {
        songDataMgr.unregisterListener(this);
    }

    @Override
    public BaseRankAdapter createAdapter() {
        return new SingerRankAdapter(getActivity());
    }

    @Override
    public int getFromType() {
        return 11;
    }
}
