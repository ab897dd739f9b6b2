/*
 * Provides a base dialog fragment whose size, gravity and window animation come from public fields
 * that subclasses set; the defaults are centered with a slide animation. onCreate picks the theme
 * from getDialogStyle. onCreateDialog returns a Dialog that forwards touches to onDialogTouch and,
 * for bottom gravity, wraps the content in a full-screen frame. onViewCreated calls
 * onContentViewCreated and then sizes the window: a bottom dialog gets a full-screen edge-to-edge
 * window, and any other gravity sizes and places the window itself. Both show methods swallow
 * exceptions from showing.
 */
package com.obtalin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.load.Option;
import app.ui.ImeInsetsListener;
import listeners.DialogTouchListener;
import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.util.UiUtils;
import com.utils.LogUtils;

public class BaseCustomDialog extends DialogFragment implements UiUtils.IAdjustResizePage {
    /**
     * Both default to 0 and are copied into the window or the bottom frame as they are, so
     * subclasses set them before the view is created.
     */
    public int width;
    public int height;
    /**
     * When false, the window keeps its theme's animations.
     */
    public boolean animated;
    public int gravity;
    public final int animationStyle;

    public final Rect windowRect = new Rect();

    public DisplayMetrics displayMetrics;

    public BaseCustomDialog() {
        this.animated = true;
        this.animationStyle = R.style.VerSlideAnimation;
        this.gravity = Gravity.CENTER;
    }

    /**
     * Only valid once the fragment view exists, since getView() is null before that.
     */
    public final <T extends View> T findView(int id) {
        return getView().findViewById(id);
    }

    /**
     * 1 selects DialogStyle and 2 selects DialogStyle_Transparent; any other value skips setStyle
     * in onCreate.
     */
    public int getDialogStyle() {
        return 1;
    }

    /**
     * Uses the input service from the app-wide context and the input's window token; a null input
     * does nothing.
     */
    public final void hideKeyboard(EditText mInput) {
        InputMethodManager imm = (InputMethodManager) AppApplication.getAvalibleContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm && mInput != null) {
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
    }

    public void onContentViewCreated(@NonNull View contentView) {
    }

    /**
     * The return value is not used, because the dialog's onTouchEvent always continues with its
     * own handling.
     */
    public boolean onDialogTouch(@NonNull MotionEvent event) {
        return false;
    }

    /**
     * Calls DialogFragment.show directly with no tag and reports failure as false, for example
     * when the commit throws because the host's state is already saved.
     */
    public final boolean showSafely(FragmentManager fm) {
        try {
            super.show(fm, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayMetrics = getResources().getDisplayMetrics();

        int style = getDialogStyle();
        int drawable = 0;
        switch (style) {
            case 1: {
                drawable = R.style.DialogStyle;
                break;
            }
            case 2: {
                drawable = R.style.DialogStyle_Transparent;
                break;
            }
        }
        if (drawable != 0) {
            setStyle(STYLE_NO_TITLE, drawable);
        }
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public final boolean onTouchEvent(@NonNull MotionEvent event) {
                BaseCustomDialog.this.onDialogTouch(event);
                return super.onTouchEvent(event);
            }

            @Override
            public final void setContentView(@NonNull View view) {
                // Bottom means both BOTTOM bits are set. Gravity.BOTTOM is 0x50 and CENTER is
                // 0x11, so CENTER & BOTTOM gives 0x10 and takes the plain path, while BOTTOM |
                // CENTER_HORIZONTAL passes.
                if ((BaseCustomDialog.this.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    // Bottom dialogs are wrapped in a full-screen frame; the content keeps its own size and
                    // gravity inside it and follows the window insets.
                    FrameLayout fragmentView = new FrameLayout(view.getContext());
                    FrameLayout.LayoutParams fragmentViewLayoutParams = new FrameLayout.LayoutParams(BaseCustomDialog.this.width, BaseCustomDialog.this.height);
                    fragmentViewLayoutParams.gravity = BaseCustomDialog.this.gravity;
                    fragmentView.addView(view, fragmentViewLayoutParams);
                    fragmentView.setFitsSystemWindows(false);
                    Option<String> option = UiUtils.option;
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // The content's margins at this moment are handed to the insets listener;
                    // without margin params no insets listener is set and an error is logged.
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        int leftMargin = marginParams.leftMargin;
                        int topMargin = marginParams.topMargin;
                        int rightMargin = marginParams.rightMargin;
                        int bottomMargin = marginParams.bottomMargin;
                        ViewCompat.setOnApplyWindowInsetsListener(view,
                                new ImeInsetsListener(BaseCustomDialog.this, bottomMargin, leftMargin, topMargin, rightMargin));
                    } else {
                        LogUtils.logError("UiUtils", "view is not a ViewGroup.MarginLayoutParams");
                    }
                    fragmentView.setOnTouchListener(new DialogTouchListener(BaseCustomDialog.this, view));
                    view = fragmentView;
                }
                super.setContentView(view);
            }
        };
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The hook runs before the dialog and window checks, so subclasses get it even when there
        // is no dialog or window.
        onContentViewCreated(view);

        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        // Clears the decor view's padding so the content is not inset by it.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom dialogs take the whole screen and draw behind the system bars; ADJUST_NOTHING
        // keeps the window from resizing for the keyboard, leaving that to the insets listener set
        // in setContentView.
        if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            // Make dialog to full screen
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            // Other gravities size and place the window itself from the fields.
            lp.width = width;
            lp.height = height;
            lp.gravity = gravity;
        }
        if (animated) {
            lp.windowAnimations = animationStyle;
        }
        window.setAttributes(lp);
    }

    @Override
    public final void show(FragmentManager fm, String tag) {
        // Exceptions from showing are printed and dropped, so a failed show leaves the dialog
        // unshown with no signal; showSafely reports the failure instead.
        try {
            super.show(fm, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
