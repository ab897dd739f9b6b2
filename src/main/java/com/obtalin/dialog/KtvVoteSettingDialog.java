/*
 * Builds a vote for a KTV room. The title comes from an input field, and the candidates are picked
 * in KtvVoteUserSelectActivity and returned as a list of user ids. Submit sends kara::openVote and
 * cancel sends kara::closeVote through KtvProtoController. Replies arrive as EventBus events: a
 * successful open closes the dialog, and any close reply closes it too. The dialog is registered
 * on the bus for its whole lifetime, from onCreate to onDestroy.
 */
package com.obtalin.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtalin.R;
import com.obtalin.activity.KtvVoteUserSelectActivity;
import com.obtalin.event.KtvVote;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.util.TipHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Lets a room admin start a vote among chosen users (kara::openVote) or end the running one
 * (kara::closeVote). The room is given as ROOM_ID.
 */
public class KtvVoteSettingDialog extends BaseCustomDialog implements View.OnClickListener {
    /**
     * This request code ties the user picker's result back to onActivityResult.
     */
    public static final int REQUEST_USERS = 1;
    public int roomId;
    /**
     * The list starts empty, so submit is refused until at least two users have been picked.
     */
    public ArrayList<Integer> users = new ArrayList<>();
    public EditText titleInput;
    public TextView usersView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The arguments must be set, or this call throws; a missing ROOM_ID reads as 0.
        roomId = getArguments().getInt("ROOM_ID");
        // Registering here and unregistering in onDestroy means vote replies still reach this
        // dialog while the picker activity is in front.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_ktv_vote_setting, container, false);
    }

    @Override
    public void onContentViewCreated(@NonNull View contentView) {
        titleInput = findView(R.id.edit_input);
        usersView = findView(R.id.tv_vote_users);
        usersView.setOnClickListener(this);
        findView(R.id.tv_submit).setOnClickListener(this);
        findView(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_vote_users) {
            Intent intent = new Intent(getActivity(), KtvVoteUserSelectActivity.class);
            // The current selection goes out under USERS, and the picker's answer is read back
            // under the same key.
            intent.putIntegerArrayListExtra("USERS", users);
            startActivityForResult(intent, REQUEST_USERS);
        } else if (id == R.id.tv_submit) {
            String title = titleInput.getText().toString().trim();
            // A vote needs a title and at least two users to choose between.
            if (TextUtils.isEmpty(title) || users.size() < 2) {
                TipHelper.showStringRes(R.string.vote_illegle, Toast.LENGTH_SHORT);
                return;
            }
            // The ids are sent comma-joined: picking users 12, 34 and 56 sends "12,34,56".
            KtvProtoController.sendCommand("kara::openVote", String.valueOf(roomId), title, TextUtils.join(",", users));
        } else if (id == R.id.tv_cancel) {
            // Closing needs no title or users; it ends whatever vote the room has running.
            KtvProtoController.sendCommand("kara::closeVote", String.valueOf(roomId));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the picker is cancelled or returns no data, the earlier selection is kept.
        if (requestCode == REQUEST_USERS && resultCode == Activity.RESULT_OK && data != null) {
            users = data.getIntegerArrayListExtra("USERS");
            // The label shows the count, for example the vote_add_users text followed by " (3)".
            usersView.setText(getString(R.string.vote_add_users) + " (" + users.size() + ")");
        }
    }

    public void onEventMainThread(KtvVote.KtvOpenVoteRes res) {
        // Only code 0 counts as success; any other code shows the invalid-vote tip and leaves the
        // dialog open for edits.
        TipHelper.showStringRes(res.code == 0 ? R.string.vote_success : R.string.vote_illegle, Toast.LENGTH_SHORT);
        if (res.code == 0) {
            dismissAllowingStateLoss();
        }
    }

    public void onEventMainThread(KtvVote.KtvCloseVoteRes res) {
        // The reply's code is not checked, so every close reply dismisses the dialog; the
        // state-loss variant lets a late event dismiss it after the state has been saved.
        dismissAllowingStateLoss();
    }
}
