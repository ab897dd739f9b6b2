/*
 * Lists singers fetched by a SimpleCmdListFragment command, one row each with avatar, nickname,
 * price and a contract button. parseResponse turns the reply's "data" array into HappyUser
 * objects, bindItem fills each row through a shared HappyUserBinder, and contract events from
 * EventBus update matching rows in place. The binder and the EventBus subscription are created in
 * initLazyView and released in onLazyViewDestroyed before the superclass teardown.
 */
package com.obtalin.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.model.HappyContract;
import com.obtalin.model.HappyUser;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.HappyUserBinder;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HappyUserListFragment extends SimpleCmdListFragment {

    /**
     * Built in initLazyView around a Glide request manager tied to this fragment, so rows can only
     * be bound after that method has run.
     */
    public HappyUserBinder mUserBinder;

    @Override
    public void initLazyView(View view, @Nullable Bundle state) {
        super.initLazyView(view, state);
        mUserBinder = new HappyUserBinder(Glide.with(this));
        EventBus.getDefault().register(this);
    }

    @Override
    public final int getItemLayout(int viewType) {
        return R.layout.item_hagent_singer;
    }

    @Override
    public final void bindItem(BaseRecyclerAdapter.Holder holder, Object data, int position, int adapterPosition) {
        HappyUser user = (HappyUser) data;
        HappyUserBinder binder = mUserBinder;
        AvatarView avatarView = (AvatarView) holder.findView(R.id.avatar);
        TextView nickText = (TextView) holder.findView(R.id.nick);
        TextView priceText = (TextView) holder.findView(R.id.price);
        TextView contractButton = (TextView) holder.findView(R.id.btn_contract);
        avatarView.setUid(user.uid);
        avatarView.loadAvatar(binder.requestManager, user.head);
        nickText.setText(user.nickname);
        priceText.setText(String.valueOf(user.price));
        // setText resets the nickname first, so a rebound row never gets the tip appended twice;
        // the span colours the whole appended tip.
        if (user.contract != null) {
            // Mark users that already have a contract
            String tip = ResUtils.getString(R.string.hagent_tip_sign_contract_already);
            SpannableStringBuilder builder = new SpannableStringBuilder(tip);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#f73f80")), 0, tip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            nickText.append(builder);
        }
        binder.bindContractButton(contractButton, user);
    }

    @Override
    public ArrayList parseResponse(JSONObject json) {
        // A null reply gives an empty list instead of null; a reply without "data" is left to
        // HappyUser.fromJsonArray.
        if (json != null) {
            return HappyUser.fromJsonArray(json.optJSONArray("data"));
        }
        return new ArrayList();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(HappyContract contract) {
        if (dataAdapter != null) {
            List<HappyUser> dataList = dataAdapter.dataList;
            if (dataList != null) {
                int size = dataList.size();
                // The loop does not stop at the first match, so every row with that uid gets the
                // contract and is refreshed on its own.
                for (int i = 0; i < size; i++) {
                    HappyUser user = dataList.get(i);
                    if (user.uid == contract.uid) {
                        user.contract = contract;
                        dataAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    public final void setupRecyclerView(SimpleRecyclerViewController controller) {
        super.setupRecyclerView(controller);
        // Adds a divider half a density-independent pixel thick between rows, in the divider
        // colour.
        controller.addItemDecoration(new DividerItemDecoration(true, new ColorDrawable(ResUtils.getColor(R.color.dm_color_divider)),
                0, 0, Util.dpToPxContext(getActivity(), 0.5f), false));
    }

    @Override
    public void onLazyViewDestroyed() {
        // Unsubscribes before the binder is released, so a late contract event cannot rebind rows
        // with a released binder.
        EventBus.getDefault().unregister(this);
        mUserBinder.release();
        super.onLazyViewDestroyed();
    }
}
