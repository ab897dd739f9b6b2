/*
 * Enumerates the song lists, each pairing a string resource id for its title with a command string
 * that getCmd exposes for that list.
 */
package com.obtalin.model;

import com.obtalin.R;

public enum SongListType
{
	RECOMMEND(R.string.recommend, "song._top"),
	WEEK(R.string.week_song, "song._recommend"),
	NEW_HOT(R.string.home_new_hot, "song._newSongOfNewPerson"),
	NEWEST(R.string.new_song, "song._newSong"),
	CHARM(R.string.charm_song, "song._charmSong"),
	GOOD_VOICE(R.string.good_voice, "song._songRank");

	private int title;
	private String cmd;

	private SongListType(int title, String cmd)
	{
		this.title = title;
		this.cmd = cmd;
	}

	/**
	 * @return the cmd
	 */
	public String getCmd()
	{
		return cmd;
	}

	/**
	 * @return the title
	 */
	public int getTitle()
	{
		return title;
	}

}
