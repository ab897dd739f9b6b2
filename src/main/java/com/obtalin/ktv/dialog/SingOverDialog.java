/*
 * Shows a frameless dialog 300dp wide that fills four text lines from a comma-separated args
 * string and offers close and replay actions. onCreate sets the size and reads the string, and
 * onActivityCreated splits it into the lines once the views exist.
 */
package com.obtalin.ktv.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtalin.R;
import com.obtalin.dialog.BaseCustomDialog;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.Util;

public class SingOverDialog extends BaseCustomDialog implements View.OnClickListener {
    public LinearLayout menuLayout;
    /**
     * Comma-separated values read from the args argument in onCreate.
     */
    public String statsArgs;
    public final int widthDp = 300;

    @Override
    public int getDialogStyle() {
        return STYLE_NO_FRAME;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_ktv_sing_over, container, false);
    }

    @Override
    public void onContentViewCreated(View rootView) {
        menuLayout = (LinearLayout) findView(R.id.ll_menu);
        findView(R.id.close).setOnClickListener(this);
        findView(R.id.img_close).setOnClickListener(this);
        findView(R.id.replay_tv).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty or missing string leaves the layout's own texts. Otherwise the string needs at
        // least four comma-separated parts, and the first four children of ll_menu must be
        // TextViews. For "12,30,500,4", the four lines get 12, 30, 500 and 4 in order.
        if (!TextUtils.isEmpty(statsArgs)) {
            String[] args = statsArgs.split(",");
            ((TextView)menuLayout.getChildAt(0)).setText(getString(R.string.loves, args[0]));
            ((TextView)menuLayout.getChildAt(1)).setText(getString(R.string.listen_fans, args[1]));
            ((TextView)menuLayout.getChildAt(2)).setText(getString(R.string.gold_and_gift, args[2]));
            ((TextView)menuLayout.getChildAt(3)).setText(getString(R.string.new_focus, args[3]));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Size, animation flag and args are set before super.onCreate, so they are in place when
        // the base class's onCreate runs. getArguments() must be non-null here.
        width = Util.dpToPxContext(getActivity(), widthDp);
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        animated = false;
        statsArgs = getArguments().getString("args");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both close controls only dismiss. Replay opens the local song screen and uses
        // dismissAllowingStateLoss, so the dismiss does not fail if state was already saved.
        if (id == R.id.close || id == R.id.img_close) {
            dismiss();
        } else if (id == R.id.replay_tv) {
            IntentHelper.startLocalSongActivity(true);
            dismissAllowingStateLoss();
        }
    }
}
