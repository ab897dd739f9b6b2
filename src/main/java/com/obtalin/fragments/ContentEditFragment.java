/*
 * Shows a single text or number field for editing one value, configured entirely through the
 * argument bundle built by newInstance and read back in onCreateView. onCreateView applies the
 * bundle, then setContentWithLimit sets the text, the length filter and the remaining-count label,
 * and only after that is the TextWatcher attached. In text mode the watcher keeps the count label
 * current, while in number mode it rewrites any out-of-range entry back to lastNumber. Submission
 * goes through submitContent to the first Listener found, and the keyboard is shown or hidden
 * around the transition animations and view teardown.
 */
package com.obtalin.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obtalin.R;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.MaxTextTwoLengthFilter;
import com.obtalin.util.Util;
import com.utils.LogUtils;

public class ContentEditFragment extends BaseFragment implements View.OnClickListener {
    public static final int INPUT_TYPE_TEXT = 0;
    public static final int INPUT_TYPE_NUMBER = 1;
    public EditText inputEdit;
    public TextView leftCountView;
    public TextView bottomTipsView;
    /**
     * Selects between the two modes and is set from the INPUT_TYPE argument before
     * setContentWithLimit runs, because that method branches on it.
     */
    public int inputType = INPUT_TYPE_TEXT;
    /**
     * Maximum length in text mode, or the largest accepted value in number mode; zero or less
     * turns the text limit and counter off.
     */
    public int inputLimit = 0;
    /**
     * Value restored whenever number mode sees an unparsable, non-positive or too-large entry; it
     * is set only in setContentWithLimit, so a valid typed value does not replace it.
     */
    public int lastNumber = 0;
    /**
     * When true, length is measured with Util.getByteLength and enforced by MaxTextTwoLengthFilter
     * instead of by counting chars.
     */
    public boolean specialLengthCounter = false;
    /**
     * Checked first by submitContent, ahead of a parent fragment or activity that implements
     * Listener.
     */
    public Listener listener;

    /**
     * The return value decides whether the action-bar right button pops the back stack; false
     * keeps the editor open.
     */
    public interface Listener {
        /**
         * 编辑内容提交的回调
         *
         * @param text     编辑的文本
         */
        boolean onContentSubmit(ContentEditFragment fragment, String text);
    }

    /**
     * Lets a parent fragment or the activity take over the back button; without one the fragment
     * pops the top activity's back stack itself.
     */
    public interface BackPressedListener {
        void onBackPressed(ContentEditFragment fragment);
    }

