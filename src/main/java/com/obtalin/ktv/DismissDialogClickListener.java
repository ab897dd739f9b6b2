/*
 * Click listener that closes the dialog passed to its constructor by calling
 * dismissAllowingStateLoss on it when the bound view is tapped.
 */
package com.obtalin.ktv;

import android.view.View;

import com.obtalin.dialog.AlertDialog;

/**
 * 关闭对话框点击事件
 */
public final class DismissDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 关闭对话框
     */
    @Override
    public void onClick(View view) {
        dialog.dismissAllowingStateLoss();
    }
}
