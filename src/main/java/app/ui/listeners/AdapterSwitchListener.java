/*
 * Swaps the adapter of the fragment's onlineRecyclerView whenever that view's visibility changes:
 * onlineAdapter while it is visible, placeholderAdapter otherwise.
 */
package app.ui.listeners;

import android.view.View;

import com.obtalin.component.DRecyclerView;
import com.obtalin.ktv.fragments.KtvLiveFragment;

public final class AdapterSwitchListener implements DRecyclerView.OnVisibilityChangedListener {
    public final KtvLiveFragment fragment;

    public AdapterSwitchListener(KtvLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onVisibilityChanged(int visibility) {
        KtvLiveFragment self = fragment;
        if (visibility == View.VISIBLE) {
            self.onlineRecyclerView.setAdapter(self.onlineAdapter);
        } else {
            // INVISIBLE and GONE both land here, so onlineAdapter is attached only while the list
            // is actually visible.
            self.onlineRecyclerView.setAdapter(self.placeholderAdapter);
        }
    }
}
