/*
 * Turns a tap on a melody search row into a search: the query text is taken from the row item
 * according to the controller's search state, then the search runs and the input shows the query
 * with the cursor at its end.
 */
package com.obtalin.controller;

import android.view.View;
import android.widget.AdapterView;

import com.obtalin.model.SongInfo;

public final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    public final MelodySearchController searchController;

    public SearchItemClickListener(MelodySearchController searchController) {
        this.searchController = searchController;
    }

    @Override 
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String str = null;

        MelodySearchController controller = this.searchController;

        // In state 0 a row holds a plain string and in state 1 a SongInfo whose name is used; any
        // other state ignores the tap.
        switch (controller.searchState) {
        case 0:
            str = (String) parent.getItemAtPosition(position);
            break;
        case 1:
            break;
        default:
            return;
        }

        if (str == null) {
            Object songOrName = parent.getItemAtPosition(position);
            // Items that are not a SongInfo, including null, end the tap without a search.
            if (!(songOrName instanceof SongInfo)) {
                return;
            }
            str = ((SongInfo) songOrName).name;
        }

        controller.startSearch(str);
        controller.searchInput.setText(str);
        controller.searchInput.setSelection(str.length());
    }
}
