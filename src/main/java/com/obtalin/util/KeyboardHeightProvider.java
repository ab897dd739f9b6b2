/*
 * Measures the soft keyboard's height by showing an invisible zero-width, full-height PopupWindow
 * over the activity's content and watching how far the popup's visible display frame shrinks. On
 * each global layout pass it compares the frame's bottom with the largest bottom seen so far and
 * adds the bottom navigation-bar inset recorded by onApplyWindowInsets. It then passes the result
 * to the single registered SoftKeyboardStateHelper. The activity must be a BaseActivity, because
 * the constructor casts to it and registers for its inset callbacks. Call start() once the content
 * view has a window token, addObserver() to receive heights, and close() to unregister and
 * dismiss.
 */
package com.obtalin.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.utils.LogUtils;

public class KeyboardHeightProvider extends PopupWindow implements IKeyboardHeightProvider, OnApplyWindowInsetsListener {

    public final View popupView;
    public final BaseActivity activity;
    public final View contentView;
    /**
     * Largest visible-frame bottom seen so far, treated as the bottom when no keyboard is shown;
     * it starts at 0 and the layout listener only ever raises it.
     */
    public int maxBottom = 0;
    /**
     * Bottom navigation-bar inset in pixels, kept current by onApplyWindowInsets and never
     * negative.
     */
    public int navBarHeight;
    public SoftKeyboardStateHelper keyboardStateHelper;
    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = (BaseActivity) activity;
        this.activity.addInsetsListener(this);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.popupView = inflater.inflate(R.layout.alpha_popupwindow, null, false);
        setContentView(this.popupView);
        // ADJUST_RESIZE makes the popup's window resize when the keyboard appears, which is what
        // makes its visible frame shrink.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Zero-width, full-height popup that resizes together with the keyboard, so its visible
        // frame tells how much of the screen the keyboard covers.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.contentView = activity.findViewById(android.R.id.content);
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        // Add a global layout listener to the popup window's contentView to get informed about keyboard state
        // changes
        this.popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (popupView == null) {
                    return;
                }
                Rect rect = new Rect();
                popupView.getWindowVisibleDisplayFrame(rect);
                LogUtils.logi("KeyboardHeightProvider", "handleOnGlobalLayout: rect:" + rect + ",maxBottom:" + maxBottom + ",navBarHeight:" + navBarHeight);
                // Example: the hidden-keyboard bottom is 2200 and the keyboard brings the bottom
                // to 1300; with navBarHeight 130 the height is 2200 - 1300 + 130 = 1030.
                maxBottom = Math.max(rect.bottom, maxBottom);
                int keyboardHeight;
                if (rect.bottom != maxBottom) {
                    keyboardHeight = maxBottom - rect.bottom + navBarHeight;
                } else {
                    keyboardHeight = 0;
                }

                int orientation = activity.getResources().getConfiguration().orientation;
                // A hidden keyboard is still reported, as height 0, so observers learn when it
                // closes.
                if (keyboardHeight <= 0) {
                    notifyKeyboardHeightChanged(0, navBarHeight,orientation);
                    return;
                }
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    notifyKeyboardHeightChanged(keyboardHeight,navBarHeight, orientation);
                }else {
                    notifyKeyboardHeightChanged(keyboardHeight, navBarHeight,orientation);
                }
            }
        });
    }


    @Override
    public final void addObserver(SoftKeyboardStateHelper keyboardStateHelper) {
        // Only one observer is kept; a later call replaces the earlier one.
        this.keyboardStateHelper = keyboardStateHelper;
    }

    @Override
    public final void start() {
        // showAtLocation needs the anchor's window token, so before the content view is attached
        // this does nothing and start() must be called again later; while the popup is showing it
        // is also a no-op.
        if (!isShowing() && this.contentView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(this.contentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    public final void close() {
        if (activity.insetsListeners != null) {
            activity.insetsListeners.remove(this);
        }
        // With the observer cleared, any later layout pass notifies nobody.
        keyboardStateHelper = null;
        dismiss();
    }


    public final void notifyKeyboardHeightChanged(int height, int navBarHeight, int orientation) {
        LogUtils.logi("KeyboardHeightProvider", "notifyKeyboardHeightChanged:"+height);
        // Does nothing when no observer is registered or after close().
        if (keyboardStateHelper != null) {
            keyboardStateHelper.onKeyboardHeightChanged(height, navBarHeight);
        }
    }

    @NonNull
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        Insets navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        LogUtils.logi("KeyboardHeightProvider","navigationInsets:"+navigationInsets);
        // Negative insets are clamped to 0, and the insets are returned unchanged.
        navBarHeight =Math.max(navigationInsets.bottom,0);
        // 处理导航栏高度变化
        return insets;
    }
}
