/*
 * Forwards a click on a chorus row to the adapter's rankListener. It passes the row position that
 * was fixed when the listener was built.
 */
package com.obtalin.adapter;

import android.view.View;

public final class ChorusItemClickListener implements android.view.View.OnClickListener {
    public final ChorusRecomAdapter adapter;
    public final int position;

    public ChorusItemClickListener(ChorusRecomAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.rankListener.onItemClick(view, position);
    }
}
