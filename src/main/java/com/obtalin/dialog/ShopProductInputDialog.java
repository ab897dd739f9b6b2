/*
 * A bottom-anchored purchase dialog collects a quantity, an optional feedback text with a length
 * counter, and an optional receiver uid. Its setup comes from the argument bundle. On confirm, the
 * input is checked and a "shop.buyProduct" request is sent using the product and selected config
 * of shopActivity, which the caller must assign. A receiver lookup first asks UserInfoManager and
 * otherwise sends a "user._getUsersInfo" request. The reply reaches onSuccess or onFailure through
 * a DataResponseListener registered in onCreateView and removed in onDestroyView. lastQueriedUid
 * ties each reply to the newest query.
 */
package com.obtalin.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.http.volley.ResponseError;
import com.http.volley.parser.SimpleUserListParser;
import com.obtalin.R;
import com.obtalin.activity.ShopProductActivity;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.ShopProduct;
import com.obtalin.model.ShopProductConfig;
import com.obtalin.model.UserInfo;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.TipHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShopProductInputDialog extends BaseCustomDialog implements
        View.OnClickListener, OnDataCallBack
{
    public EditText inputEdit;
    /**
     * Unit price; the confirm label shows price times amount.
     */
    public int price;
    /**
     * 0 labels the price in the diamond unit; any other value uses the gold unit.
     */
    public int priceType;
    public boolean toOther;
    /**
     * When true, the receiver field starts empty instead of prefilled with the user's own uid.
     */
    public boolean toOtherEmpty;
    public boolean feedBack;
    public String rawInput;
    public EditText amountEdit;
    public ImageView amountMinusButton;
    public ImageView amountPlusButton;
    public TextView confirmButton;
    public View receiverUidLayout;
    public View amountLayout;
    public EditText receiverUidEdit;
    public ImageView refreshUidButton;
    public TextView receiverTitle;
    /**
     * The trimmed uid text of the latest lookup. Replies whose "uids" differ are ignored, and the
     * same text is not queried twice by the watcher.
     */
    public String lastQueriedUid;
    /**
     * Stays null when the receiver section is hidden, so onDestroyView has nothing to unregister.
     */
    public DataResponseListener userInfoListener;
    /**
     * Assigned from outside. While it is null, confirm only closes the dialog.
     */
    public ShopProductActivity shopActivity;
    public TextView inputLimitText;
    /**
     * 0 or less means no length filter and no counter.
     */
    public int inputLimit = 0;
    public View inputLayout;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sets the inherited layout fields so the dialog is full width, as tall as its content and
        // anchored to the bottom.
        width = WindowManager.LayoutParams.MATCH_PARENT;
        height = WindowManager.LayoutParams.WRAP_CONTENT;
        gravity = Gravity.BOTTOM;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.shop_product_input, container, false);
        inputEdit = (EditText) v.findViewById(R.id.input);
        inputLimitText = (TextView) v.findViewById(R.id.input_limit);
        receiverUidLayout = v.findViewById(R.id.receive_user_uid_layout);
        inputLayout = v.findViewById(R.id.input_layout);
        refreshUidButton = (ImageView) v.findViewById(R.id.btn_refresh_uid);
        receiverTitle = (TextView) v.findViewById(R.id.receive_user_title);
        receiverUidEdit = (EditText) v.findViewById(R.id.receive_user_uid);
        amountLayout = v.findViewById(R.id.amount_layout);
        amountEdit = (EditText) v.findViewById(R.id.amount_input);
        amountPlusButton = (ImageView) v.findViewById(R.id.amount_more);
        amountMinusButton = (ImageView) v.findViewById(R.id.amount_less);
        amountPlusButton.setOnClickListener(this);
        amountMinusButton.setOnClickListener(this);
        // Only digits can be typed, so the amount never has a sign. Parsing can still fail on
        // empty or overly long text.
        amountEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        confirmButton = (TextView) v.findViewById(R.id.btn_confirm);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // An absent key leaves the dialog cancelable.
            setCancelable(bundle.getBoolean("OUTSIDE_CANCELABLE", true));
            priceType = bundle.getInt("PRICE_TYPE", 0);
            price = bundle.getInt("PRICE", 0);
            inputLimit = bundle.getInt("INPUT_LIMIT", 0);
            String title = bundle.getString("TITLE", "");
            String hint = bundle.getString("HINT", "");
            rawInput = bundle.getString("INPUT_RAW", "");
            toOther = bundle.getBoolean("TO_OTHER", false);
            toOtherEmpty = bundle.getBoolean("TO_OTHER_EMPTY", false);
            feedBack = bundle.getBoolean("FEED_BACK", false);
            refreshUidButton.setOnClickListener(this);
            TextView titleTextView = (TextView) v.findViewById(R.id.title);
            if (!TextUtils.isEmpty(title))
            {
                titleTextView.setText(title);
            }
            else titleTextView.setVisibility(View.GONE);
            if (feedBack)
            {
                inputLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(hint))
                    inputEdit.setHint(hint);
                if (!TextUtils.isEmpty(rawInput))
                    inputEdit.setText(rawInput);
            }
            else inputLayout.setVisibility(View.GONE);
            if (toOther)
            {
                receiverUidLayout.setVisibility(View.VISIBLE);
                SongDataMgr.getInstance().registerListener(
                        userInfoListener = new DataResponseListener(this),
                        BundleAndFilterFactory.filterFor("user._getUsersInfo"));
                // By default the receiver is prefilled with the user's own uid and labelled as
                // self. With toOtherEmpty, only the error title is shown. This runs before the
                // watcher is added, so the prefill starts no query.
                if (!toOtherEmpty)
                {
                    int myUid = UserInfoManager.getInstance().myUid;
                    setReceiverUid(myUid, getString(R.string.shop_receiver_myself));
                }
                else setReceiverUid(0, "");
                // Texts shorter than 7 characters only show the error title. Longer ones are
                // queried unless they equal lastQueriedUid. For example, typing "1234567" queries
                // once, and a later programmatic set to the same text does not query again.
                receiverUidEdit.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        int len = s.length();
                        if (len >= 7)
                        {
                            if (!TextUtils.equals(s.toString(), lastQueriedUid))
                            {
                                queryReceiverUser();
                            }
                        }
                        else receiverTitle.setText(Html.fromHtml(getString(R.string.shop_receiver_title, getString(R.string.shop_receiver_id_error))));
                    }
                });
            }
            else receiverUidLayout.setVisibility(View.GONE);
        }
        // The counter is set up only for feedback with a positive limit. The LengthFilter caps the
        // input, and the label reads like "12/50".
        if (feedBack && inputLimit > 0)
        {
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputLimit)});
            inputLimitText.setText(String.format(Locale.getDefault(), "%d/%d", inputEdit.length(), inputLimit));
            inputEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count)
                {

                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    int len = editable.length();
                    inputLimitText.setText(String.format(Locale.getDefault(), "%d/%d", len, inputLimit));
                }
            });
        }
        confirmButton.setOnClickListener(this);
        // The label starts priced for one item, since the amount field may begin empty.
        updatePriceText(1);
        amountEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Empty or unparsable text counts as 0, which updatePriceText still prices as one
                // item.
                int v = 0;
                try
                {
                    v = Integer.parseInt(s.toString());
                }
                catch (Exception ignore)
                {
                }
                updatePriceText(v);
            }
        });
        return v;
    }

    @Override
    public final void onDestroyView()
    {
        // Stops the lookup spinner and drops the listener, so no reply touches views after they
        // are destroyed.
        refreshUidButton.clearAnimation();
        if (userInfoListener != null)
        {
            SongDataMgr.getInstance().unregisterListener(userInfoListener);
        }
        super.onDestroyView();
    }

    @Override
    public final void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_cancel:
                hideKeyboard(inputEdit);
                dismissAllowingStateLoss();
                break;
            case R.id.btn_confirm:
                // Without a host activity nothing is bought; the dialog just closes.
                if (shopActivity == null)
                {
                    hideKeyboard(inputEdit);
                    dismissAllowingStateLoss();
                    break;
                }
                String amountString = amountEdit.getText().toString();
                int amount = 0;
                try
                {
                    amount = Integer.parseInt(amountString);
                }
                catch (Exception ignore)
                {
                }
                String input = inputEdit.getText().toString();
                String uid = receiverUidEdit.getText().toString().trim();
                int recvUid = 0;
                try
                {
                    recvUid = Integer.parseInt(uid);
                }
                catch (Exception ignore)
                {
                }
                ShopProductActivity activity = shopActivity;
                // Checks run in this order: receiver, amount, affordability, feedback text. Any
                // failure leaves the dialog open. The receiver check follows the product's own
                // toOther flag, not this dialog's argument.
                if (activity.product.toOther && recvUid <= 0)
                {
                    TipHelper.showStringRes(R.string.shop_receiver_uid_error, Toast.LENGTH_SHORT);
                    break;
                }
                if (amount <= 0)
                {
                    TipHelper.showStringRes(R.string.tip_shop_product_buy_amount, Toast.LENGTH_SHORT);
                    break;
                }
                if (!activity.canAfford(amount))
                {
                    break;
                }
                if (activity.product.feedback && TextUtils.isEmpty(input))
                {
                    TipHelper.showStringRes(R.string.input_empty, Toast.LENGTH_SHORT);
                    break;
                }
                ShopProduct product = activity.product;
                int configIndex = activity.selectedIndex;
                List<ShopProductConfig> configs = product.configs;
                ShopProductConfig config = null;
                // The config is picked by the activity's selectedIndex. If the list is null or the
                // index is out of range, no request is sent, but the dialog still closes below.
                if (configs != null && configIndex >= 0 && configIndex < configs.size())
                {
                    config = configs.get(configIndex);
                }
                if (config != null)
                {
                    // The buy button is disabled and loading shown before the request. No parser
                    // is passed, and all values are sent as strings. roomId is "0" when there is
                    // no current room.
                    activity.buyButton.setEnabled(false);
                    activity.buyButton.setText(R.string.shop_product_buying);
                    activity.showLoading(activity.getString(R.string.shop_product_buying));
                    KtvRoomInfo room = KtvDataManager.instance.currentRoom;
                    SongDataMgr.getInstance().sendRequest(null, "shop.buyProduct", "cmd", "shop.buyProduct",
                            "productId", String.valueOf(activity.product.id),
                            "configId", String.valueOf(config.id),
                            "amount", String.valueOf(amount),
                            "toUser", String.valueOf(recvUid),
                            "msg", input,
                            "roomId", String.valueOf(room != null ? room.roomId : 0));
                }
                hideKeyboard(inputEdit);
                dismissAllowingStateLoss();
                break;
            case R.id.amount_more:
                adjustAmount(1);
                break;
            case R.id.amount_less:
                adjustAmount(-1);
                break;
            case R.id.btn_refresh_uid:
                queryReceiverUser();
                break;
        }
    }

    public final void adjustAmount(int x)
    {
        String amountString = amountEdit.getText().toString();
        int amount = 0;
        try
        {
            amount = Integer.parseInt(amountString);
        }
        catch (Exception ignore)
        {
        }
        // A negative result is reset to 1. Empty text with -1 gives 1, but "1" with -1 gives 0,
        // which confirm later rejects.
        amount += x;
        if (amount < 0)
        {
            amount = 1;
        }
        amountEdit.setText(String.valueOf(amount));
        // Keeps the caret at the end after the text is replaced.
        amountEdit.setSelection(amountEdit.length());
        updatePriceText(amount);
    }

    public final void updatePriceText(int amount)
    {
        // Non-positive amounts are priced as one item. For example, price 10 and amount 3 show 30
        // with the unit name.
        if (amount <= 0)
        {
            amount = 1;
        }
        int tipRes = priceType == 0 ? R.string.unit_diamond : R.string.unit_gold;
        confirmButton.setText(getString(R.string.shop_product_buy_conform, price * amount, getString(tipRes)));
    }

    public interface Listener
    {
    }

    public final void queryReceiverUser()
    {
        String uid = receiverUidEdit.getText().toString().trim();
        // -1 marks unparsable or empty text, which starts no lookup at all.
        int receiverUid = -1;
        try
        {
            receiverUid = Integer.parseInt(uid);
        }
        catch (Exception ignore)
        {
        }
        if (receiverUid >= 0)
        {
            // A locally known user is applied at once. lastQueriedUid is set first, so the text
            // change made by setReceiverUid does not start a second query.
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfoOrRefresh(receiverUid, 0, false, true);
            if (userInfo != null)
            {
                lastQueriedUid = uid;
                boolean myself = receiverUid == UserInfoManager.getInstance().myUid;
                setReceiverUid(receiverUid, myself ? getString(R.string.shop_receiver_myself) : userInfo.nickname);
            }
            else
            {
                // Otherwise the refresh icon spins (600 ms per turn, repeating) until a reply
                // arrives or the view is destroyed. The raw trimmed text is sent as "uids", which
                // is the key replies are matched against.
                if (!TextUtils.isEmpty(uid))
                {
                    refreshUidButton.clearAnimation();
                    RotateAnimation rotateAnimation = new RotateAnimation(
                            0f, 360f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(600);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    refreshUidButton.startAnimation(rotateAnimation);
                    lastQueriedUid = uid;
                    SongDataMgr.getInstance().sendRequest(new SimpleUserListParser(), "user._getUsersInfo",
                            "cmd", "user._getUsersInfo", "uids", uid);
                }
            }
        }
    }

    public final void setReceiverUid(int uid, String userName)
    {
        // uid 0 only shows the error title and leaves the uid text as it is.
        if (uid == 0)
        {
            receiverTitle.setText(Html.fromHtml(getString(R.string.shop_receiver_title, getString(R.string.shop_receiver_id_error))));
            return;
        }
        receiverUidEdit.setText(String.valueOf(uid));
        receiverUidEdit.setSelection(receiverUidEdit.getText().length());
        receiverTitle.setText(Html.fromHtml(getString(R.string.shop_receiver_title, userName)));
    }


    @Override
    public final void onFailure(String task, ResponseError error, HashMap params)
    {
        // Only a failure for the newest lookup stops the spinner and shows a tip. Replies to older
        // uids are ignored.
        if ("user._getUsersInfo".equals(task) &&
                TextUtils.equals((CharSequence) params.get("uids"), lastQueriedUid))
        {
            refreshUidButton.clearAnimation();
            TipHelper.showStringRes(R.string.shop_receiver_uid_user_error, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final void onSuccess(String task, Object data, HashMap params)
    {
        if ("user._getUsersInfo".equals(task) &&
                TextUtils.equals((CharSequence) params.get("uids"), lastQueriedUid))
        {
            refreshUidButton.clearAnimation();
            // Null data just stops the spinner. An empty list shows the unknown-user tip, and
            // otherwise the first user fills the receiver.
            if (data != null)
            {
                List<SimpleUserInfo> list = (List<SimpleUserInfo>) data;
                if (!list.isEmpty())
                {
                    SimpleUserInfo userInfo = list.get(0);
                    setReceiverUid(userInfo.userId, userInfo.nickname);
                }
                else
                {
                    TipHelper.showStringRes(R.string.shop_receiver_uid_user_error, Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
