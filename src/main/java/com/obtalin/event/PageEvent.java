/*
 * Paging results: OffsetRes carries an offset, a has-more flag and the page's items.
 */
package com.obtalin.event;

import java.util.ArrayList;

public interface PageEvent {
    class PageRes {
    }


    class OffsetRes {
        public int offset;
        public boolean hasMore;
        public ArrayList items;

    }
}
