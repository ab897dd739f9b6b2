/*
 * Bottom-anchored dialog for choosing a gift, a count and, in a KTV room, a recipient, and then
 * sending the gift. onCreate reads the type, song id and presenter flag from the arguments and
 * builds a GiftGivingPresenter. onContentViewCreated binds the views, attaches the presenter as
 * the count field's text watcher and starts it. The presenter holds the shared state that the
 * click handlers read and change: count, balances, adapter and send mode. Sending checks the
 * target, the selected gift and the balance, then runs a GiftSendRunnable directly or through a
 * confirmation alert.
 */
package com.obtalin.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.adapter.GiftListAdapter;
import com.obtalin.controller.GiftGivingContact;
import com.obtalin.controller.GiftGivingPresenter;
import com.obtalin.controller.GiftSendRunnable;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.gson.GiftInfo;
import com.obtalin.util.Alert;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.ResUtils;
import com.obtalin.util.TipHelper;
import com.utils.RecyclerViewHelper;

import listeners.GiftDialogClickListener;
import listeners.PresenterCheckListener;
import listeners.RunnableClickListener;

public class GiftGivingDialog extends BaseCustomDialog implements GiftGivingContact.View, View.OnClickListener {

    /**
     * The only type value with special handling; any other value, including the -1 default read in
     * onCreate, gets no target user.
     */
    public static final int TYPE_KTV_ROOM = 1;

    public int type;
    public String songId;
    /**
     * Numeric form of songId, parsed in onCreate only for KTV rooms with a non-empty id; otherwise
     * it stays 0.
     */
    public int songIdValue = 0;
    public boolean ktvPresenterEnabled = false;

    /**
     * @param ktvPresenterEnable 开启主播功能
     */
    public static GiftGivingDialog newInstance(int type, String songId, boolean ktvPresenterEnable) {
        // All settings travel in the arguments so that onCreate can read them back; the keys must
        // match the ones read there.
        GiftGivingDialog dialog = new GiftGivingDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("SongId", songId);
        bundle.putBoolean("ktvPresenterEnable", ktvPresenterEnable);
        dialog.setArguments(bundle);
        return dialog;
    }

    public TextView diamondView;
    public TextView goldView;
    public LinearLayout menuLayout;
    public LinearLayout inputLayout;
    public EditText inputEdit;
    public RecyclerView giftList;
    public ImageView lessButton;
    public TextView sendView;
    public RadioGroup targetGroup;
    public TextView inputTextView;

    @Override
    public boolean onDialogTouch(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return false;
    }

    /**
     * Created in onCreate, so it exists before onContentViewCreated registers it as a watcher and
     * starts it.
     */
    public GiftGivingPresenter presenter;

    @Override
    public void onContentViewCreated(View contentView) {
        TextView accountBalanceView = findView(R.id.tv_account_balance);
        diamondView = findView(R.id.tv_diamond);
        goldView = findView(R.id.tv_gold);
        findView(R.id.tv_recharge).setOnClickListener(this);
        inputTextView = findView(R.id.tv_input);
        inputTextView.setClickable(true);
        inputTextView.setOnClickListener(this);
        menuLayout = findView(R.id.ll_menu);
        inputLayout = findView(R.id.ll_input);
        findView(R.id.tv_submit).setOnClickListener(this);
        findView(R.id.img_add).setOnClickListener(this);
        lessButton = findView(R.id.img_less);
        lessButton.setOnClickListener(this);
        sendView = findView(R.id.tv_send);
        sendView.setOnClickListener(this);
        inputEdit = findView(R.id.edit_input);
        // The presenter receives every edit of the custom-count field.
        inputEdit.addTextChangedListener(presenter);

        giftList = findView(R.id.list);
        RecyclerViewHelper.resetItemAnimator(giftList);
        // Two rows that scroll horizontally; fixed size tells the RecyclerView that item changes
        // don't resize it.
        giftList.setLayoutManager(new GridLayoutManager(giftList.getContext(), 2, GridLayoutManager.HORIZONTAL, false));
        giftList.setHasFixedSize(true);

        contentView.findViewById(R.id.btn_goto_shop).setOnClickListener(this);

        // The recipient selector is shown only in KTV rooms with the presenter feature; otherwise
        // targetGroup stays null and getTargetUserType returns 0.
        if (type == TYPE_KTV_ROOM && ktvPresenterEnabled) {
            targetGroup = contentView.findViewById(R.id.gift_target_users);
            View tipsTextView = contentView.findViewById(R.id.gift_target_users_tips);
            RadioButton radioButton = targetGroup.findViewById(R.id.gift_target_user_mic);
            // The recipient defaults to the user on the mic.
            radioButton.setChecked(true);
            tipsTextView.setVisibility(View.VISIBLE);
            targetGroup.setVisibility(View.VISIBLE);
            targetGroup.setOnCheckedChangeListener(new PresenterCheckListener());
        }

        // Called last, after all views and listeners are in place.
        presenter.start();
    }

