/*
 * Layout data for one lyric line; ChorusLyricView2 reads the layout's first-line width and bottom,
 * plus spacing, to place avatars.
 */
package com.obtalin.songlyric;

import android.text.StaticLayout;

import java.util.List;

public class LyricItem {
	public StaticLayout layout;
	public String text; // 歌词文本
	public int spacing; // 上下行间距
	public int lineOffset; // 所在行的像素偏移量
	public List<LyricWord> words; // 当前条歌词里包含的词
}
