/*
 * Carries out the delete picked in the song list's long-press dialog. It removes the song at that
 * position from the adapter, releases the controller when that song is the expanded one, and
 * deletes its LocalSongTable row. Then it refreshes the adapter and shows either the list or the
 * empty tip.
 */
package com.obtalin.fragments;

import android.view.View;

import com.database.model.LocalSongInfo;
import com.database.table.LocalSongTable;
import com.obtalin.adapter.LocalSongAdapter;

import java.util.ArrayList;

public final class LocalSongDeleteListener implements ListDialogFragment.OnListItemListener
{
    public final LocalSongItemListener owner;

    public LocalSongDeleteListener(LocalSongItemListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(int position)
    {
        LocalSongFragment frag = owner.fragment;
        LocalSongAdapter songAdapter = frag.songAdapter;
        if (songAdapter == null) return;
        ArrayList<LocalSongInfo> songs = songAdapter.songs;
        LocalSongInfo song = songs.remove(position);
        if (songAdapter.expandedSong == song) {
            // 当前播放或expand的歌曲
            songAdapter.releaseController();
        }
        // Sections are rebuilt only while songs remain; an empty list shows the tip instead, so
        // the old section arrays are left unchanged.
        if (songs.size() > 0) {
            songAdapter.sectionStarts = songAdapter.computeSectionStarts();
            songAdapter.sectionTitles = songAdapter.computeSectionTitles();
        }
        LocalSongTable.delete(song);
        songAdapter.notifyDataSetChanged();

        if (frag.songAdapter.getItemCount() == 0) {
            frag.tipsLayout.setVisibility(View.VISIBLE);
            frag.recyclerView.setVisibility(View.GONE);
        } else {
            frag.recyclerView.setVisibility(View.VISIBLE);
            frag.tipsLayout.setVisibility(View.GONE);
        }
    }
}
