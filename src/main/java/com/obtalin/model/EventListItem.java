package com.obtalin.model;

import java.util.List;

public class EventListItem<T> {
    public List<T> items;
    public boolean hasMore;

    // Not meant to be constructed without an argument.
    public EventListItem() {
        // Throwing null raises a NullPointerException, so this constructor can never complete.
        throw null;
    }

    /**
     * The int argument is ignored and items stays null.
     */
    public EventListItem(int i) {
    }
}
