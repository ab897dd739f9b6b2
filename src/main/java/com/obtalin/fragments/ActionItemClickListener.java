/*
 * Handles a tap on a row of a share-action dialog. The Action at the tapped position in the
 * dialog's actionAdapter is passed to onActionSelected when it is not null. The dialog is
 * dismissed in every case, even when no action is found.
 */
package com.obtalin.fragments;

import android.view.View;

import com.obtalin.adapter.BaseRecyclerAdapter;

public final class ActionItemClickListener extends BaseRecyclerAdapter.SimpleRecyclerItemClickListener
{
    public final BaseShareActionDialogFragment fragment;

    public ActionItemClickListener(BaseShareActionDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position)
    {
        BaseShareActionDialogFragment frag = fragment;
        BaseShareActionDialogFragment.Action action = (BaseShareActionDialogFragment.Action) frag.actionAdapter.getItem(position);
        if (action != null) {
            frag.onActionSelected(action);
        }
        frag.dismissAllowingStateLoss();
    }
}
