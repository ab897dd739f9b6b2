/*
 * Implements the item click callback with an empty body, so setting it on a list makes row taps do
 * nothing.
 */
package ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Takes list item clicks without acting on them; the rows' own buttons do the work.
 */
public final class NoOpItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
