/*
 * Lets the user type feedback and, for type 0, sends it as a user.complaintUser request about the
 * uid in the intent's args map. Setup builds a MessageFeedbackPresenter holding this activity, the
 * type, the args and a response listener registered on the SongDataMgr singleton for that command,
 * then starts it. A click validates the text and network, shows a loading dialog and sends the
 * request; releaseData destroys the presenter.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.http.volley.DataFilter;
import com.obtalin.R;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.controller.MessageFeedbackContact;
import com.obtalin.controller.MessageFeedbackPresenter;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.TipHelper;

import java.util.HashMap;

public class MessageFeedbackActivity extends BaseActivity implements MessageFeedbackContact.View, View.OnClickListener {
    /**
     * From the intent's type extra, 0 when absent; only 0 sends a request.
     */
    public int feedbackType;
    public MessageFeedbackPresenter presenter;
    public EditText feedbackEdit;
    public AlertLoadingDialog loadingDialog;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_feedback);

        feedbackType = getIntent().getIntExtra("type", 0);
        HashMap params = (HashMap) getIntent().getSerializableExtra("args");
        presenter = new MessageFeedbackPresenter(0);
        presenter.activity = this;
        presenter.type = feedbackType;
        presenter.params = params;
        DataFilter filter = BundleAndFilterFactory.filterFor("user.complaintUser");
        presenter.dataManager = SongDataMgr.getInstance();
        presenter.responseListener = new DataResponseListener(presenter);
        // The listener is filtered to the complaint command before the presenter starts.
        presenter.dataManager.addListener(presenter.responseListener, filter);
        presenter.start();

        feedbackEdit = ((EditText)findViewById(R.id.feedback));
        findViewById(R.id.action_right).setOnClickListener(this);
    }

    @Override
    public final void releaseData() {
        // Destroys and drops the presenter; a second call does nothing.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    public void onClick(View v) {
        MessageFeedbackPresenter presenter = this.presenter;
        // Reads the input through presenter.activity, which setup set to this activity.
        MessageFeedbackActivity activity = presenter.activity;
        String content = activity.feedbackEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            TipHelper.show(R.string.content_empty, Toast.LENGTH_SHORT);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            TipHelper.show(R.string.network_unavailable, Toast.LENGTH_SHORT);
            return;
        }
        // Any earlier loading dialog is dismissed first; commitAllowingStateLoss lets the add go
        // through even after the activity state is saved.
        activity.dismissLoadingDialog();
        activity.loadingDialog = AlertLoadingDialog.newInstance("\u52a0\u8f09\u4e2d", false);
        activity.getSupportFragmentManager().beginTransaction().add(activity.loadingDialog, "loading").commitAllowingStateLoss();
        // only the user complaint type sends a request
        if (presenter.type != 0) {
            activity.dismissLoadingDialog();
            return;
        }
        // The uid must be present in the args map and its text must parse as a long.
        long uid = Long.parseLong(presenter.params.get("uid").toString());
        // Arguments are key/value pairs in order; the loading dialog is left showing after
        // sending.
        presenter.dataManager.sendRequest(null, "user.complaintUser", new String[]{
                "cmd", "user.complaintUser",
                "uid", String.valueOf(uid),
                "body", content});
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
