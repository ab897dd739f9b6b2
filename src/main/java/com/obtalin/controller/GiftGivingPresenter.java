/*
 * Drives the gift-sending dialog. It loads the user's coin balances and the gift list, first from
 * a per-user string cache and then from the network, fills the dialog's views and adapter, and
 * sends or buys gifts. Server replies for four commands reach this instance through a shared
 * DataResponseListener and all funnel into handleResponse, which also replays cached replies with
 * loadFromCache set. The beans, points and count fields and the adapter's gift list are the state
 * every branch reads and updates. start() runs after construction, and destroy() undoes the
 * EventBus registration made in the constructor.
 */
package com.obtalin.controller;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.adapter.GiftListAdapter;
import com.obtalin.dialog.GiftGivingDialog;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.ShowEvent;
import com.obtalin.ktv.utils.KtvAnalyticsHelper;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.model.gson.GiftInfo;
import com.obtalin.model.gson.GsonDataArrayItem;
import com.obtalin.template.OnItemClickListener;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.EventNotify;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.ResUtils;
import com.obtalin.util.SingletonListenerHelper;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.StrCacheManager;
import com.obtalin.util.TipHelper;
import com.utils.GsonTools;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GiftGivingPresenter implements GiftGivingContact.Presenter, OnDataCallBack, TextWatcher, OnItemClickListener {
    public final GiftGivingDialog dialog;
    public final String userId;
    /**
     * Selects how sendGift addresses a gift and what follows a successful send. 0 parses userId as
     * a numeric receiver, 1 uses the dialog's songIdValue and selected targets and adds envelope
     * entries to the list, and 2 uses the selected targets only.
     */
    public final int sendMode;
    public final String multiNumberFormat;
    public final StrCacheManager cacheManager;
    public final SongDataMgr dataManager;
    /**
     * beans and points mirror the numbers shown in goldView and diamondView; count is the quantity
     * shown by updateCountText and starts at 1.
     */
    public int beans, points, count = 1;
    /**
     * Read from the gift-list reply with optInt, so they stay 0 when the reply omits them.
     */
    public int luckyEnvelopeValue, normalEnvelopeValue;
    /**
     * Created by the first successful gift-list result; later results swap its gift list in place.
     */
    public GiftListAdapter adapter;

    public GiftGivingPresenter(GiftGivingDialog dialog, int sendMode, String userId) {
        this.dialog = dialog;
        this.userId = userId;
        this.sendMode = sendMode;
        this.multiNumberFormat = dialog.getActivity().getResources().getString(R.string.multi_number);
        this.cacheManager = StrCacheManager.getInstance(dialog.getActivity());
        this.dataManager = SongDataMgr.getInstance();

        // The listener is a static singleton, so setting its callback here makes the most recently
        // constructed presenter the one that receives replies.
        if (SingletonListenerHelper.listener == null) {
            SingletonListenerHelper.listener = new DataResponseListener();
        }
        final DataResponseListener listener = SingletonListenerHelper.listener;
        listener.callback = this;

        // The filter limits callbacks to the four gift commands that handleResponse handles.
        DataFilter filter = new DataFilter();
        filter.addCmd("tool.getGiftList");
        filter.addCmd("tool.getUserCoin");
        filter.addCmd("tool.sendGift");
        filter.addCmd("tool.buyGift");
        dataManager.registerListener(listener, filter);
        // Registration is needed for onEventMainThread to receive ClientEvents.
        EventBus.getDefault().register(this);
    }

    public static void log(String text) {
        LogUtils.logDebug("GiftGivingPresenter", text);
    }

    @Override
    public void onSuccess(String cmd, Object response, HashMap params) {
        if (!TextUtils.isEmpty(cmd)) {
            handleResponse(cmd, response.toString(), false, params);
        }
    }

    @Override
    public void onFailure(String cmd, ResponseError response, HashMap params) {
        if (!TextUtils.isEmpty(cmd)) {
            log(" Faiture :  Cmd : " + cmd + "  Code : " + response.code + "   Message : " + response.message);
            // Balance and list fetch failures are only logged, so the dialog keeps whatever cached
            // values it showed.
            if (!cmd.equals("tool.getUserCoin") && !cmd.equals("tool.getGiftList")) {
                if (sendMode == 1 && cmd.equals("tool.sendGift")) {
                    KtvAnalyticsHelper.trackEvent(1, "送礼失败");
                }
                // After a failed send or buy, sending is turned back on before the error is shown.
                dialog.setSendEnabled(true);
                StatusCodeUtils.showError(response.code, response.message);
            }
        }
    }

    /**
     * Dispatches on cmd. When loadFromCache is true, the result came from StrCacheManager in
     * start(), params is null, and nothing is written back to the cache.
     */
    public void handleResponse(String cmd, String result, boolean loadFromCache, Map params) {
        log("Success :  cmd : " + cmd + "  LoadFromCache : " + loadFromCache);

        if (cmd.equals("tool.getUserCoin")) {
            final Response response = Response.of(result);

            if (response.isSuccess()) {
                // Only fresh replies are stored, so replaying a cached reply never rewrites it.
                if (!loadFromCache) {
                    cacheManager.putString(cacheKey("MyWallet"), response.getRawString());
                }
                final JSONObject data = response.json;
                if (data != null) {
                    // optInt yields 0 for a missing key.
                    beans = data.optInt("beans");
                    points = data.optInt("points");
                    dialog.goldView.setText(String.valueOf(beans));
                    dialog.diamondView.setText(String.valueOf(points));
                }
            } else {
                StatusCodeUtils.showResponseError(response);
            }
        } else if (cmd.equals("tool.getGiftList")) {
            final Response response = Response.of(result);

            if (response.isSuccess()) {
                List<GiftInfo> gifts = response.getList(GiftInfo.class, "data");
                if (!loadFromCache) {
                    cacheManager.putString(cacheKey("GiftList"), response.getRawString());
                }
                // A missing list becomes empty so the envelope insertion and the adapter below
                // always get a list.
                if (gifts == null) {
                    gifts = new ArrayList<>();
                }
                if (response.json != null) {
                    luckyEnvelopeValue = response.json.optInt("luckyEnvelopeValue");
                    normalEnvelopeValue = response.json.optInt("normalEnvelopeValue");
                }
                // Mode 1 adds synthetic entries with negative types: -1 (envelope) at index 0 and
                // -2 (envelope box) at index 2.
                if (sendMode == 1) {
                    final boolean noExists = gifts.isEmpty();
                    GiftInfo redPacket;
                    redPacket = new GiftInfo();
                    redPacket.type = -1;
                    redPacket.name = ResUtils.getString(R.string.ktv_red_envelopes);
                    redPacket.icon = String.valueOf(R.drawable.icon_red_envelopes);
                    redPacket.price = 0;
                    redPacket.description = ResUtils.getString(R.string.ktv_red_envelopes_desc);
                    gifts.add(0, redPacket);
                    // With an empty server list, the size is 1 after the first insert, and add(2,
                    // ...) would throw IndexOutOfBoundsException. The -100 filler at index 1 makes
                    // room. With one server gift g, the result is [-1, g, -2] and no filler is
                    // added.
                    if (noExists) {
                        redPacket = new GiftInfo();
                        redPacket.type = -100;
                        redPacket.name = "";
                        redPacket.icon = "0";
                        redPacket.price = 0;
                        redPacket.description = "";
                        gifts.add(1, redPacket);
                    }
                    redPacket = new GiftInfo();
                    redPacket.type = -2;
                    redPacket.name = ResUtils.getString(R.string.ktv_red_envelopes_box);
                    redPacket.icon = String.valueOf(R.drawable.icon_red_envelopes_box);
                    redPacket.price = 0;
                    redPacket.description = ResUtils.getString(R.string.ktv_red_envelopes_box_desc);
                    gifts.add(2, redPacket);
                }
                if (adapter == null) {
                    adapter = new GiftListAdapter(0);
                    adapter.selectedPosition = -1;
                    // Must match the filler type inserted above.
                    adapter.placeholderType = -100;
                    adapter.dialog = dialog;
                    adapter.gifts = gifts;
                    adapter.presenter = this;
                    dialog.giftList.setAdapter(adapter);
                } else {
                    adapter.gifts = gifts;
                    adapter.notifyDataSetChanged();
                }
            } else {
                StatusCodeUtils.showResponseError(response);
            }
        } else if (cmd.equals("tool.sendGift")) {
            // Re-enabled before parsing, so an error reply or one without data still leaves
            // sending possible.
            dialog.setSendEnabled(true);
            final Response response = Response.of(result);
            if (response.isSuccess()) {
                final JSONObject data = response.getData();
                if (data != null) {
                    // The -1 default skips the position lookup when the reply carries no gift id.
                    int giftID = data.optInt("gift", -1);

                    if (giftID != -1 && adapter != null) {
                        int result_ = -1;
                        List<GiftInfo> gifts = adapter.gifts;
                        // Linear search for the adapter position whose gift id matches the reply;
                        // result_ stays -1 if none does.
                        for (int i = 0, len = adapter.getItemCount(); i < len; i++) {
                            if (adapter.getGift(i).id == giftID) {
                                result_ = i;
                                break;
                            }
                        }
                        if (gifts != null && result_ >= 0 && result_ < gifts.size()) {
                            GiftInfo giftInfo = gifts.get(result_);
                            int oldCount = giftInfo.qty;
                            // Without a remain value, the quantity stays unchanged.
                            giftInfo.qty = data.optInt("remain", oldCount);
                            log(" Send Count : " + count + "  Price : " + giftInfo.price + "  最新剩余 : " + giftInfo.qty);
                            adapter.notifyItemChanged(result_);
                            // The spent amount is the balance drop in the gift's currency plus the
                            // stock used times price. For example, with beans 500, reply bean 300,
                            // qty going from 5 to 3 and price 10, money is 200 + 2*10 = 220.
                            int money;
                            if (giftInfo.type == 0) {
                                money = Math.max(0, beans - data.optInt("bean", 0));
                            } else {
                                money = Math.max(0, points - data.optInt("point", 0));
                            }
                            money += Math.max(0, oldCount - giftInfo.qty) * giftInfo.price;
                            log("Money : " + money);
                            if (sendMode == 0) {
                                // Mode 0 posts userId and money joined by a comma.
                                EventBus.getDefault().post(new ShowEvent(2081, Long.parseLong(userId) + "," + money));
                            } else if (sendMode == 1) {
                                // In mode 1, only giftType 4 or 5 posts a gift event; other gifts
                                // send silently.
                                if (giftInfo.giftType == 4 || giftInfo.giftType == 5) {
                                    // params holds the original request's receiver field as
                                    // comma-separated ids.
                                    String receiver = (String) params.get("receiver");
                                    int[] receivers = new int[0];
                                    if (receiver != null) {
                                        String[] receiverTexts = receiver.split(",");
                                        receivers = new int[receiverTexts.length];
                                        for (int i = 0; i < receiverTexts.length; i++) {
                                            // An entry that fails to parse becomes 0, so "12,ab,7"
                                            // gives [12, 0, 7].
                                            int tmp = 0;
                                            try {
                                                tmp = Integer.parseInt(receiverTexts[i]);
                                            } catch (Exception e) {
                                            }
                                            receivers[i] = tmp;
                                        }
                                    }
                                    String randImage = data.optString("randImage", "");
                                    JSONObject tipPopupConfig = data.optJSONObject("config");
                                    EventNotify.postGiftEvent(giftInfo, count, false, true, randImage, receivers, tipPopupConfig);
                                }
                            } else if (sendMode == 2) {
                                EventBus.getDefault().post(new ShowEvent(2127, userId));
                            }
                        }
                        // Rewrites the cached gift list with the updated quantities.
                        if (!loadFromCache) {
                            List<GiftInfo> copy = new ArrayList<>();
                            //自定义的礼物不保存
                            for (GiftInfo giftInfo : gifts) {
                                // Only entries with type >= 0 are stored. The -1, -2 and -100
                                // entries are left out because the gift-list branch adds them
                                // again when start() replays this cache, so storing them would
                                // duplicate them.
                                if (giftInfo.type >= 0) {
                                    copy.add(giftInfo);
                                }
                            }
                            final String updateData = GsonTools.gson.toJson(new GsonDataArrayItem<>(0, copy));
                            log("UpdateData : " + updateData);
                            cacheManager.putString(cacheKey("GiftList"), updateData);
                        }
                        // Balances from the reply win when present; otherwise the previous values
                        // stay.
                        beans = data.optInt("bean", beans);
                        points = data.optInt("point", points);
                        dialog.goldView.setText(String.valueOf(beans));
                        dialog.diamondView.setText(String.valueOf(points));
                        if (!loadFromCache) {
                            // Uses the same beans and points keys that the getUserCoin branch
                            // reads, so start() can replay it as a wallet reply.
                            String json = "{\"code\":0" + ",\"beans\":" + beans + ",\"points\":" + points + "}";
                            log("Build Json :" + json);
                            cacheManager.putString(cacheKey("MyWallet"), json);
                        }
                        // Mode 1 shows no success toast.
                        if (sendMode != 1) {
                            TipHelper.showStringRes(R.string.gift_giving_success, Toast.LENGTH_SHORT);
                        }
                    }
                }
            } else {
                StatusCodeUtils.showResponseError(response);
            }
        } else if (cmd.equals("tool.buyGift")) {
            final Response response = Response.of(result);
            if (response.isSuccess()) {
                final JSONObject data = response.getData();
                int gift = data.optInt("gift");
                int qty = data.optInt("qty");

                int result_ = -1;
                // Finds the adapter position of the bought gift id, or leaves -1.
                for (int i = 0, len = adapter.getItemCount(); i < len; i++) {
                    if (adapter.getGift(i).id == gift) {
                        result_ = i;
                        break;
                    }
                }
                if (result_ >= 0) {
                    GiftInfo gift_ = adapter.getGift(result_);
                    if (gift_ != null) {
                        int oldCount = gift_.qty;
                        // Only the increase is charged. For example, old qty 2, new qty 5 and
                        // price 30 give money 90, taken from beans and floored at 0.
                        int money = Math.max(0, qty - oldCount) * gift_.price;
                        beans = Math.max(0, beans - money);
                        gift_.qty = qty;
                        adapter.notifyItemChanged(result_);
                    }
                }
                // Sends the full quantity from the reply even when no matching position was found;
                // the send reply then updates balances and the list.
                sendGift(gift, qty);
            } else {
                dialog.setSendEnabled(true);
                StatusCodeUtils.showResponseError(response);
            }
        }
    }

    @Override
    public void start() {
        LogUtils.logInfo("GiftGivingPresenter", "start");
        // Shows the balances held in the fields before any data arrives.
        dialog.goldView.setText(String.valueOf(beans));
        dialog.diamondView.setText(String.valueOf(points));
        final SongDataMgr dataMgr2 = dataManager;
        final StrCacheManager cacheManager_ = this.cacheManager;

        //请求用户星币以及积分数量
        {
            // A cached wallet reply is applied synchronously before the network request, which
            // later overwrites it.
            String cacheData = cacheManager_.getString(cacheKey("MyWallet"));
            if (!TextUtils.isEmpty(cacheData)) {
                handleResponse("tool.getUserCoin", cacheData, true, null);
            }
            dataMgr2.request(null, "tool.getUserCoin", "cmd", "tool.getUserCoin");
        }

        //请求礼物列表
        {
            // roomId and withBig=1 are sent only in mode 1; other modes send 0 for both.
            int roomId = this.sendMode == 1 ? dialog.songIdValue : 0;
            String cacheData = cacheManager_.getString(cacheKey("GiftList"));
            // A cached list builds the adapter first; the fresh reply then replaces its list
            // through notifyDataSetChanged.
            if (!TextUtils.isEmpty(cacheData)) {
                handleResponse("tool.getGiftList", cacheData, true, null);
            }
            dataMgr2.request(null, "tool.getGiftList", "cmd", "tool.getGiftList",
                    "withBig", String.valueOf(this.sendMode == 1 ? 1 : 0),
                    "roomId", String.valueOf(roomId));
        }
    }

    @Override
    public void destroy() {
        // Only the EventBus registration is undone here.
        EventBus.getDefault().unregister(this);
    }

    public static String cacheKey(String prefix) {
        // Keys are per user, e.g. "GiftList" for uid 42 gives "GiftList__42".
        return prefix + "__" + AppData.instance.tokenInfo.uid;
    }

    public void updateCountText() {
        // Formats count with the multi_number string resource.
        String countText = String.format(this.multiNumberFormat, count);
        TextView inputTextView = dialog.inputTextView;
        if (inputTextView != null) {
            inputTextView.setText(countText);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        log("onTextChanged : " + s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps the typed quantity between 1 and 10000. A single "0" clears the field, and "10001"
        // loses its last character to become "1000".
        String number = s.toString();
        if (!TextUtils.isEmpty(number)) {
            if (number.length() == 1) {
                if (Integer.parseInt(number) <= 0) {
                    dialog.setInputText("");
                }
            } else if (number.length() > 1) {
                if (Integer.parseInt(number) > 10000) {
                    dialog.setInputText(s.subSequence(0, s.length() - 1));
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Choosing a gift resets the quantity to 1.
        count = 1;
        updateCountText();
    }

    /**
     * The count parameter shadows the field; callers pass the quantity to send.
     */
    public void sendGift(int id, int count) {
        log("SendGiftWithType : " + id + "  count : " + count + "   ids : " + userId + "   type : " + sendMode);
        // Mode 0 parses userId as the single receiver, mode 1 passes the dialog's songIdValue and
        // selected targets, and mode 2 passes the targets only.
        if (sendMode == 0) {
            dataManager.sendGift(sendMode, id, count, Long.parseLong(userId), 0, null);
        } else if (sendMode == 1) {
            dataManager.sendGift(sendMode, id, count, 0L, dialog.songIdValue, dialog.getTargetUserIds());
        } else if (sendMode == 2) {
            dataManager.sendGift(sendMode, id, count, 0L, 0, dialog.getTargetUserIds());
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ClientEvent event) {
        // Only event type 1019 is handled; it reloads the balances from the current user's info
        // when that info exists.
        switch (event.type) {
            case 1019:
                final UserInfo info = UserInfoManager.getInstance().getMyInfo();
                if (info != null) {
                    beans = info.bean;
                    points = info.point;
                    dialog.goldView.setText(String.valueOf(beans));
                    dialog.diamondView.setText(String.valueOf(points));
                }
                break;
        }
    }
}
