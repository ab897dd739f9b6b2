/*
 * Runnable that opens the info screen of a user given as an id string, passing an empty second
 * argument; unparsable ids, null and 0 are ignored.
 */
package com.obtalin.activity;

import com.obtalin.util.IntentHelper;

public final class ShowProfileTask implements Runnable {
    public final String userId;
    
    public ShowProfileTask(String userId) {
        this.userId = userId;
    }

    @Override
    public void run() {
        int id = 0;
        try {
            id = Integer.parseInt(userId);
        } catch (Exception e) {
            // ignore
        }
        if (id != 0) {
            IntentHelper.startUserInfoActivity(id, "");
        }
    }
}
