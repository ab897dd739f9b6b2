/*
 * Opens the debug activity's web view, titled "WebView", on whatever address is typed into its URL
 * field.
 */
package com.obtalin.activity;

import android.view.View;
import android.widget.EditText;

import com.obtalin.R;

public final class DebugWebViewClickListener implements View.OnClickListener {
    public final DebugActivity activity;

    public DebugWebViewClickListener(DebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DebugActivity activity = this.activity;
        // The field is read at click time, so edits made just before the tap are used.
        activity.openWebView("WebView", ((EditText)activity.findViewById(R.id.et_url)).getText().toString(), true);
    }
}
