/*
 * Item callbacks: a click gets the view and its position, and a long click gets the position and
 * returns a boolean.
 */
package com.obtalin.template;

import android.view.View;

//item点击松开
public interface OnItemClickListener {
    void onItemClick(View view, int position);
    boolean onItemLongClick(int position);
}
