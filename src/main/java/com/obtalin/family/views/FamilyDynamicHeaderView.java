/*
 * Header for a family's dynamic page, inflated from view_family_dynamic into this LinearLayout. It
 * shows the family notice, a karaoke-room card and a background image. initViews looks up the
 * child views first; bind then stores the FamilyInfo and fills the views, and onClick uses that
 * stored info to open the family page or the room. For a tap on the room container, a positive
 * roomId opens the live room and anything else opens the room editor.
 */
package com.obtalin.family.views;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.family.activity.FamilyActivity;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.ktv.KtvLiveActivity;
import com.obtalin.ktv.KtvRoomEditActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.TokenInfo;

public class FamilyDynamicHeaderView extends LinearLayout implements View.OnClickListener {

    public View dividerView;
    public ImageView bgImage;
    public TextView familyNoticeView;
    public TextView kroomNoticeView;
    public TextView nameView;
    public TextView kroomNameView;
    public FamilyInfo familyInfo;
    public View familyItemView,goToFamilyView,flContainer;

    public FamilyDynamicHeaderView(Context context) {
        super(context);
        initViews();
    }

    public FamilyDynamicHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews(){
        inflate(getContext(),R.layout.view_family_dynamic,this);
        familyNoticeView = findViewById(R.id.tv_family_notice);
        kroomNoticeView = findViewById(R.id.tv_kroom_notice);
        bgImage = findViewById(R.id.img_bg);
        kroomNameView = findViewById(R.id.tv_kroom_name);
        familyItemView = findViewById(R.id.family_item);
        TextView goToHomeView = findViewById(R.id.tv_go_to_home);
        goToHomeView.setOnClickListener(this);
        dividerView = findViewById(R.id.divider);
        nameView = findViewById(R.id.tv_name);
        flContainer = findViewById(R.id.fl_container);
        flContainer.setOnClickListener(this);
        goToFamilyView = findViewById(R.id.tv_go_to_family);
    }

    public void setGotoHomeShow(boolean show){
    }

    /**
     * info must be non-null, since its fields are read at once.
     */
    public final void bind(RequestManager glideManager, FamilyInfo info, boolean isJoin) {
        this.familyInfo = info;
        String desc = info.desc;
        if (TextUtils.isEmpty(desc)) {
            desc = getResources().getString(R.string.no_edit);
        }
        familyNoticeView.setText(desc);
        // With no room, the card is shown only to the family's creator (when the logged-in uid
        // equals info.creater), together with a prompt to create one. Everyone else sees neither
        // the card nor the divider.
        if (info.roomInfo == null || info.roomId <= 0) {
            TokenInfo tokenInfo = AppData.instance.tokenInfo;
            if (tokenInfo != null && tokenInfo.uid == info.creater) {
                familyItemView.setVisibility(VISIBLE);
                dividerView.setVisibility(VISIBLE);
                kroomNameView.setText(R.string.family_kroom_not_set);
                kroomNoticeView.setText(R.string.family_kroom_create_condition);
            } else {
                familyItemView.setVisibility(GONE);
                dividerView.setVisibility(GONE);
            }
        } else {
            familyItemView.setVisibility(VISIBLE);
            dividerView.setVisibility(VISIBLE);
            // For example, name Sing and roomId 123 give "Sing  ID:123".
            String title = info.roomInfo.name + "  ID:" + info.roomId;
            if (!TextUtils.isEmpty(title)) {
                kroomNameView.setText(title);
            }
            desc = info.roomInfo.desc;
            if (!TextUtils.isEmpty(desc)) {
                kroomNoticeView.setText(desc);
            }
        }
        final Resources res = getContext().getResources();
        final String resId = "" + Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + res.getResourcePackageName(R.drawable.family_kroom_no_create_bg) +
                '/' + res.getResourceTypeName(R.drawable.family_kroom_no_create_bg) +
                '/' + res.getResourceEntryName(R.drawable.family_kroom_no_create_bg));
        // A non-null roomInfo always wins, even when its icon is empty; in that case nothing is
        // loaded and bgImage keeps its previous image.
        String backImageUrl = info.roomInfo != null ? info.roomInfo.icon : resId;
        if (!TextUtils.isEmpty(backImageUrl)) {
            glideManager.load(backImageUrl)
                    .dontAnimate()
                    .into(bgImage);
        }
        String title = getResources().getString(R.string.family_introduction);
        // Members see the family name followed by an arrow and can tap it, or goToFamilyView, to
        // open the family. Non-members get the generic introduction title, and both listeners are
        // cleared so that an earlier bind does not leave them active.
        if (isJoin) {
            title = info.name + " > ";
            nameView.setOnClickListener(this);
            goToFamilyView.setOnClickListener(this);
        } else {
            nameView.setOnClickListener(null);
            goToFamilyView.setOnClickListener(null);
        }
        nameView.setText(title);
    }

    @Override
    public final void onClick(View parent) {
        FamilyInfo info = this.familyInfo;
        // The home link, the name and the go-to-family view all open the family page. A click
        // before bind finds info null and is ignored.
        if (R.id.tv_go_to_home == parent.getId() ||  R.id.tv_name == parent.getId() || R.id.tv_go_to_family == parent.getId()) {
            if (info != null) {
                ActivityManager.startCurrentActivity(FamilyActivity.newIntent(info.id, getContext()));
            }
        } else if (R.id.fl_container == parent.getId()) {
            if (info != null) {
                // A positive roomId opens the live room with the id as the RoomId extra. Otherwise
                // the editor opens with type 1 and the whole FamilyInfo as Info, which requires
                // FamilyInfo to be Serializable or Parcelable.
                if(info.roomId > 0){
                    Intent intent = new Intent(getContext(), KtvLiveActivity.class);
                    intent.putExtra("RoomId",info.roomId);
                    ActivityManager.startCurrentActivity(intent);
                }else {
                    Intent intent = new Intent(parent.getContext(), KtvRoomEditActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("Info", info);
                    ActivityManager.startCurrentActivity(intent);
                }
            }
        }
    }
}
