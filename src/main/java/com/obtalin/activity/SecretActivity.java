/*
 * Shows a privacy screen with two check boxes, one for all people and one for followed people. The
 * initial state comes from the "receive_type" preference, which defaults to 0. Tapping either row
 * checks its box and unchecks the other. Changes to each box go to its own listener class, which
 * receives this activity.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtalin.Configure;
import com.obtalin.R;

public class SecretActivity extends BaseActivity implements View.OnClickListener{
    public static final int DEFAULT_RECEIVE_TYPE = 0;

    public CheckBox allPersonCheckBox;
    public CheckBox focusedPersonCheckBox;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_secret);

        findViewById(R.id.focused_person_layout).setOnClickListener(this);
        findViewById(R.id.all_person_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText(R.string.secret);
        // A stored 0 unchecks the followed box and any other value unchecks the all box; only
        // unchecking calls are made here, so the other box keeps its layout state.
        int type=Configure.getInstance().prefs.getInt("receive_type", DEFAULT_RECEIVE_TYPE);
        allPersonCheckBox = (CheckBox)findViewById(R.id.all_person_cb);
        allPersonCheckBox.setOnCheckedChangeListener(new AllPersonCheckedListener(this));

        focusedPersonCheckBox=(CheckBox)findViewById(R.id.focused_person_cb);
        focusedPersonCheckBox.setOnCheckedChangeListener(new FocusedPersonCheckedListener(this));
        // The followed box cannot be toggled directly; the row click handler below still sets it.
        focusedPersonCheckBox.setEnabled(false);
        if(type==DEFAULT_RECEIVE_TYPE)
            focusedPersonCheckBox.setChecked(false);
        else
            allPersonCheckBox.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.focused_person_layout) {
            // Row clicks keep the two boxes mutually exclusive by setting both every time.
            allPersonCheckBox.setChecked(false);
            focusedPersonCheckBox.setChecked(true);
        } else if (id == R.id.all_person_layout) {
            allPersonCheckBox.setChecked(true);
            focusedPersonCheckBox.setChecked(false);
        }
    }
}