    /**
     * Each argument is stored under its own key and read back with defaults in onCreateView, so a
     * TOP_PADDING or TEXT_LINES_NUM of zero or less leaves the padding and line count unchanged.
     */
    public static ContentEditFragment newInstance(int inputType, String text, String hint, String bottomTips,
                                                  int inputLimit,
                                                  boolean showActionBar, String title, String rightText, int topPadding, boolean specialTextLengthCounter, int textLinesNum) {
        ContentEditFragment fragment = new ContentEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CONTENT", text);
        bundle.putInt("INPUT_LIMIT", inputLimit);
        bundle.putString("HINT_TEXT", hint);
        bundle.putInt("INPUT_TYPE", inputType);
        bundle.putString("BOTTOM_TIPS", bottomTips);
        bundle.putBoolean("SHOW_ACTION_BAR", showActionBar);
        bundle.putString("ACTION_BAR_TITLE", title);
        bundle.putString("RIGHT_BUTTON_TEXT", rightText);
        bundle.putInt("TOP_PADDING", topPadding);
        bundle.putBoolean("SPECIAL_TEXT_LENGTH_COUNTER", specialTextLengthCounter);
        bundle.putInt("TEXT_LINES_NUM", textLinesNum);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // Keyboard handling is tied to the transition animation, so with no animation resource
        // (nextAnim 0) this method neither hides nor shows it.
        if (nextAnim != 0) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Hiding at the start of the exit animation keeps the keyboard from staying on
                    // screen while the view leaves.
                    if (!enter && inputEdit != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Focus and the keyboard are requested only after the enter animation ends;
                    // the view and activity may be gone by then, hence the null checks.
                    if (enter) {
                        Activity activity = getActivity();
                        View edit = inputEdit;
                        if (edit != null && activity != null) {
                            edit.requestFocus();
                            inputEdit.setCursorVisible(true);
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return anim;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_eidt_content, container, false);
        View actionBar = fragmentView.findViewById(R.id.action_bar);
        inputEdit = fragmentView.findViewById(R.id.et_sign_input);
        leftCountView = fragmentView.findViewById(R.id.tv_left_count);
        bottomTipsView = fragmentView.findViewById(R.id.tv_bottom_tips);
        TextView rightButton = fragmentView.findViewById(R.id.action_right);
        TextView titleTextView = fragmentView.findViewById(R.id.action_title);
        // Used after the bundle block to decide whether the enter key is swallowed, so with no
        // arguments the field counts as single-line.
        int textLinesNum = 1;//默认单行
        Bundle args = getArguments();
        if (args != null) {
            final int topPadding = args.getInt("TOP_PADDING", 0);
            textLinesNum = args.getInt("TEXT_LINES_NUM", 1);
            boolean showActionBar = args.getBoolean("SHOW_ACTION_BAR");
            // Must be read before setContentWithLimit below, which picks the filter and counting
            // rule from it.
            specialLengthCounter = args.getBoolean("SPECIAL_TEXT_LENGTH_COUNTER");
            String rightButtonText = args.getString("RIGHT_BUTTON_TEXT");
            final String actionBarTitle = args.getString("ACTION_BAR_TITLE");
            actionBar.setVisibility(showActionBar ? View.VISIBLE : View.GONE);
            if (showActionBar) {
                if (topPadding > 0) {
                    // Only the top padding is replaced; the other sides keep the layout's values.
                    actionBar.setPadding(actionBar.getPaddingLeft(), topPadding,
                            actionBar.getPaddingRight(), actionBar.getPaddingBottom());
                }
                if (!TextUtils.isEmpty(actionBarTitle)) {
                    titleTextView.setText(actionBarTitle);
                }
                // An empty or missing right-button text hides the button, leaving no submit
                // control in the action bar.
                if (TextUtils.isEmpty(rightButtonText)) {
                    rightButton.setVisibility(View.GONE);
                } else {
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText(rightButtonText);
                    rightButton.setOnClickListener(this);
                }
                View backButton = fragmentView.findViewById(R.id.action_back);
                backButton.setOnClickListener(this);
            }
            inputLimit = args.getInt("INPUT_LIMIT");
            // Read before setContentWithLimit because that method branches on inputType.
            inputType = args.getInt("INPUT_TYPE", 0);
            if (inputType == INPUT_TYPE_NUMBER) {
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            String editText = args.getString("CONTENT", "");
            setContentWithLimit(inputLimit, editText);
            String hintText = args.getString("HINT_TEXT", "");
            if (inputEdit != null) {
                inputEdit.setHint(hintText);
            }
            String bottomTips = args.getString("BOTTOM_TIPS", "");
            if (bottomTipsView != null) {
                if (!TextUtils.isEmpty(bottomTips)) {
                    bottomTipsView.setText(bottomTips);
                    bottomTipsView.setVisibility(View.VISIBLE);
                } else {
                    bottomTipsView.setVisibility(View.GONE);
                }
            }
            // A line count of zero or less keeps whatever the layout defines.
            if (textLinesNum > 0) {
                inputEdit.setLines(textLinesNum);
            }
        }

        // Attached after setContentWithLimit, so setting the initial content does not pass through
        // these checks.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtils.logPrint("ContentEditFragment", "beforeTextChanged:" + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.logPrint("ContentEditFragment", "onTextChanged:" + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.logPrint("ContentEditFragment", "afterTextChanged:" + s.toString());
                if (inputType == INPUT_TYPE_TEXT) {
                    if (leftCountView.getVisibility() == View.VISIBLE) {
                        // Example: with inputLimit 20 and 5 chars typed, 15 is shown; a negative
                        // remainder is shown as 0.
                        int limit = specialLengthCounter ? inputLimit - Util.getByteLength(s.toString()) : inputLimit - s.length();
                        if (limit < 0)
                            leftCountView.setText("0");
                        else
                            leftCountView.setText(String.valueOf(limit));
                    }
                } else {
                    String text = s.toString();
                    // An empty field is left alone, so the user can clear it before typing a new
                    // number.
                    if (!TextUtils.isEmpty(text)) {
                        // Starts from lastNumber so a parse failure, such as a value too large for
                        // int, falls back to it.
                        int i = lastNumber;
                        try {
                            i = Integer.parseInt(text);
                        } catch (Exception e) {

                        }

                        // Example: with inputLimit 99 and lastNumber 5, typing 150 or 0 gives i =
                        // 5.
                        if (i <= 0 || i > inputLimit) {
                            i = lastNumber;
                        }

                        String s1 = String.valueOf(i);
                        // setText fires this watcher again, but the rewritten text then equals its
                        // own parsed form, which stops the repeat; for example 007 parses to 7,
                        // differs as a string and is replaced by 7.
                        if (!s1.equals(s.toString())) {
                            inputEdit.setText(s1);
                            inputEdit.setSelection(s1.length());
                        }
                    }
                }
            }
        });
        // Multi-line fields keep the enter key for new lines; single-line ones swallow it through
        // EnterKeyListener.
        if (textLinesNum == 1)
            inputEdit.setOnEditorActionListener(new EnterKeyListener());
        return fragmentView;
    }

