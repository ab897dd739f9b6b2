/*
 * Builds a dialog holding a single text field. OK trims the entry and, if anything is left, passes
 * it to IntentHelper.openWebView as both arguments. Cancel just closes the dialog.
 */
package com.obtalin.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obtalin.util.IntentHelper;

/**
 * Debug tool: opens the typed page in the app's web view, so its JS interface can be tried.
 */
public class TestWebInterfaceDialog extends DialogFragment {

    public static TestWebInterfaceDialog newInstance() {
        return new TestWebInterfaceDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final EditText urlInput = new EditText(requireContext());
        // The hint is only a placeholder. The text is passed on as typed, with no scheme added
        // here.
        urlInput.setHint("http://");
        return new AlertDialog.Builder(requireContext())
                .setView(urlInput)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String url = urlInput.getText().toString().trim();
                    // Blank or whitespace-only input closes the dialog without opening anything.
                    if (!TextUtils.isEmpty(url)) {
                        IntentHelper.openWebView(url, url);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
