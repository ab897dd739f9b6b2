/*
 * Asks a judge to confirm a recommendation, or tells them none is possible, depending on the show
 * type. The dialog builds a RecommendPresenter, gives it this dialog and the shared SongDataMgr,
 * and registers it for judge.judgeSong replies. The recommend button sends the request with the
 * song, uid and objCheck from the arguments, and the presenter reports back through
 * onRecommendResult. The presenter is destroyed together with the view.
 */
package com.obtalin.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.http.volley.DataFilter;
import com.obtalin.R;
import com.obtalin.controller.RecommendContact;
import com.obtalin.controller.RecommendPresenter;
import com.obtalin.fragments.NormalDialogFragment;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TipHelper;

/**
 * A judge recommends the work being played ("judge.judgeSong"). Show type 2 asks to recommend; type 1
 * only tells the judge this work can't be recommended now.
 */
public class RecommendDialog extends NormalDialogFragment implements RecommendContact.View {
    public RecommendPresenter presenter;
    public TextView messageView;
    public View recommendButton;
    public int showType;

    /**
     * All inputs travel in the fragment arguments, so they are rebuilt with the dialog after a
     * configuration change.
     */
    public static RecommendDialog newInstance(int showType, int uid, long songId, boolean objCheck) {
        RecommendDialog dialog = new RecommendDialog();
        Bundle args = new Bundle();
        args.putInt("showType", showType);
        args.putInt("uid", uid);
        args.putLong("songId", songId);
        args.putBoolean("objCheck", objCheck);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_recommend, container, false);
    }

    @Override
    public void onContentViewCreated(@NonNull View view) {
        final Bundle args = getArguments();
        messageView = view.findViewById(R.id.message);
        recommendButton = view.findViewById(R.id.btn_recommend);
        // Cancel only closes the dialog; it sends nothing to the server.
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        presenter = new RecommendPresenter();
        presenter.dialog = this;
        presenter.dataMgr = SongDataMgr.getInstance();
        // The filter keeps the presenter limited to judge.judgeSong replies from the shared data
        // manager.
        presenter.dataMgr.registerListener(presenter, new DataFilter("judge.judgeSong"));
        recommendButton.setOnClickListener(v -> {
            // The button is disabled while the request is in flight, so it cannot be sent twice; a
            // failure or a new show type enables it again.
            recommendButton.setEnabled(false);
            // objCheck is sent as "1" or "0", and the ids are sent as decimal strings.
            presenter.dataMgr.request(null, "judge.judgeSong", "cmd", "judge.judgeSong",
                    "song", String.valueOf(args.getLong("songId")),
                    "uid", String.valueOf(args.getInt("uid")),
                    "objCheck", args.getBoolean("objCheck") ? "1" : "0");
        });
        // This must run after both views are found above, because it writes to them.
        updateShowType(args.getInt("showType"));
    }

    public void updateShowType(int type) {
        showType = type;
        recommendButton.setEnabled(true);
        // Any type other than 2, not only 1, hides the button and shows the cannot-recommend
        // message.
        recommendButton.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        messageView.setText(type == 2 ? R.string.judge_man_recomment : R.string.judge_woman_recomment);
    }

    /** result 1: recommended; 2: failed with the server's code and message. */
    public void onRecommendResult(int result, int code, String message) {
        // Any result other than 1 is treated as a failure.
        if (result == 1) {
            TipHelper.showStringRes(R.string.recommend, Toast.LENGTH_SHORT);
            dismissAllowingStateLoss();
        } else {
            // After a failure the button is enabled again so the judge can retry, and the server's
            // code and message are shown.
            recommendButton.setEnabled(true);
            StatusCodeUtils.showError(code, message);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is null if the view was destroyed before onContentViewCreated ran.
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
