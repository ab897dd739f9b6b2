/*
 * Holds the position, size, character index, state and bounds of one hollow-text effect item;
 * charIndex starts at -1 and bounds at null.
 */
package com.obtalin.songlyric;

import android.graphics.Rect;

/**
 * 空心字的效果
 *
 */
public class WaveWord {
    public int x = 0; //控件中的相对坐标
    public int y = 0; //控件中的相对坐标
    public int width = 0;
    public int height = 0;
    public int charIndex = -1;
    public int state = 0;
    public Rect bounds = null;

    public WaveWord(){

    }

    public WaveWord(int initX, int initY, int w, int h) {
        x = initX;
        y = initY;
        width = w;
        height = h;
        charIndex = -1;
    }
}
