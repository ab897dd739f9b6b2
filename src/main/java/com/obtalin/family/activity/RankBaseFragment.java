/*
 * Fragment for a rank list screen driven by a RankBaseContact.Presenter that is supplied from
 * outside through attachPresenter or setPresenter. The presenter has to be set before
 * onActivityCreated, where it is started; if it is still null then, start is skipped. onCreateView
 * inflates the layout and binds the @ViewInject fields. onViewCreated then lays the list out as a
 * 7-column grid whose first three items share one row.
 */
package com.obtalin.family.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.R;

import com.obtalin.fragments.BaseFragment;
import com.obtalin.family.presenter.RankBaseContact;
import com.utils.ViewInject;
import com.utils.PresenterView;
import com.utils.RecyclerUtils;
import com.utils.ViewInjector;

public class RankBaseFragment extends BaseFragment implements PresenterView, View.OnClickListener {

    @ViewInject(id = R.id.loading)
    private View loading;
    @ViewInject(id = R.id.no_content)
    private View noContent;
    @ViewInject(id = R.id.list)
    private RecyclerView list;

    /**
     * Stays null until attached, because nothing in this class creates one.
     */
    private RankBaseContact.Presenter presenter;



    public void setPresenter(RankBaseContact.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void attachPresenter(Object presenter) {
        // The cast throws ClassCastException if anything other than a RankBaseContact.Presenter is attached.
        setPresenter((RankBaseContact.Presenter) presenter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null) {
            presenter.start();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_rank, container, false);
        // Binds the annotated loading, noContent and list fields from the inflated view, so list
        // is ready when onViewCreated runs.
        ViewInjector.inject(this, view, this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast below only works if initGrid installed a GridLayoutManager. Positions 0, 1 and
        // 2 take 2, 3 and 2 columns, which sum to 7 and fill the first row. Every later item takes
        // all 7 columns and sits alone on its row.
        RecyclerUtils.initGrid(list, 7, 0);

        ((GridLayoutManager) RecyclerUtils.getLayoutManager(list)).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0 || position == 2) {
                    return 2;
                } else if (position == 1) {
                    return 3;
                }
                return 7;
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
