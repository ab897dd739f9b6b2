/*
 * Updates the works screen whenever the adapter reports its selection set. The header shows the
 * selected count, and delete is enabled only when at least one item is selected; an empty set
 * shows 0 and disables delete.
 */
package com.obtalin.listeners;

import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.adapter.ProductionAdapter;
import com.obtalin.fragments.MyWorksFragment;

import java.util.HashSet;

public final class MyWorksSelectionListener implements ProductionAdapter.onItemSelectListener {
    public final MyWorksFragment fragment;

    public MyWorksSelectionListener(MyWorksFragment myWorksFragment) {
        fragment = myWorksFragment;
    }

    @Override
    public final void onItemSelected(HashSet hashSet) {
        int size = hashSet.size();
        TextView selectCountText = fragment.selectCountText;
        selectCountText.setText(fragment.getString(R.string.select_many_song, new Object[]{Integer.valueOf(size)}));
        fragment.deleteButton.setEnabled(size > 0);
    }
}
