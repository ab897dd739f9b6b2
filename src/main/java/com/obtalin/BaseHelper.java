/*
 * Keeps a list of activity-result listeners and a disposable container for its users to fill.
 * Dispatch passes each result to every listener, collects the ones that return true, and removes
 * them after the loop.
 */
package com.obtalin;

import android.content.Intent;

import com.obtalin.util.OnActivityResultListener;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseHelper {

    public CopyOnWriteArrayList<OnActivityResultListener> activityResultListeners;

    public final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultListeners != null) {
            ArrayList<OnActivityResultListener> removedList = new ArrayList<>();
            for (OnActivityResultListener listener : activityResultListeners) {
                // Removal waits until after the loop; the copy-on-write list iterates a snapshot,
                // so a listener added during dispatch only sees later results.
                boolean remove = listener.onActivityResult(requestCode, resultCode, data);
                if (remove) {
                    removedList.add(listener);
                }
            }
            if (!removedList.isEmpty()) {
                activityResultListeners.removeAll(removedList);
            }
        }
    }

    public CompositeDisposable disposables;
}
