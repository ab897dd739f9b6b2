/*
 * Bottom sheet with one numeric field whose hint, minimum, maximum, default value and maximum
 * width in ems come from arguments. A TextWatcher trims edits that fail to parse as an int or
 * exceed the maximum, and enables submit only at or above the minimum. Submit posts a ShowEvent
 * with code 2083 carrying the number, or 0 when the field is empty, then dismisses.
 */
package com.obtalin.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtalin.R;
import com.obtalin.event.ShowEvent;

import de.greenrobot.event.EventBus;

public class NumberInputDialog extends BaseCustomDialog implements View.OnClickListener, TextWatcher,View.OnFocusChangeListener {
    public String hint;
    public int currentGold;
    public int maxInput;
    public int minInput;
    public int maxEms;
    public TextView submitButton;
    public EditText inputEdit;

    @Override
    public void onContentViewCreated(View v) {
        inputEdit = (EditText) findView(R.id.edit_input);
        inputEdit.setHint(hint);
        inputEdit.setOnFocusChangeListener(this);
        inputEdit.setFocusable(true);
        inputEdit.requestFocus();
        inputEdit.addTextChangedListener(this);
        submitButton = (TextView) findView(R.id.tv_submit);
        submitButton.setOnClickListener(this);
        // The default is prefilled only when positive, with the cursor placed at the end.
        if (currentGold > 0) {
            inputEdit.setText(String.valueOf(currentGold));
            inputEdit.setSelection(inputEdit.getText().length());
        }
        if(maxEms > 0) {
            inputEdit.setMaxEms(maxEms);
        }
        String text = inputEdit.getText().toString();
        // The initial button state is enabled only when there is prefilled text.
        boolean enable = !TextUtils.isEmpty(text);
        submitButton.setEnabled(enable);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && s.length() > 0) {
            // The input is parsed as an int; a value that overflows int loses its last character.
            int temp;
            try {
                temp = Integer.parseInt(s.toString());
            } catch (NumberFormatException e) {
                s.delete(s.length() - 1, s.length());
                inputEdit.setSelection(s.length());
                return;
            }
            // With a minimum of 10, typing "5" disables submit and "50" enables it.
            if (temp >= minInput) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
            // A parsed value of 0, such as "0" or "00", clears the field. That edit re-enters this
            // watcher with empty text, which enables submit.
            if (temp == 0) {
                s.delete(0, s.length());
            } else {
                // With a maximum of 100, typing "1000" parses to 1000 and the last character is
                // removed, leaving "100".
                if (temp > maxInput) {
                    s.delete(s.length() - 1, s.length());
                    inputEdit.setSelection(s.length());
                }
            }
        } else {
            // An empty field keeps submit enabled, and onClick then posts 0.
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            String str = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(str)) {
                int input = Integer.parseInt(str);
                EventBus.getDefault().post(new ShowEvent(2083, input));
                dismiss();
            } else {
                EventBus.getDefault().post(new ShowEvent(2083, 0));
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        width =  ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        gravity = Gravity.BOTTOM;
        // getArguments() is dereferenced without a check, so this dialog needs an arguments
        // bundle. A missing max_input reads as 0.
        maxEms = getArguments().getInt("max_ems",0);
        //显示内容
        hint = getArguments().getString("hint");
        //最大输入数字（不一定）
        maxInput = getArguments().getInt("max_input");
        //最小输入数字（不一定）
        minInput = getArguments().getInt("min_input", 0);
        //缺省数字
        currentGold = getArguments().getInt("CurrentGold", 0);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_input, container, false);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Keeps the keyboard shown whenever the field gains focus, including the requestFocus
            // call made when the content view is set up.
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

}
