/*
 * Inflates the friend rank layout, keeps its list and empty-layout views in public fields, and
 * adds a rank header row to the list before returning the root view.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.obtalin.R;
import com.obtalin.adapter.SingerRankAdapter;

public class FriRankFragment extends BaseFragment {
    public ListView listView;
    public View emptyLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fri_rank, container, false);
        new SingerRankAdapter(getActivity());
        listView = view.findViewById(R.id.fri_rank_listview);
        emptyLayout = view.findViewById(R.id.fri_rank_empty_layout);
        // Inflated with a null parent, so the header root's XML layout parameters are dropped and
        // the ListView supplies its own.
        View headerView = inflater.inflate(R.layout.rank_listview_header, null);
        listView.addHeaderView(headerView);
        return view;
    }
}
