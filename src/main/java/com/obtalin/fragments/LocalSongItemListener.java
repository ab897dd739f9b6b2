/*
 * Handles taps and long presses on a LocalSongFragment's song list. A tap on an in-range row
 * expands that row through the adapter. A long press shows a one-entry delete dialog in the child
 * fragment manager. The dialog is built once with a LocalSongDeleteListener and cached on the
 * fragment; later long presses reuse it and only rewrite its position argument.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.database.model.LocalSongInfo;
import com.obtalin.R;
import com.obtalin.template.OnItemClickListener;

import java.util.ArrayList;

public final class LocalSongItemListener implements OnItemClickListener
{
    public final LocalSongFragment fragment;

    public LocalSongItemListener(LocalSongFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int i)
    {
        LocalSongFragment fragment = this.fragment;
        ArrayList<LocalSongInfo> songs = fragment.songAdapter.songs;
        LocalSongInfo song = null;
        // Out-of-range positions are ignored: with 5 songs, i = 5 or i = -1 leaves song null, so
        // nothing expands.
        if (songs != null && i >= 0 && i < songs.size()) {
            song = songs.get(i);
        }
        if (song != null) {
            fragment.songAdapter.expandItem(view, i);
        }
    }

    @Override
    public boolean onItemLongClick(int position)
    {
        LocalSongFragment frag = fragment;
        if (frag.listDialog == null) {
            String[] items = {frag.getResources().getString(R.string.delete)};
            LocalSongDeleteListener listener = new LocalSongDeleteListener(this);
            frag.listDialog = ListDialogFragment.create(items, position, listener);
        } else {
            Bundle args = frag.listDialog.getArguments();
            if (args != null) {
                args.putInt("position", position);
            }
        }
        FragmentManager fm = frag.getChildFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(frag.listDialog, "ListDialogFragment");
        trans.commitAllowingStateLoss();
        return false;
    }
}
