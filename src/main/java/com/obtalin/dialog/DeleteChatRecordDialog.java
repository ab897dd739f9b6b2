/*
 * Shows a confirmation dialog for deleting one chat record, which is passed in the arguments under
 * "Data", with a checkbox whose state is remembered for each user. onCreate reads the record and
 * the saved checkbox preference for the current uid, which defaults to true. onCreateDialog builds
 * an AlertDialog that uses the checkbox as its view. onCheckedChanged writes each toggle back to
 * preferences and recolours the box. onClick deletes the record on the positive button and, while
 * the box is checked, also clears unread state for that record.
 */
package com.obtalin.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.im.model.RecordListInfo;
import com.obtalin.im.utils.ChatMsgHelper;

public class DeleteChatRecordDialog extends DialogFragment implements DialogInterface.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Read once in onCreate; onCreateDialog uses its density to turn dp values into pixels.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Null when the arguments carry no "Data" parcelable, in which case confirming deletes
     * nothing.
     */
    public RecordListInfo recordInfo;
    /**
     * Mirrors the checkbox: it is seeded from preferences in onCreate and updated on each toggle
     * before onClick reads it.
     */
    public boolean autoDeleteRecord;


    /**
     * Saves the new state under "delete_auto_record_" plus the uid, so each logged-in user keeps
     * their own choice, then swaps the text colour to match.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Configure configure = Configure.getInstance();
        int uid = AppData.instance.tokenInfo.uid;
        SharedPreferences.Editor editor = configure.preferences;
        editor.putBoolean("delete_auto_record_" + uid, isChecked);
        editor.apply();
        autoDeleteRecord = isChecked;
        CheckBox checkBox = (CheckBox) buttonView;
        if (isChecked) {
            checkBox.setTextColor(getResources().getColor(R.color.im_delete_cbo_checked));
        } else {
            checkBox.setTextColor(getResources().getColor(R.color.im_delete_cbo_un_checked));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button is registered with a null listener, so only the positive button
        // leads to a delete; the null check covers arguments without a record.
        if (which == DialogInterface.BUTTON_POSITIVE && recordInfo != null) {
            ChatMsgHelper.instance.deleteRecord(recordInfo.recordId);
            // The extra clearUnread call uses the current uid and the same record id, and runs
            // only while the checkbox is ticked.
            if (autoDeleteRecord) {
                ChatMsgHelper.instance.clearUnread(AppData.instance.tokenInfo.uid, recordInfo.recordId);
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        // getArguments() must be non-null here, so the dialog has to be created with a Bundle.
        recordInfo = getArguments().getParcelable("Data");

        Configure configure = Configure.getInstance();
        int uid = AppData.instance.tokenInfo.uid;
        // Defaults to true, so a user who never toggled the box sees it checked.
        autoDeleteRecord = configure.preferences.getBoolean("delete_auto_record_" + uid, true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.deleteChatRecordDlgStyle);
        builder.setTitle(R.string.im_delete_hint);

        CheckBox checkBox = new CheckBox(getContext());
        // This grey is overwritten a few lines below by one of the two state colours.
        checkBox.setTextColor(Color.parseColor("#B5B9BE"));
        checkBox.setText(R.string.im_delete_associated);
        // 4 dp of left padding between the box drawable and its label; at density 2.0 this is 8
        // px.
        checkBox.setPadding((int) (4 * displayMetrics.density), 0, 0, 0);
        // The listener is attached before setChecked, so when autoDeleteRecord is true the
        // callback fires once here and saves the same value again.
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setGravity(Gravity.CENTER_VERTICAL);
        checkBox.setButtonDrawable(R.drawable.dialog_im_delete_cbo_selector);
        checkBox.setChecked(autoDeleteRecord);
        if (autoDeleteRecord) {
            checkBox.setTextColor(getResources().getColor(R.color.im_delete_cbo_checked));
        } else {
            checkBox.setTextColor(getResources().getColor(R.color.im_delete_cbo_un_checked));
        }
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // Left inset in dp for the checkbox view; at density 3.0 it becomes 90 px, and the 10 dp
        // top inset becomes 30 px.
        float HORIZONTAL_DENSITY = 30;
        float density = displayMetrics.density;
        builder.setPositiveButton(R.string.im_delete_submit, this);
        builder.setNegativeButton(R.string.im_delete_cancel, null);
        AlertDialog dialog = builder.create();
        // The view and its insets are set on the built dialog after create(), with no right or
        // bottom inset.
        dialog.setView(checkBox, (int) (HORIZONTAL_DENSITY * density), (int) (10 * density), 0, 0);
        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // An exception from the fragment transaction, such as one raised when showing after the
        // host has saved its state, is printed instead of propagated, so the dialog then does not
        // appear.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
