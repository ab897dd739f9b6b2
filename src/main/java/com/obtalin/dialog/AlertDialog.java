/*
 * Shows a titled message with up to two buttons as a dialog fragment. newInstance packs the title,
 * content, button texts and the outside-cancel flag into the arguments. onCreateView applies the
 * cancel flag, and onStart fills the inflated layout from those arguments. The button listeners
 * and the content gravity live in plain fields, so callers set them before showing, and onStart
 * binds them once the buttons exist. A confirm button with no listener falls back to onClick,
 * which dismisses; a cancel button with no listener is hidden.
 */
package com.obtalin.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.R;

public class AlertDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    /**
     * Both buttons are looked up in onStart, so they are null until then; the listener setters
     * check for that and meanwhile only store the listener.
     */
    public Button confirmButton;
    public Button cancelButton;
    /**
     * Line between the two buttons; it is hidden whenever only one button shows.
     */
    public View divideLine;
    /**
     * Applied to the content text in onStart; it stays 0 unless a caller sets it before then.
     */
    public int gravity;
    /**
     * Kept so onStart can bind them later; a null cancel listener makes onStart hide the cancel
     * button.
     */
    public View.OnClickListener confirmListener;
    public View.OnClickListener cancelListener;

    /** A dialog that a tap outside does not close. */
    public static AlertDialog newInstance(String title, CharSequence content, String btn, String cancelBtn) {
        return newInstance(title, content, btn, cancelBtn, false);
    }

    /**
     * Null button texts become empty strings, so onStart can test them with TextUtils.isEmpty; an
     * empty confirm text hides the confirm button.
     */
    public static AlertDialog newInstance(String title, CharSequence content, String btn, String cancelBtn,
                                          boolean outsideCancelable) {
        AlertDialog fragDialog = new AlertDialog();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("title", title);
        bundle.putCharSequence("content", content);

        if (null == btn) {
            btn = "";
        }
        bundle.putString("button", btn);
        if (null == cancelBtn) {
            cancelBtn = "";
        }
        bundle.putString("cancButton", cancelBtn);

        //外部是否能够取消
        bundle.putBoolean("outSideCancelable", outsideCancelable);

        fragDialog.setArguments(bundle);
        return fragDialog;
    }

    public final void setListeners(View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        setConfirmListener(confirmListener);
        setCancelListener(cancelListener);
    }

    public final void setCancelListener(View.OnClickListener cancelListener) {
        if (null != cancelButton) {
            // A null listener binds this class's onClick, so the button still dismisses the
            // dialog.
            cancelButton.setOnClickListener(null == cancelListener ? this : cancelListener);
        }
        this.cancelListener = cancelListener;
    }

    public final void setConfirmListener(View.OnClickListener confirmListener) {
        if (null != confirmButton) {
            confirmButton.setOnClickListener(null == confirmListener ? this : confirmListener);
        }
        this.confirmListener = confirmListener;
    }

    // Default handler for buttons that have no listener of their own
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public final void dismiss() {
        // Does nothing when the fragment has no activity or the activity is finishing; otherwise
        // it dismisses without the state-saved check, so it can run after onSaveInstanceState.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update_alert, container, false);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // The missing-flag default is true, but newInstance always writes the flag, false for
            // the four-argument form; setCancelable also governs the back key.
            boolean outsideCancelable = bundle.getBoolean("outSideCancelable", true);
            setCancelable(outsideCancelable);   //点击外部是否能够取消
        }
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();

        Activity activity = getActivity();
        // Views are filled on each start, only while the activity is alive; every text comes from
        // the arguments written by newInstance.
        if (activity != null && !activity.isFinishing()) {
            TextView carText = getView().findViewById(R.id.tv_version);
            carText.setText(getArguments().getCharSequence("content"));
            carText.setGravity(this.gravity);

            TextView title = getView().findViewById(R.id.title);
            title.setText(getArguments().getCharSequence("title"));

            confirmButton = getView().findViewById(R.id.btn_confirm);
            String btn = getArguments().getString("button");
            confirmButton.setText(btn);

            Button cancelBtn = (Button) getView().findViewById(R.id.btn_cancel);
            cancelBtn.setText(getArguments().getString("cancButton"));

            divideLine = getView().findViewById(R.id.divide_line);  //两个button中间的分割线
            cancelButton = getView().findViewById(R.id.btn_cancel);
            //设置点击监听
            if (!TextUtils.isEmpty(btn)) {
                setConfirmListener(confirmListener);
            } else {
                //隐藏button，显示当个取消按钮
                getView().findViewById(R.id.btn_confirm).setVisibility(View.GONE);
                // With the confirm button gone, the cancel button takes the background for a lone
                // button and the divider is hidden.
                cancelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_btn_background_left_right_b));
                divideLine.setVisibility(View.GONE);
            }

            // Without a cancel listener the cancel button is hidden even if it has text, the
            // confirm button takes the lone-button background, and its margins are zeroed; if the
            // confirm text was also empty, neither button shows.
            if (null != cancelListener) {
                setCancelListener(cancelListener);
            } else {
                //隐藏取消按钮，只显示确定按钮
                getView().findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                divideLine.setVisibility(View.GONE);
                if (null != confirmButton) {
                    confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_btn_background_left_right_b));
                }
                LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) getView()
                        .findViewById(R.id.btn_confirm).getLayoutParams();
                ps.setMargins(0, 0, 0, 0);
                getView().findViewById(R.id.btn_confirm).setLayoutParams(ps);
            }
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Routes the dialog's key events to onKey, which returns false so every key keeps its
        // default handling.
        getDialog().setOnKeyListener(this);
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public final void show(FragmentManager fm, String tag) {
        // Adds the fragment through its own transaction committed with commitAllowingStateLoss, so
        // showing after the host has saved its state does not throw.
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
