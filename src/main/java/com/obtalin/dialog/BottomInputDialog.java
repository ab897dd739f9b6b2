/*
 * Shows a bottom sheet with a text input, an optional title, hint and preset text, and a character
 * counter when a limit is given. Everything is read from the arguments in onCreateView under the
 * keys OUTSIDE_CANCELABLE, INPUT_LIMIT, TITLE, HINT, CONFORM and INPUT_RAW. onCreate sets full
 * width, content height and bottom gravity, so the base class shows it in a full-screen
 * edge-to-edge window. Both buttons hide the keyboard and dismiss.
 */
package com.obtalin.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtalin.R;

import java.util.Locale;

public class BottomInputDialog extends BaseCustomDialog implements View.OnClickListener {
    public EditText inputView;
    public TextView limitText;
    /**
     * 0 or less means no length filter and no counter.
     */
    public int inputLimit = 0;
    /**
     * Preset text from INPUT_RAW; it stays null when there are no arguments.
     */
    public String rawInput;


    @Override
    public final void onClick(View v) {
        // Both branches do the same thing: the keyboard is hidden first, then the dialog is
        // dismissed.
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            hideKeyboard(inputView);
            dismissAllowingStateLoss();
        } else if (id == R.id.btn_confirm) {
            hideKeyboard(inputView);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate, which only picks the theme; the base class reads these later
        // when it builds the content and the window.
        width = WindowManager.LayoutParams.MATCH_PARENT;
        height = WindowManager.LayoutParams.WRAP_CONTENT;
        gravity = Gravity.BOTTOM;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_input, container, false);
        inputView = view.findViewById(R.id.input);
        limitText = view.findViewById(R.id.input_limit);
        TextView confirmBtn = view.findViewById(R.id.btn_confirm);
        Bundle arguments = getArguments();
        // Without arguments the fragment keeps its default cancelable state, no limit and the
        // layout's own texts.
        if (arguments != null) {
            setCancelable(arguments.getBoolean("OUTSIDE_CANCELABLE", true));
            inputLimit = arguments.getInt("INPUT_LIMIT", 0);
            String title = arguments.getString("TITLE", "");
            String hint = arguments.getString("HINT", "");
            String conform = arguments.getString("CONFORM", "");
            rawInput = arguments.getString("INPUT_RAW", "");
            TextView titleView = view.findViewById(R.id.title);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                // An empty title removes the title view instead of showing it blank.
                titleView.setVisibility(View.GONE);
            }
            // An empty CONFORM keeps the layout's button text.
            if (!TextUtils.isEmpty(conform)) {
                confirmBtn.setText(conform);
            }
            if (!TextUtils.isEmpty(hint)) {
                inputView.setHint(hint);
            }
            if (!TextUtils.isEmpty(rawInput)) {
                inputView.setText(rawInput);
            }
        }
        // Counter example: a limit of 20 with the preset hello reads 5/20 and is updated after
        // each edit, and the LengthFilter stops typing past 20 characters.
        if (inputLimit > 0) {
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputLimit)});
            limitText.setText(String.format(Locale.getDefault(), "%d/%d", inputView.length(), inputLimit));
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    limitText.setText(String.format(Locale.getDefault(), "%d/%d", s.length(), inputLimit));
                }
            });
        }
        // Both confirm and btn_cancel in the layout are wired to onClick.
        confirmBtn.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return view;
    }
}
