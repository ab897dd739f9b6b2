/*
 * Base DialogFragment that shows a NormalDialog and styles its window once the content view
 * exists. Subclasses override getGravity, getWindowAnimation and getThemeStyle, which default to
 * bottom, a vertical slide and DialogStyle, and do their view setup in onContentViewCreated
 * because onViewCreated is final. The window then loses its decor padding, gets the chosen gravity
 * and animation, and spans the full width unless the fragment is a WebViewFragment.
 */
package com.obtalin.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.obtalin.R;

public class NormalDialogFragment extends DialogFragment {

  public int getGravity() {
    return Gravity.BOTTOM;
  }

  public int getWindowAnimation() {
    return R.style.VerSlideAnimation;
  }

  public int getThemeStyle() {
    return R.style.DialogStyle;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    return new NormalDialog(getActivity(), getThemeStyle());
  }

  public void onContentViewCreated(@NonNull View view) {
  }

  @Override
  public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // Subclass view setup runs before the window is styled.
    onContentViewCreated(view);
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        WindowManager.LayoutParams layoutParams;
        window.getDecorView().setPadding(0, 0, 0, 0);
        layoutParams = window.getAttributes();
        if (!(this instanceof WebViewFragment))
          layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = getGravity();
        window.setWindowAnimations(getWindowAnimation());
        window.setAttributes(layoutParams);
      }
    }
  }

  @Override
  public final void show(FragmentManager manager, String tag) {
    // Any exception from showing is printed and swallowed, so the dialog simply does not appear.
    try {
      super.show(manager, tag);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
