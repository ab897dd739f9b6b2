/*
 * Shows an untitled download progress dialog inflated from dialog_download_app and styled with
 * DialogStyle. onCreate sets the style, and onCreateView inflates the layout and makes the dialog
 * non-cancelable, so back presses and outside touches don't close it. onStart, which runs after
 * the view exists, looks up the progress bar and progress text and registers this class as the
 * cancel button's click listener.
 */
package com.obtalin.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obtalin.R;

public class DownloadDialog extends DialogFragment implements View.OnClickListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_download_app, container, false);
        setCancelable(false);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        ProgressBar progressBar = getView().findViewById(R.id.progress);
        TextView progressView = getView().findViewById(R.id.tv_progress);
        getView().findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }
}
