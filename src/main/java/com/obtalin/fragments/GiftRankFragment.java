/*
 * Displays a gift ranking list whose loading is run by GiftRankPresenter, which receives this
 * fragment as its view. onCreate builds the presenter before any view exists. onViewCreated looks
 * up the list, loading and no-content views, then starts the presenter. The retry button restarts
 * it, and onDestroyView destroys it before the view goes away.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.controller.GiftRankContact;
import com.obtalin.controller.GiftRankPresenter;
import com.utils.RecyclerViewHelper;

public class GiftRankFragment extends BaseFragment implements GiftRankContact.View, View.OnClickListener {

    public RecyclerView recyclerView;
    public View loadingView;
    public View noContentView;
    public TextView tipsInfoText;
    public TextView retryButton;
    public GiftRankPresenter presenter;
    /**
     * Read from the "loadType" argument: 1 when the bundle lacks the key, and 0 when there is no
     * arguments bundle at all.
     */
    public int loadType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_rank, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = findViewInRoot(R.id.list);
        RecyclerViewHelper.setupVerticalList(recyclerView);

        loadingView = findViewInRoot(R.id.loading);

        noContentView = findViewInRoot(R.id.no_content);
        tipsInfoText = noContentView.findViewById(R.id.tips_info_tv);
        tipsInfoText.setText(getString(R.string.load_failed));

        retryButton = noContentView.findViewById(R.id.tips_action_tv);
        retryButton.setText(getString(R.string.retry));
        retryButton.setOnClickListener(this);

        // Starts only after every view field is assigned, which showNoContent relies on.
        presenter.start();
    }

    @Override
    public void onDestroyView() {
        // The presenter is destroyed before super tears the view down.
        presenter.destroy();
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            loadType = getArguments().getInt("loadType", 1);
        }
        presenter = new GiftRankPresenter(this, loadType);
    }

    /**
     * Empty content shows the black_list_empty text with retry INVISIBLE, keeping its space; a
     * failure shows load_failed with retry visible.
     */
    public final void showNoContent(boolean isContentEmpty) {
        loadingView.setVisibility(View.GONE);
        noContentView.setVisibility(View.VISIBLE);
        if (isContentEmpty) {
            tipsInfoText.setText(getString(R.string.black_list_empty));
        } else {
            tipsInfoText.setText(getString(R.string.load_failed));
        }
        retryButton.setVisibility(isContentEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        presenter.start();
    }
}
