/*
 * Callback for taps and long presses on list items by position, the long press returning a
 * boolean.
 */
package com.obtalin.adapter;

import android.view.View;

public interface OnRecyclerItemClickListener {

    /**
     * Description: 点击item调用的方法
     * @param position 被点击的item位置
     */
    void onItemClick(View view, int position);

    boolean onItemLongClick(int position);
}
