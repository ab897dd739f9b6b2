/*
 * Shows a titled card with up to three gift-giver entries, each made of a head slot with an avatar
 * and a content slot with a nickname and a formatted cost. The constructor inflates the layout
 * into this FrameLayout, binds the slot views and applies an optional title attribute. setDatas
 * then fills slots in list order and hides the unused ones. A tap on the check-all text is passed,
 * with this view, to the listener set through setiCheckAll.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.alravex.R;

import com.obtalin.model.gson.GiftPeopleInfo;

import java.util.ArrayList;
import java.util.List;

import com.obtalin.util.Util;


public class DiscoverItemGift extends FrameLayout implements View.OnClickListener {

    private LinearLayout headLayout2;
    private LinearLayout headLayout1;
    private LinearLayout headLayout3;
    private LinearLayout contentLayout2;
    private TextView nickText1;
    private TextView countText1;
    private LinearLayout contentLayout1;
    private TextView nickText2;
    private TextView countText2;
    private LinearLayout contentLayout3;
    private TextView nickText3;
    private TextView countText3;
    private AvatarView avatar1;
    private AvatarView avatar2;
    private AvatarView avatar3;
    private TextView titleText;
    private TextView checkAllText;

    /**
     * Single receiver for check-all taps; while it is null, taps do nothing.
     */
    private OnCheckAllListener listener;

    /**
     * Last list passed to setDatas, stored even when it is null.
     */
    private List<GiftPeopleInfo> peopleList;

    public DiscoverItemGift(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Must run right after inflation and before any field is used; every field is looked up by id
     * in the inflated layout, so an id missing from that layout leaves its field null.
     */
    private void bindViews(View view) {
        headLayout2 = view.findViewById(R.id.ll_head_2);
        headLayout1 = view.findViewById(R.id.ll_head_1);
        headLayout3 = view.findViewById(R.id.ll_head_3);
        contentLayout2 = view.findViewById(R.id.ll_content_2);
        nickText1 = view.findViewById(R.id.tv_nick_1);
        countText1 = view.findViewById(R.id.tv_count_1);
        contentLayout1 = view.findViewById(R.id.ll_content_1);
        nickText2 = view.findViewById(R.id.tv_nick_2);
        countText2 = view.findViewById(R.id.tv_count_2);
        contentLayout3 = view.findViewById(R.id.ll_content_3);
        nickText3 = view.findViewById(R.id.tv_nick_3);
        countText3 = view.findViewById(R.id.tv_count_3);
        avatar1 = view.findViewById(R.id.av_1);
        avatar2 = view.findViewById(R.id.av_2);
        avatar3 = view.findViewById(R.id.av_3);
        titleText = view.findViewById(R.id.tv_title);
        checkAllText = view.findViewById(R.id.tv_check_all);
    }

    public DiscoverItemGift(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverItemGift(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With this view as root, inflate attaches the layout's views under this FrameLayout and
        // returns this, so the id lookups search inside it.
        View view = inflate(context, R.layout.discover_item_gift, this);
        bindViews(view);
        checkAllText.setOnClickListener(this);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DiscoverItemGift, defStyleAttr, 0);
        // Index 0 is the first attribute in the DiscoverItemGift styleable; a missing or empty
        // value keeps whatever title the layout already shows.
        String title = arr.getString(0);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        // The TypedArray must be recycled once read, and it is not used after this.
        arr.recycle();
    }

    /**
     * Replaces any earlier listener; passing null stops taps from being forwarded.
     */
    public void setiCheckAll(OnCheckAllListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_check_all) {
            if (listener != null) {
                listener.onCheckAll(this);
            }
        }
    }

    public void setDatas(List<GiftPeopleInfo> peopleList) {
        this.peopleList = peopleList;
        // A null list returns before any slot is touched, so the entries already on screen stay as
        // they were.
        if (this.peopleList == null) {
            return;
        }
        // The five lists line up by index, so index i always reaches the same slot's head,
        // content, avatar, nickname and count views.
        List<View> contentList = new ArrayList<>();
        contentList.add(contentLayout1);
        contentList.add(contentLayout2);
        contentList.add(contentLayout3);
        List<View> headList = new ArrayList<>();
        headList.add(headLayout1);
        headList.add(headLayout2);
        headList.add(headLayout3);
        List<AvatarView> headImgList = new ArrayList<>();
        headImgList.add(avatar1);
        headImgList.add(avatar2);
        headImgList.add(avatar3);
        List<TextView> nickList = new ArrayList<>();
        nickList.add(nickText1);
        nickList.add(nickText2);
        nickList.add(nickText3);
        List<TextView> upUserNumList = new ArrayList<>();
        upUserNumList.add(countText1);
        upUserNumList.add(countText2);
        upUserNumList.add(countText3);
        // Only slots with an entry are made visible and filled; slots beyond the list size are
        // hidden afterwards, so a shorter list after a longer one leaves no old entries showing.
        for (int i = 0; i < this.peopleList.size(); i++) {
            // With more than three entries, get(3) on these three-slot lists throws
            // IndexOutOfBoundsException, which is caught and printed, so only the first three
            // entries are shown.
            try {
                GiftPeopleInfo info = this.peopleList.get(i);
                headList.get(i).setVisibility(VISIBLE);
                contentList.get(i).setVisibility(VISIBLE);
                headImgList.get(i).setUid(info.uid);
                headImgList.get(i).setName(info.name);
                nickList.get(i).setText(info.name);
                upUserNumList.get(i).setText(Util.formatCount(info.cost, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Starts at the list size: with two entries only index 2 is hidden, and with three or more
        // the loop does not run. Avatar and text values in hidden slots are not cleared.
        for (int i = this.peopleList.size(); i < headList.size(); i++) {
            headList.get(i).setVisibility(GONE);
            contentList.get(i).setVisibility(GONE);
        }

    }

    public interface OnCheckAllListener {
        void onCheckAll(View view);
    }
}
