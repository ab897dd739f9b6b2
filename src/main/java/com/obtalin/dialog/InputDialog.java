/*
 * Text-entry dialog that shows a title, hint and initial text from its arguments and hands the
 * entered text to a Listener. newInstance packs the title, hint, initial text and length limit
 * into the arguments and keeps the listener on the instance only. onCreateView reads these values
 * back and sets up the EditText. onClick decides whether to call the listener and when to dismiss.
 * Every dismissal hides the keyboard first, and show adds the fragment with a commit that allows
 * state loss.
 */
package com.obtalin.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.AppApplication;
import com.obtalin.R;

public class InputDialog extends DialogFragment implements View.OnClickListener {
    public interface Listener {
        /**
         * Return true to close the dialog; false keeps it open with the text as typed.
         */
        boolean onConfirm(String inputString);
    }

    /**
     * Maximum number of characters; 0 or less means no length filter.
     */
    public int inputLimit = 0;
    public EditText inputView;
    public final int themeRes = -1;
    /**
     * Applied only when positive; nothing in this class sets it, so a caller has to assign it
     * before the view is created.
     */
    public int inputType = -1;
    public Listener listener;
    /**
     * Initial text from the arguments; when it is empty, every confirmation reaches the listener.
     */
    public String rawInput;

    public static void hideKeyboard(EditText et) {
        // Uses an application-level context, so it works while this fragment is detached; a null
        // view is skipped.
        InputMethodManager imm = (InputMethodManager) AppApplication.getAvalibleContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && et != null)
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    public static InputDialog newInstance(String title, String hint, String raw, int inputLimit, Listener listener) {
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("HINT", hint);
        args.putString("INPUT_RAW", raw);
        args.putInt("INPUT_LIMIT", inputLimit);

        InputDialog dialog = new InputDialog();
        dialog.setArguments(args);
        // Kept outside the arguments, so an instance rebuilt from saved state has no listener and
        // confirm only dismisses.
        dialog.listener = listener;
        return dialog;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            hideKeyboard(inputView);
            dismissAllowingStateLoss();
        } else if (id == R.id.btn_confirm) {
            if (listener != null) {
                String input = inputView.getText().toString();
                // The listener is called only when there was no initial text or the text changed;
                // confirming unchanged text, such as "Tom" left as "Tom", just closes the dialog.
                if (TextUtils.isEmpty(rawInput) || !input.equals(rawInput)) {
                    if (listener.onConfirm(input)) {
                        hideKeyboard(inputView);
                        dismissAllowingStateLoss();
                    }
                } else {
                    hideKeyboard(inputView);
                    dismissAllowingStateLoss();
                }
            } else {
                hideKeyboard(inputView);
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (themeRes != -1) {
            setStyle(STYLE_NO_TITLE, themeRes);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_input, container, false);
        inputView = view.findViewById(R.id.input);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // newInstance never sets OUTSIDE_CANCELABLE, so this falls back to cancelable.
            setCancelable(bundle.getBoolean("OUTSIDE_CANCELABLE", true));
            inputLimit = bundle.getInt("INPUT_LIMIT", 0);
            String titleStr = bundle.getString("TITLE", "");
            String hintStr = bundle.getString("HINT", "");
            rawInput = bundle.getString("INPUT_RAW", "");

            TextView titleView = view.findViewById(R.id.title);
            if (!TextUtils.isEmpty(titleStr)) {
                titleView.setText(titleStr);
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(hintStr)) {
                inputView.setHint(hintStr);
            }
            if (!TextUtils.isEmpty(rawInput)) {
                inputView.setText(rawInput);
                // Puts the cursor at the end of the prefilled text.
                inputView.setSelection(rawInput.length());
            }
            if (inputType > 0) {
                inputView.setInputType(inputType);
            }
        }
        // Replaces any filters from the layout with a single length cap: with a limit of 20,
        // characters beyond the 20th are dropped.
        if (inputLimit > 0) {
            InputFilter inputFilter = new InputFilter.LengthFilter(inputLimit);
            inputView.setFilters(new InputFilter[]{inputFilter});
        }

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        return view;
    }

    @Override
    public void show(FragmentManager manager, @Nullable String tag) {

        // Commits with state loss allowed, so showing after the host has saved its state doesn't
        // throw.
        FragmentTransaction trans = manager.beginTransaction();
        trans.add(this, tag);
        trans.commitAllowingStateLoss();
    }
}