    public void setLessEnabled(boolean enabled) {
        lessButton.setEnabled(enabled);
    }

    public void setSendEnabled(boolean enabled) {
        sendView.setEnabled(enabled);
    }

    // 1: presenter, 0: user on mic
    public int getTargetUserType() {
        // Returns 1 only when the group exists and the presenter button is checked; a missing
        // group or any other checked button gives 0.
        if (targetGroup != null && targetGroup.getCheckedRadioButtonId() == R.id.gift_target_user_presenter) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Picks at most one recipient from KtvDataManager: the mic user, or the presenter when that
     * option is selected. Returns null outside KTV rooms or when the chosen uid is 0 or negative,
     * which the send handler treats as nobody to send to.
     */
    public int[] getTargetUserIds() {

        int targetUid = 0;

        if (type == TYPE_KTV_ROOM) {
            if (ktvPresenterEnabled) {
                //主播功能启用
                int targetUserType = getTargetUserType();
                if (targetUserType == 0) {
                    targetUid = KtvDataManager.instance.currentUid;
                } else {
                    targetUid = KtvDataManager.instance.presenterUid;
                }
            } else {
                targetUid = KtvDataManager.instance.currentUid;
            }
        }

        if (targetUid > 0) {
            return new int[]{targetUid};
        } else {
            return null;
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden first, while inputEdit still has a window token;
        // dismissAllowingStateLoss lets this run even after the host has saved its state.
        hideKeyboard();
        super.dismissAllowingStateLoss();
    }

    public void hideKeyboard() {
        Context context = getContext();
        // The context is null once the fragment is detached; inputEdit must already be bound by
        // onContentViewCreated.
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    /**
     * Runs on the main thread because it touches views. Message 1 comes from the submit button,
     * 220 ms after the keyboard is asked to hide.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final String input = inputEdit.getText().toString();
                    int count = 0;
                    if (!TextUtils.isEmpty(input)) {
                        // The input is trimmed before parsing, and non-numeric or out-of-range
                        // text falls to 0: " 12 " gives 12, while "abc" or "99999999999" show the
                        // failure tip.
                        String rawCount = input.trim();
                        try {
                            count = Integer.parseInt(rawCount);
                        } catch (Exception e) {
                            count = 0;
                        }
                    }

                    // Only a positive count is accepted; it replaces the presenter count, clears
                    // the field and switches from the input row back to the menu row.
                    if (count > 0) {
                        if (presenter != null) {
                            presenter.count = count;
                            GiftGivingPresenter.log("Custom Count : " + count);
                            presenter.updateCountText();
                        }
                        inputEdit.setText("");
                        menuLayout.setVisibility(View.VISIBLE);
                        inputLayout.setVisibility(View.GONE);
                    } else {
                        TipHelper.showStringRes(R.string.you_input_faiture, Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    };

    /**
     * Null text is ignored; the cursor moves to the end, and any exception from setSelection is
     * only printed.
     */
    public void setInputText(CharSequence text) {
        if (text != null) {
            inputEdit.setText(text);
            try {
                inputEdit.setSelection(text.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_input) {
            // 显示自定义数量输入框
            inputLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_recharge) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Recharge opens only when the host is a BaseActivity, but the dialog is dismissed
                // either way.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).openRecharge();
                }
            }
            dismiss();
        } else if (id == R.id.btn_goto_shop) {
            IntentHelper.startShopProductListActivity();
            dismiss();
        } else if (id == R.id.tv_submit) {   // 隐藏自定义数量数字键盘
            hideKeyboard();
            // The delay gives the keyboard time to close before the handler reads the field again
            // and swaps the layouts.
            handler.sendEmptyMessageDelayed(1, 220);
        } else if (id == R.id.img_add) {  // 增加数量
            int count = presenter.count;
            // Upper bound of 10000, so a tap at 10000 does nothing; any increase enables the less
            // button again.
            if (count < 10000) {
                presenter.count = count + 1;
                presenter.dialog.setLessEnabled(true);
                presenter.updateCountText();
            }
        } else if (id == R.id.img_less) {  // 减少数量
            int count = presenter.count;
            // At 1 the count stays where it is and the less button is disabled, so it never drops
            // below 1 here; the button is disabled only when pressed at 1, not when a decrement
            // reaches 1.
            if (count == 1) {
                presenter.dialog.setLessEnabled(false);
                return;
            }
            presenter.count = count - 1;
            presenter.updateCountText();
        } else if (id == R.id.tv_send) {
            // 赠送礼物
            GiftGivingDialog giftView = presenter.dialog;
            int targetCount;
            // A KTV send needs a resolved recipient who is not the current user; other modes count
            // as one target.
            if (presenter.sendMode == TYPE_KTV_ROOM) {
                int[] targetUids = giftView.getTargetUserIds();
                int myUid = UserInfoManager.getInstance().myUid;
                if (targetUids == null || targetUids.length == 0) {
                    // The tip names the selected role: no singer for the mic option or when the
                    // presenter feature is off, and no presenter otherwise.
                    if (ktvPresenterEnabled) {
                        if (giftView.getTargetUserType() == 0) {
                            TipHelper.showStringRes(R.string.current_no_singing, Toast.LENGTH_SHORT);
                            return;
                        }
                        TipHelper.showStringRes(R.string.current_no_presenter, Toast.LENGTH_SHORT);
                        return;
                    }
                    TipHelper.showStringRes(R.string.current_no_singing, Toast.LENGTH_SHORT);
                    return;
                }
                for (int i = 0; i < targetUids.length; i++) {
                    if (targetUids[i] == myUid) {
                        TipHelper.showStringRes(R.string.ktv_gift_cannot_send_to_myself, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // Always 1 here, since getTargetUserIds returns at most one uid.
                targetCount = targetUids.length;
            } else {
                targetCount = 1;
            }
            GiftListAdapter adapter = presenter.adapter;
            if (adapter != null && adapter.getItemCount() > 0) {
                GiftInfo info = adapter.getGift(adapter.selectedPosition);
                if (info != null) {
                    int giftId = info.id;
                    // Stops the send when the gift at the selected position has a different id
                    // from the one the adapter recorded as selected.
                    if (giftId != presenter.adapter.selectedGiftId) {
                        TipHelper.showStringRes(R.string.gift_id_error, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (info.type == 0) {
                        // Type 0 gifts are paid from beans, other types from points. Units still
                        // needed = count × targets − owned qty − units the balance covers, using
                        // integer division. Example: count 3, one target, qty 1, beans 150, price
                        // 100 gives 3 − 1 − 1 = 1 > 0, so the lack-of-coin tip shows.
                        if (presenter.count * targetCount - info.qty - presenter.beans / info.price > 0) {
                            TipHelper.showStringRes(R.string.lack_of_coin, Toast.LENGTH_SHORT);
                            return;
                        }
                    } else if (presenter.count * targetCount - info.qty - presenter.points / info.price > 0) {
                        // For gifts paid from points, a shortfall opens an alert with the
                        // tips_go_to_store_money text instead of a toast, with a
                        // GiftDialogClickListener for this dialog as its cancel listener.
                        String tips = ResUtils.getString(R.string.tips_go_to_store_money);
                        Alert.Builder builder = new Alert.Builder(giftView.getActivity());
                        builder.message = tips;
                        builder.cancelClickListener = new GiftDialogClickListener(giftView);
                        builder.show();
                        return;
                    }
                    int count = presenter.count;
                    GiftSendRunnable sendRunnable = new GiftSendRunnable(presenter, info);
                    int total = targetCount * count;
                    // Confirmation is asked when more than one unit goes out, except for gift id
                    // 1. Example: count 5 to one target gives total 5 and the single-user text;
                    // the send then runs only through the RunnableClickListener given to the
                    // alert.
                    if (giftId != 1 && total > 1) {
                        Spanned spanned = targetCount > 1
                                ? Html.fromHtml(giftView.getString(R.string.send_gift_confirm_tips_to_users,
                                total, info.name, count))
                                : Html.fromHtml(giftView.getString(R.string.send_gift_confirm_tips, total,
                                info.name));
                        Alert.Builder builder = new Alert.Builder(giftView.getActivity());
                        builder.message = spanned;
                        builder.cancelClickListener = new RunnableClickListener(sendRunnable);
                        builder.show();
                        return;
                    }
                    // Single-unit sends, and every send of gift id 1, go out at once.
                    sendRunnable.run();
                }
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full width, wrapped height, anchored to the bottom of the screen.
        gravity = Gravity.BOTTOM;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Bundle bundle = getArguments();
        type = bundle.getInt("type", -1);
        songId = bundle.getString("SongId", null);
        ktvPresenterEnabled = bundle.getBoolean("ktvPresenterEnable", false);
        if (!TextUtils.isEmpty(songId) && type == TYPE_KTV_ROOM) {
            // songId must be a decimal integer in this case, because parseInt throws otherwise.
            songIdValue = Integer.parseInt(songId);
        }
        presenter = new GiftGivingPresenter(this, type, songId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_gift_giving, container, false);
    }

    @Override
    public void onDestroyView() {
        // Releases the presenter before the views it was started against are destroyed.
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroyView();

    }
}
