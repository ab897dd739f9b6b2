/*
 * Shows a text input panel with an emoji controller and hides it through a fragment transaction
 * with custom animations. onViewCreated reads an optional length limit from the arguments, binds
 * the send button and the empty area, and creates the EmojiController, which onDestroyView
 * releases. As the text changes, the send button is enabled only for non-empty text, and text
 * longer than the limit is cut back with a toast. The animation listener hides the emoji panel and
 * keyboard when an exit animation starts and shows the keyboard when an enter animation ends.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.alravex.R;

import com.obtalin.AppApplication;
import com.obtalin.im.controller.EmojiController;

import utils.ToastUtils;

public class InputFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    /**
     * Defaults to 40 characters; a MAX_INPUT_LIMIT argument overrides it.
     */
    private int maxLength = 40;
    private EditText inputField;
    private EmojiController emojiController;
    private Button sendButton;

    /**
     * 隐藏输入框
     */
    private void hideFragment() {
        // Only a visible fragment is hidden; commitNowAllowingStateLoss runs the transaction at
        // once even after state is saved, and any exception it throws is swallowed.
        if (isVisible()) {
            try {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // These animation resources reach onCreateAnimation as nextAnim, where the
                // keyboard and emoji panel are handled.
                ft.setCustomAnimations(R.anim.input_layout_in, R.anim.input_layout_out);
                ft.hide(InputFragment.this);
                ft.commitNowAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true only when the fragment was visible and has been hidden, so the caller can treat
     * the back press as consumed.
     */
    public boolean onBackPressed() {
        if (isVisible()) {
            dismissInput();
            return true;
        }
        return false;
    }

    public boolean dismissInput() {
        // Visibility is read before hiding so the result reports whether there was anything to
        // dismiss.
        boolean b = isVisible();
        hideFragment();
        return b;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.live_chat_send_msg:
                System.currentTimeMillis();
                break;
            // Tapping the empty area closes the input.
            case R.id.empty_view:
                dismissInput();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.input_layout, null);
        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // A nextAnim of 0 means there is no custom animation, so the default is returned and the
        // keyboard callbacks below do not run.
        if (nextAnim != 0) {
            Animation a = AnimationUtils.loadAnimation(this.getActivity(), nextAnim);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // On exit the emoji panel and keyboard are hidden as the animation starts.
                    if (!enter) {
                        if (emojiController != null) {
                            //在动画前把表情框隐藏
                            emojiController.hideEmojiPanel();
                            emojiController.hideKeyboard();
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (enter) {
                        if (emojiController != null) {
                            //动画后再显示表情框
                            emojiController.showKeyboard();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return a;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            maxLength = arguments.getInt("MAX_INPUT_LIMIT", maxLength);
        }
        inputField = (EditText) findViewOrNull(R.id.inputField);
        sendButton = (Button) bindClickById(R.id.live_chat_send_msg, this);
        bindClickById(R.id.empty_view, this);
        View emojiParent = view.findViewById(R.id.emoji_layout);
        emojiController = new EmojiController(getActivity(), view, emojiParent, false);
        // The watcher is removed in onDestroyView before inputField is set to null.
        inputField.addTextChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        inputField.removeTextChangedListener(this);
        // release runs before super.onDestroyView, and the fields are cleared only afterwards.
        emojiController.release();
        super.onDestroyView();
        emojiController = null;
        inputField = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text enables sending, including text made only of spaces.
        sendButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void afterTextChanged(Editable s) {
        int length = s.length();
        if (length > maxLength) {
            ToastUtils.show(AppApplication.getAvalibleContext().getResources().getString(R.string.word_less_than, maxLength), Gravity.CENTER);
            // Deleting from maxLength to the end trims the excess: with a limit of 40 and a
            // 45-character paste, characters 40 to 44 are removed. The replace fires this watcher
            // again, but the length then equals the limit and nothing more happens.
            s.replace(maxLength, length, "");
        }
    }
}
