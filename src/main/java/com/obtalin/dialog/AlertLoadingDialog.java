/*
 * Shows a progress dialog with a title. newInstance stores the title and the cancelable flag in
 * the arguments, and onCreateView applies them. progressText and titleText are exposed so the
 * caller can update them, and a cancel of the dialog is forwarded to cancelListener.
 */
package com.obtalin.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obtalin.R;

public class AlertLoadingDialog extends DialogFragment implements View.OnClickListener {
    public TextView progressText;
    public TextView titleText;
    /**
     * Called from onCancel with null as its view argument.
     */
    public View.OnClickListener cancelListener;

    public static AlertLoadingDialog newInstance(String title, boolean cancelable) {
        AlertLoadingDialog fragment = new AlertLoadingDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("cancelable", cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs when the dialog is cancelled, such as by back or an outside tap while cancelable;
     * dismiss() alone does not trigger it.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (null != cancelListener) {
            cancelListener.onClick(null);
        }
    }


    @Override
    public final void onClick(View v) {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading_alert, container, false);
        // Arguments are read without a null check, so the fragment must be built by newInstance;
        // an empty title leaves the layout's own title text.
        setCancelable(getArguments().getBoolean("cancelable", true));
        titleText = view.findViewById(R.id.title);
        String titleStr = getArguments().getString("title", "");
        if (!TextUtils.isEmpty(titleStr)) {
            titleText.setText(titleStr);
        }
        progressText = view.findViewById(R.id.tv_progress);

        return view;
    }
}
