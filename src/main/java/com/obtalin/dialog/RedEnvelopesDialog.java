/*
 * Builds and sends a room red envelope. The amount and count fields drive three derived values:
 * the coin total in consume, the cost description, and whether submit is enabled. Watchers and the
 * mode listener recompute these on every edit. Submit posts redpacket.setRoomRedpacket through the
 * shared SongDataMgr, and the reply goes to a RedEnvelopesPresenter registered for that command.
 * The submitting flag keeps the button locked until setSubmitState is called with false.
 */
package com.obtalin.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.http.volley.DataFilter;
import com.obtalin.R;
import com.obtalin.controller.RedEnvelopesPresenter;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.DataResponseListener;

import listeners.RedEnvelopesAmountWatcher;
import listeners.RedEnvelopesClickListener;
import listeners.RedEnvelopesConfirmListener;
import listeners.RedEnvelopesCountWatcher;
import listeners.RedEnvelopesModeListener;

/**
 * Hands out a red envelope in the current KTV room ("redpacket.setRoomRedpacket"). Mode 1 is lucky
 * (the amount is the total, split at random), mode 0 normal (the amount is what each one gets). Sent
 * to the user on the mic (send type 2) or by the presenter to the room (send type 1).
 */
public class RedEnvelopesDialog extends DialogFragment implements View.OnClickListener {
    public EditText costInput;
    public EditText countInput;
    public TextView costDescView;
    public TextView consumeView;
    public View submitButton;
    public RadioGroup modeGroup;
    /**
     * 1 means lucky and 0 means normal; it is the type value sent with the request.
     */
    public int mode;
    /**
     * The smallest amount accepted in the amount field, in either mode.
     */
    public int minValue;
    /**
     * 2 sends to the user on the mic and 1 sends to the room; it is fixed at creation.
     */
    public int sendType;
    /**
     * The coin total last computed by updateConsume; this is what submit sends.
     */
    public int consume;
    /**
     * While true, the submit button stays disabled whatever the inputs say.
     */
    public boolean submitting;
    public RedEnvelopesPresenter presenter;

    public static RedEnvelopesDialog newInstance(int mode, int minValue, int targetType) {
        RedEnvelopesDialog dialog = new RedEnvelopesDialog();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("minValue", minValue);
        // Only targetType 0 gives send type 2; every other value gives 1.
        args.putInt("sendType", targetType == 0 ? 2 : 1);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_red_envelopes, container, false);
        Bundle args = getArguments();
        mode = args.getInt("mode");
        minValue = args.getInt("minValue");
        sendType = args.getInt("sendType");
        costInput = view.findViewById(R.id.ktv_red_envelopes_cost);
        countInput = view.findViewById(R.id.ktv_red_envelopes_count);
        costDescView = view.findViewById(R.id.ktv_red_envelopes_cost_desc);
        consumeView = view.findViewById(R.id.ktv_red_envelopes_consume);
        submitButton = view.findViewById(R.id.ktv_red_envelopes_submit);
        modeGroup = view.findViewById(R.id.ktv_red_envelopes_dispatch_mode);
        ((TextView) view.findViewById(R.id.ktv_red_envelopes_notice)).setText(getString(R.string.ktv_red_envelopes_min_cost, minValue));
        // Any mode other than 1 selects normal.
        modeGroup.check(mode == 1 ? R.id.ktv_red_envelopes_dispatch_mode_lucky : R.id.ktv_red_envelopes_dispatch_mode_normal);
        // The description code is the inverse of mode, and updateCostDesc sets mode again from it,
        // so mode ends as 1 or 0; the fields are still empty here, so consume starts at 0.
        updateCostDesc(mode == 1 ? 0 : 1);
        modeGroup.setOnCheckedChangeListener(new RedEnvelopesModeListener(this));
        costInput.addTextChangedListener(new RedEnvelopesAmountWatcher(this, costInput));
        countInput.addTextChangedListener(new RedEnvelopesCountWatcher(this, countInput));
        view.setOnClickListener(new RedEnvelopesClickListener(this));
        view.findViewById(R.id.ktv_red_envelopes_close).setOnClickListener(new RedEnvelopesConfirmListener(this));
        submitButton.setOnClickListener(this);
        presenter = new RedEnvelopesPresenter();
        presenter.dialog = this;
        presenter.dataManager = SongDataMgr.getInstance();
        presenter.listener = new DataResponseListener(presenter);
        // Only redpacket.setRoomRedpacket replies reach the presenter's listener.
        presenter.dataManager.registerListener(presenter.listener, new DataFilter("redpacket.setRoomRedpacket"));
        // With the count field empty, count is 0, so submit starts disabled.
        updateSubmitState();
        return view;
    }

    /** desc 0: the amount is shared out at random (lucky); 1: the amount is what each one gets. */
    public void updateCostDesc(int desc) {
        // Description code 0 sets mode 1 (lucky), and any other code sets mode 0.
        mode = desc == 0 ? 1 : 0;
        costDescView.setText(desc == 0 ? R.string.ktv_red_envelopes_box_desc : R.string.ktv_red_envelopes_desc);
        updateConsume(parse(costInput));
        updateSubmitState();
    }

    public void updateConsume(int cost) {
        // Lucky with amount 100 costs 100; normal with amount 10 and count 5 costs 50.
        consume = mode == 1 ? cost : cost * parse(countInput);
        consumeView.setText(String.valueOf(consume));
    }

    public void updateSubmitState() {
        int cost = parse(costInput);
        int count = parse(countInput);
        // In lucky mode each share is the integer quotient: amount 100 and count 3 gives 33, while
        // amount 2 and count 3 gives 0 and blocks submit; in normal mode each share is the amount
        // itself.
        int each = mode == 1 ? (count > 0 ? cost / count : 0) : cost;
        // The minimum applies to the typed amount, which is the total in lucky mode but the
        // per-person share in normal mode.
        setSubmitState(submitting, count > 0 && each > 0 && cost >= minValue);
    }

    public void setSubmitState(boolean submitting, boolean enabled) {
        this.submitting = submitting;
        // For example, valid inputs during a pending submit still leave the button disabled.
        submitButton.setEnabled(enabled && !submitting);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        KtvRoomInfo room = KtvDataManager.instance.currentRoom;
        // With no current room, nothing is sent and the button state is left unchanged.
        if (room == null) {
            return;
        }
        hideKeyboard(v);
        // This is marked before the request, so text edits made while it is pending cannot
        // re-enable submit.
        setSubmitState(true, false);
        // coin is the stored consume value, not one recomputed from the fields; toUid is the
        // current mic user only for send type 2, and 0 otherwise.
        presenter.dataManager.request(null, "redpacket.setRoomRedpacket", "cmd", "redpacket.setRoomRedpacket",
                "roomId", String.valueOf(room.roomId), "coin", String.valueOf(consume),
                "num", String.valueOf(parse(countInput)), "type", String.valueOf(mode),
                "sendType", String.valueOf(sendType),
                "toUid", String.valueOf(sendType == 2 ? KtvDataManager.instance.currentUid : 0));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is created in onCreateView, so it exists whenever a view was made.
        presenter.destroy();
    }

    public static int parse(EditText input) {
        // Surrounding spaces are ignored: " 12 " gives 12.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // Text that is not a plain integer, such as "1e3", or that is beyond the int range,
            // counts as 0.
            return 0;
        }
    }
}