    /**
     * Can be called again after the view exists to change the limit and content; before
     * onCreateView only inputLimit is stored, since inputEdit is still null.
     */
    public final void setContentWithLimit(int inputLimit, String content) {
        this.inputLimit = inputLimit;
        if (inputEdit != null) {
            if (inputType == INPUT_TYPE_TEXT) {
                inputEdit.setText(content);
                // A limit of zero or less removes every filter, including one set earlier, and
                // hides the counter.
                if (this.inputLimit <= 0) {
                    leftCountView.setVisibility(View.GONE);
                    inputEdit.setFilters(new InputFilter[]{});
                } else {
                    leftCountView.setVisibility(View.VISIBLE);
                    if (specialLengthCounter) {
                        MaxTextTwoLengthFilter filter = new MaxTextTwoLengthFilter();
                        filter.maxLength = this.inputLimit;
                        inputEdit.setFilters(new InputFilter[]{filter});
                        // The remainder is computed from the text just set, with the same byte
                        // measure the watcher uses.
                        leftCountView.setText(String.valueOf(this.inputLimit - Util.getByteLength(inputEdit.getText().toString())));
                    } else {
                        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.inputLimit)});
                        leftCountView.setText(String.valueOf(this.inputLimit - inputEdit.length()));
                    }
                }
            } else {
                leftCountView.setVisibility(View.GONE);
                // Null or non-numeric content makes parseInt throw, so the editor starts at
                // inputLimit itself.
                int number = inputLimit;
                try {
                    number = Integer.parseInt(content);
                } catch (Exception e) {

                }

                lastNumber = number;
                inputEdit.setText(String.valueOf(number));
            }
            // Puts the cursor after the last character in both modes.
            inputEdit.setSelection(inputEdit.length());
        }
    }

    /**
     * The right button pops the back stack only when submitContent returns true, and the stack
     * popped is that of the activity ActivityManager reports on top.
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_right) {
            if (submitContent()) {
                FragmentActivity activity = ActivityManager.getInstance().getTopActivity();
                if (activity != null) {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    if (fm != null) {
                        fm.popBackStack();
                    }
                }
            }
        } else if (id == R.id.action_back) {
            // Back handling goes to a parent fragment first, then the host activity, and pops the
            // back stack only when neither implements BackPressedListener.
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null && parentFragment instanceof BackPressedListener) {
                ((BackPressedListener) parentFragment).onBackPressed(this);
            } else {
                Activity activity = getActivity();
                if (activity != null && activity instanceof BackPressedListener) {
                    ((BackPressedListener) activity).onBackPressed(this);
                } else {

                    final FragmentActivity activityPop = ActivityManager.getInstance().getTopActivity();
                    if (activityPop != null) {
                        FragmentManager fm = activityPop.getSupportFragmentManager();
                        if (fm != null) {
                            fm.popBackStack();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        // Hides the keyboard before the view is torn down, while the field still has its window
        // token.
        if (inputEdit != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
        super.onDestroyView();
    }

    /**
     * Returns false when the view has not been created or no Listener is found; the text passed on
     * has leading and trailing whitespace trimmed.
     */
    public final boolean submitContent() {
        if (inputEdit != null) {
            String text = inputEdit.getText().toString().trim();
            if (listener != null) {
                return listener.onContentSubmit(this, text);
            } else {
                Fragment parent = getParentFragment();
                if (parent != null && parent instanceof Listener) {
                    return ((Listener) parent).onContentSubmit(this, text);
                } else {
                    Activity context = getActivity();
                    if (context != null && context instanceof Listener) {
                        return ((Listener) context).onContentSubmit(this, text);
                    }
                }
            }
        }
        return false;
    }

}
