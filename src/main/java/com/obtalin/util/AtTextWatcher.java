/*
 * Tracks which mentioned users are still present in an edited comment, pruning the list after
 * every change to the text.
 */
package com.obtalin.util;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the users mentioned in a comment box: a mention is "@nick" ended by U+2005, and a user
 * whose mention has been deleted from the text is dropped.
 */
public class AtTextWatcher implements TextWatcher {
    /**
     * One mentioned user; nick must match the text between "@" and the end mark exactly.
     */
    public static class AtUser {
        public int uid;
        public String nick;
    }

    public final ArrayList<AtUser> atUsers = new ArrayList<AtUser>();

    public List<AtUser> getAtUsers() {
        // Returns a copy, so callers can keep or change it without affecting the tracked list.
        return new ArrayList<AtUser>(atUsers);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Removal goes through the iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<AtUser> it = atUsers.iterator();
        while (it.hasNext()) {
            if (!text.contains("@" + it.next().nick + "\u2005")) {
                it.remove();
            }
        }
    }
}
