/*
 * A message dialog with up to two buttons, whose texts come from the arguments built by
 * newInstance. Listeners live in public fields and are applied in onStart. onStart hides the
 * confirm button when its text is empty and the cancel button when cancelListener is null, and
 * removes the divider in either case. Showing and dismissing go through fragment calls that allow
 * state loss, so calls made after the host has saved its state do not fail with an
 * IllegalStateException.
 */
package com.obtalin.im.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.R;
import com.obtalin.util.BundleAndFilterFactory;

public class AlertDialog2 extends DialogFragment implements View.OnClickListener {
    /**
     * Applied to the message text in onStart; left at 0, the TextView falls back to its default
     * top-start alignment.
     */
    public int gravity;
    public Button confirmButton;
    public Button cancelButton;
    public View.OnClickListener confirmListener;
    public View divideLine;
    /**
     * Must be set before onStart; if it is null then, the cancel button is hidden.
     */
    public View.OnClickListener cancelListener;

    /**
     * Null button texts are stored as empty strings. An empty confirm text hides that button in
     * onStart, while the cancel button's visibility depends only on cancelListener.
     */
    public static AlertDialog2 newInstance(String content, String btnText, String canButton) {
        AlertDialog2 fragment = new AlertDialog2();
        Bundle bundle = BundleAndFilterFactory.bundleOf("content", content);
        if(btnText == null) {
            bundle.putString("button", "");
        } else {
            bundle.putString("button", btnText);
        }
        if(canButton == null) {
            bundle.putString("cancButton", "");
        } else {
            bundle.putString("cancButton", canButton);
        }
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert2, container, false);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        TextView tv = getView().findViewById(R.id.tv_version);
        tv.setText(getArguments().getString("content"));
        tv.setGravity(this.gravity);
        this.confirmButton = getView().findViewById(R.id.btn_confirm);
        String buttonText = getArguments().getString("button");
        confirmButton.setText(buttonText);
        Button cancelbtn = getView().findViewById(R.id.btn_cancel);
        String cancelBtn = getArguments().getString("cancButton");
        cancelbtn.setText(cancelBtn);
        divideLine = getView().findViewById(R.id.divide_line);
        this.cancelButton = getView().findViewById(R.id.btn_cancel);

        // With a null confirmListener the button falls back to this dialog's onClick, which only
        // dismisses it.
        if(!TextUtils.isEmpty(buttonText)) {
            setConfirmListener(confirmListener);
        } else {
            getView().findViewById(R.id.btn_confirm).setVisibility(View.GONE);
            cancelbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_btn_background_left_right_b));
            divideLine.setVisibility(View.GONE);
        }
        if(cancelListener != null) {
            if(cancelButton != null) {
                cancelButton.setOnClickListener(cancelListener);
            }
            this.cancelListener = cancelListener;
        } else {
            // If the confirm text was also empty, both buttons end up hidden.
            getView().findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            divideLine.setVisibility(View.GONE);
            if(this.confirmButton != null) {
                confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_btn_background_left_right_b));
            }
            // The cast assumes the confirm button sits in a LinearLayout; its margins are cleared
            // now that it stands alone.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)getView().findViewById(R.id.btn_confirm).getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            getView().findViewById(R.id.btn_confirm).setLayoutParams(layoutParams);
        }
    }

    /**
     * Before onStart the button is still null, so only the field is stored and onStart applies it
     * later; after that the button is wired at once.
     */
    public final void setConfirmListener(View.OnClickListener listener) {
        if(this.confirmButton != null) {
            this.confirmButton.setOnClickListener(listener == null ? this : listener);
        }
        this.confirmListener = listener;
    }

    @Override
    public final void dismiss() {
        this.dismissAllowingStateLoss();
    }

    @Override
    public final void onClick(View v) {
        this.dismissAllowingStateLoss();
    }

    @Override
    public final void show(FragmentManager fm, String tag) {
        try {
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(this, tag);
            trans.commitAllowingStateLoss();
        } catch(Exception exc) {
            exc.printStackTrace();
            return;
        }
    }
}
