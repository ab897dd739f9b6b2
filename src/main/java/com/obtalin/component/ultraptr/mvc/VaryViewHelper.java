/*
 * contentView must be set before any call, and the first showLayout records it as the shown view.
 * Each swap puts the new view into the shown view's slot in the same parent, with contentView's
 * layout params. Calling showLayout(contentView) therefore puts the list back where it was.
 */
package com.obtalin.component.ultraptr.mvc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swaps contentView in its parent for another view (loading, empty, error) and back, keeping its
 * place and layout params.
 */
public class VaryViewHelper {
    public View contentView;
    private View currentView;

    public View inflate(int layoutId) {
        // Inflated without a parent, so the layout's own root params are dropped; showLayout
        // supplies contentView's params instead.
        return LayoutInflater.from(contentView.getContext()).inflate(layoutId, null, false);
    }

    public void showLayout(View view) {
        if (currentView == null) {
            currentView = contentView;
        }
        if (view == currentView) {
            return;
        }
        ViewGroup parent = (ViewGroup) currentView.getParent();
        // Nothing is swapped while the shown view is detached from any parent.
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(currentView);
        parent.removeViewAt(index);
        // A view still attached elsewhere is detached first, because addView requires a view
        // without a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view, index, contentView.getLayoutParams());
        currentView = view;
    }
}
