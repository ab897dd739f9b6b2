/*
 * Ranked chorus entries for one song, requested through the inherited songDataMgr with the
 * song._getChorusMelody command and parsed into BankList.
 */
package com.obtalin.fragments;

import android.os.Bundle;

import com.http.volley.DataFilter;
import com.http.volley.parser.SimpleObjParseParser;
import com.obtalin.model.BankList;
import com.obtalin.model.SongInfo;

public class ChorusRankFragment extends AreaRankFragment {

    @Override
    public final void loadData() {
        Bundle arguments = getArguments();
        // Requires a "songInfo" parcelable in the arguments. The song id goes under "id", and the
        // first page (0) of 20 items is requested.
        final SongInfo songInfo = arguments.getParcelable("songInfo");
        SimpleObjParseParser parser = new SimpleObjParseParser(BankList.class);
        String[] params = new String[]{
                "cmd", "song._getChorusMelody",
                "id", String.valueOf(songInfo.id),
                "page", String.valueOf(0),
                "qty", String.valueOf(20)
        };
        songDataMgr.request(parser, "song._getChorusMelody", params);
    }

    @Override
    public final void createDataFilter() {
        // The filter names the same command that loadData sends, so this fragment receives that
        // response. releaseResources removes the registration.
        DataFilter filter = new DataFilter("song._getChorusMelody");
        songDataMgr.registerListener(this, filter);
    }

    @Override
    public final void releaseResources() {
        songDataMgr.unregisterListener(this);
    }
}
