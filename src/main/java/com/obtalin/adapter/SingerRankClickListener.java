/*
 * Forwards a click to the adapter's rankListener with the position fixed at construction; the
 * listener itself is looked up at click time.
 */
package com.obtalin.adapter;

import android.view.View;

public final class SingerRankClickListener implements View.OnClickListener {
    public final SingerRankAdapter adapter;
    public final int position;

    public SingerRankClickListener(SingerRankAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.rankListener.onItemClick(v, position);
    }
}
