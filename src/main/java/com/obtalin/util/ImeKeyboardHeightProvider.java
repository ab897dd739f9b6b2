/*
 * Tracks the soft keyboard height from window insets and passes it to a single
 * SoftKeyboardStateHelper observer. The constructor registers the provider with the BaseActivity's
 * insets listeners, so insets reach onApplyWindowInsets from then on. That method reads the IME
 * visibility, the IME bottom inset and the navigation bar bottom inset, then forwards them through
 * handleImeHeight and notifyKeyboardHeight. close unregisters the provider and drops the observer,
 * after which no further heights are delivered.
 */
package com.obtalin.util;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.obtalin.activity.BaseActivity;
import com.utils.LogUtils;

public class ImeKeyboardHeightProvider implements OnApplyWindowInsetsListener, IKeyboardHeightProvider {
    public final BaseActivity activity;
    public SoftKeyboardStateHelper keyboardStateHelper;//view是这个类的观察者,页面的键盘高度由它取

    /**
     * The activity must be a BaseActivity; any other Activity makes the cast throw
     * ClassCastException. Registration happens here rather than in start.
     */
    public ImeKeyboardHeightProvider(Activity activity) {
        this.activity = (BaseActivity) activity;
        this.activity.addInsetsListener(this);
    }

    /**
     * Left empty because the constructor has already registered for insets.
     */
    @Override
    public final void start() {
    }

    /**
     * Undoes the constructor's registration and drops the observer, so later insets reach no one.
     */
    @Override
    public final void close() {
        if (this.activity.insetsListeners != null) {
            this.activity.insetsListeners.remove(this);
        }
        this.keyboardStateHelper = null;
    }

    /**
     * Holds only one observer; a second call replaces the first instead of adding to it.
     */
    @Override
    public final void addObserver(SoftKeyboardStateHelper softKeyboardSateHelper) {
        this.keyboardStateHelper = softKeyboardSateHelper;
    }

    /**
     * Delivers heights only while an observer is set, so heights arriving before addObserver or
     * after close are dropped.
     */
    public final void notifyKeyboardHeight(int keyboardHeight, int navigationHeight, int orientation) {
        LogUtils.logPrint("ImeKeyboardHeightProvider", "notifyKeyboardHeightChanged:" + keyboardHeight);
        // 通知view显示出来了
        if (this.keyboardStateHelper != null) {
            this.keyboardStateHelper.onKeyboardHeightChanged(keyboardHeight, navigationHeight);
        }
    }

    @Override
    @NonNull
    public final WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        boolean isKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
        Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
        Insets navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        LogUtils.logPrint("ImeKeyboardHeightProvider", "isKeyboardVisible:" + isKeyboardVisible + ",imeInsets:" + imeInsets + ",navigationInsets:" + navigationInsets);
        // Both bottom insets are clamped at 0, so a negative value never reaches the observer.
        int m = Math.max(navigationInsets.bottom, 0);
        // 高度从输入法拿
        int keyboardHeight = Math.max(imeInsets.bottom, 0);
        this.handleImeHeight(isKeyboardVisible, keyboardHeight, m);
        return insets;
    }

    private void handleImeHeight(boolean isKeyboardVisible, int keyboardHeight, int windowInsets) {
        LogUtils.logPrint("ImeKeyboardHeightProvider", "handleImeHeight isKeyboardShown:" + isKeyboardVisible + ",keyboardHeight:" + keyboardHeight);
        // A hidden keyboard is reported as height 0 whatever the IME inset says; the navigation
        // bar height is passed in both cases.
        if (isKeyboardVisible) {
            this.notifyKeyboardHeight(keyboardHeight, windowInsets, this.activity.getResources().getConfiguration().orientation);
        } else {
            this.notifyKeyboardHeight(0, windowInsets, this.activity.getResources().getConfiguration().orientation);
        }
    }


}
