/*
 * Reports whether the shared static player exists and is playing. Any exception from the player
 * counts as not playing.
 */
package com.obtalin.im.utils;

import android.media.MediaPlayer;

public class MediaPlayerUtils {
	public static MediaPlayer player;

	public static boolean isPlaying() {
		boolean is = false;
		try {
			is = player != null && player.isPlaying();
		} catch (Exception e) {
			is = false;
			e.printStackTrace();
		}
		return is;
	}
}
