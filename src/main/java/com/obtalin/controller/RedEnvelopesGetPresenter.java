/*
 * Builds the claim-record list screen for one red envelope. start creates an adapter over records
 * and inflates a header. The header shows the owner's avatar, a title, the message, the user's own
 * result and the totals, with box envelopes using an orange background and box strings. The
 * adapter is then attached to the activity's recycler view. activity and records must be set
 * before start.
 */
package com.obtalin.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.activity.RedEnvelopesGetActivity;
import com.obtalin.adapter.RedEnvelopesGetAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.model.gson.RedEnvelopesRecordInfo;

import java.util.ArrayList;
import java.util.Locale;

public class RedEnvelopesGetPresenter implements RedEnvelopesGetContact.Presenter {
    public RedEnvelopesGetActivity activity;
    public RedEnvelopesGetAdapter adapter;
    public ArrayList<RedEnvelopesRecordInfo> records;

    @Override
    public final void start() {
        RedEnvelopesGetActivity activity = this.activity;

        ArrayList<RedEnvelopesRecordInfo> records = null;
        RedEnvelopesGetAdapter adapter = new RedEnvelopesGetAdapter(activity);
        // The adapter receives the same list reference, so it shows whatever records holds.
        records = this.records;

        adapter.records = (ArrayList)records;
        this.adapter = adapter;

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the header root's layout params are not resolved against a
        // container here.
        View headerView = inflater.inflate(R.layout.item_red_envelopes_get_header, null);

        AvatarView avatarView = (AvatarView) headerView.findViewById(R.id.avatar);
        TextView nameView = (TextView) headerView.findViewById(R.id.tv_name);
        TextView statusView = (TextView) headerView.findViewById(R.id.tv_status);
        TextView contentView = (TextView) headerView.findViewById(R.id.tv_content);
        TextView moreView = (TextView) headerView.findViewById(R.id.tv_more);

        // Without envelope info the header keeps its layout defaults but is still attached.
        if(activity.envelopesInfo != null) {
            avatarView.loadAvatar(activity.getRequestManager(), activity.envelopesInfo.owner.userId);
            if(activity.envelopesInfo.isBox()) {
                ImageView mTopBg = headerView.findViewById(R.id.top_bg);
                mTopBg.setImageResource(R.drawable.red_envelopes_get_top_bar_bg_orange);

                String titleText = activity.getString(R.string.ktv_red_envelopes_box_title, activity.envelopesInfo.owner.nickname);
                nameView.setText(titleText);
            } else {
                String titleText = activity.getString(R.string.ktv_red_envelopes_title, activity.envelopesInfo.owner.nickname);
                nameView.setText(titleText);
            }
            contentView.setText(activity.envelopesInfo.mess);

            // No own record hides the status. A quantity of 0 shows the failure text. Otherwise
            // quantity and item name are joined with no space, so 5 and "gem" give "5gem".
            if(activity.myRecord == null) {
                statusView.setVisibility(View.GONE);
            } else if(activity.myRecord.itemQty == 0) {
                statusView.setText(activity.envelopesInfo.isBox() ? R.string.get_red_envelopes_box_faiture : R.string.get_red_envelopes_faiture);
                statusView.setVisibility(View.VISIBLE);
            } else {
                String value = String.format(Locale.getDefault(), "%d%s", activity.myRecord.itemQty, activity.myRecord.itemName);
                statusView.setText(value);
                statusView.setVisibility(View.VISIBLE);
            }

            if(activity.envelopesInfo.isBox()) {
                // Both variants format totalQty and totalCoin, in that order, into their string.
                String moreText = activity.getString(R.string.red_envelopes_box_more_info,
                        activity.envelopesInfo.totalQty, activity.envelopesInfo.totalCoin);
                moreView.setText(moreText);
            } else {
                String moreText = activity.getString(R.string.red_envelopes_more_info,
                        activity.envelopesInfo.totalQty, activity.envelopesInfo.totalCoin);
                moreView.setText(moreText);
            }
        }
        // Set after the header is filled and before the adapter is attached.
        adapter.headerView = headerView;


        RedEnvelopesGetAdapter recyclerAdapter = this.adapter;
        activity.recyclerView.setAdapter(recyclerAdapter);
    }

    public RedEnvelopesGetPresenter() {
        throw null;
    }

    /**
     * Leaves every field null, so activity and records must be assigned before start.
     */
    public RedEnvelopesGetPresenter(int i) {}
}
