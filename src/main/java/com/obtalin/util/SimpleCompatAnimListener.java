/*
 * Empty implementation of ViewPropertyAnimatorListener, so a subclass handed to a compat view
 * animator overrides only the callbacks it needs.
 */
package com.obtalin.util;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * ViewPropertyAnimatorListener that ignores every event; subclasses override the ones they need.
 */
public class SimpleCompatAnimListener implements ViewPropertyAnimatorListener {
    @Override
    public void onAnimationStart(View view) {
    }

    @Override
    public void onAnimationEnd(View view) {
    }

    @Override
    public void onAnimationCancel(View view) {
    }
}
