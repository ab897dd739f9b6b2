/*
 * Recommended chorus recordings for a song, loaded through songDataMgr and shown with
 * ChorusRecomAdapter. newInstance stores the song, an event flag and, only for events, the event
 * id under "issue". loadData requests the first page, and createDataFilter registers for the
 * responses this fragment handles.
 */
package com.obtalin.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.http.volley.DataFilter;
import com.http.volley.parser.SimpleObjParseParser;
import com.obtalin.adapter.BaseRankAdapter;
import com.obtalin.adapter.ChorusRecomAdapter;
import com.obtalin.model.BankList;
import com.obtalin.model.SongInfo;

public class ChorusRecomFragment extends BaseRankFragment {

    public static ChorusRecomFragment newInstance(SongInfo song, boolean fromEvent, int eventId) {
        ChorusRecomFragment fragment = new ChorusRecomFragment();
        Bundle args = new Bundle();
        args.putParcelable("songInfo", song);
        args.putBoolean("fromEvent", fromEvent);
        // When fromEvent is false no "issue" key is written, so anything reading it gets the
        // Bundle default.
        if (fromEvent) {
            args.putInt("issue", eventId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void loadData() {
        Bundle arguments = getArguments();
        final SongInfo songInfo = arguments.getParcelable("songInfo");
        SimpleObjParseParser parser = new SimpleObjParseParser(BankList.class);
        // The song id goes under "song" here, while ChorusRankFragment sends it under "id". Page 0
        // with 20 items is requested.
        String[] params = new String[]{
                "cmd", "melody._getChorusRank",
                "song", String.valueOf(songInfo.id),
                "page", String.valueOf(0),
                "qty", String.valueOf(20)
        };
        songDataMgr.request(parser, "melody._getChorusRank", params);
    }

    @Override
    public final void createDataFilter() {
        DataFilter filter = new DataFilter("melody._getChorusRank");
        // The filter also accepts melody._getEventRank responses, although loadData here sends
        // only melody._getChorusRank.
        filter.addCommand("melody._getEventRank");
        songDataMgr.registerListener(this, filter);
    }

    @Override
    public final void releaseResources() {
        songDataMgr.unregisterListener(this);
    }

    @Override
    public final int getFromType() {
        return 12;
    }

    @Override
    public final BaseRankAdapter createAdapter() {
        FragmentActivity activity = getActivity();
        ChorusRecomAdapter adapter = new ChorusRecomAdapter(activity);
        // The activity and its resources are set on adapter fields after construction, so
        // getActivity() must be non-null when this runs.
        adapter.activity = activity;
        adapter.resources = activity.getResources();
        return adapter;
    }
}
