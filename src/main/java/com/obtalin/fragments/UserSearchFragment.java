/*
 * Searches users by keyword and lists them with a follow button, marking the matched text in red.
 * search stores the keyword and reloads; appendParams sends it, and parseResponse turns the
 * nickList array and the single idList object into InviteInfo rows. initLazyView adds row dividers
 * and registers on the EventBus, and onLazyViewDestroyed unregisters, so follow events arrive only
 * while the view exists. A follow event marks the matching row as a fan and refreshes the list,
 * which switches that row's button to the followed style.
 */
package com.obtalin.fragments;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.event.ClientEvent;
import com.obtalin.im.model.InviteInfo;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.url.URLParam;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.ISearchable;
import com.obtalin.util.ResUtils;
import com.obtalin.util.TipHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.obtalin.listeners.InviteClickListener;

public class UserSearchFragment extends SimpleCmdListFragment implements ISearchable {
    /**
     * Used both as a request parameter and as the text to highlight in bindItem; when it is null
     * the nickname is not set or highlighted there.
     */
    public String keyword;

    @Override
    public final int getItemLayout(int itemLayout) {
        return R.layout.add_user_item;
    }

    @Override
    public final ArrayList parseResponse(JSONObject dataJson) {
        // Rows come from data.nickList in array order, then data.idList as one extra row at the
        // end; a response without data gives an empty list.
        JSONObject resultJsonObject = dataJson.optJSONObject("data");
        JSONArray jsonArray;
        JSONObject jsonObject;
        InviteInfo inviteInfo;
        ArrayList objects = new ArrayList();
        if (resultJsonObject != null) {
            if(resultJsonObject.has("nickList")){
                jsonArray = resultJsonObject.optJSONArray("nickList");
                // has can be true while the value is not an array, so a null array counts as zero
                // rows.
                int size = jsonArray == null?0:jsonArray.length();
                for (int i = 0; i < size; i++) {
                    inviteInfo = new InviteInfo();
                    jsonObject = jsonArray.optJSONObject(i);
                    inviteInfo.toObject(jsonObject);
                    objects.add(inviteInfo);
                }
            }

            if (resultJsonObject.has("idList")) {
                // idList is read as a single object, not an array, so it adds exactly one row when
                // present.
                jsonObject = resultJsonObject.optJSONObject("idList");
                inviteInfo = new InviteInfo();
                inviteInfo.toObject(jsonObject);
                objects.add(inviteInfo);
            }
        }


        return objects;
    }


    @Override
    public final void search(int searchType, String key) {
        this.keyword = key;
        // The keyword is stored first because appendParams and bindItem both read it after the
        // reload.
        reloadData();
    }

    @Override
    public final void initLazyView(View fragView, @Nullable Bundle savedInstanceState) {
        super.initLazyView(fragView, savedInstanceState);
        FragmentActivity activity = getActivity();
        DividerItemDecoration decoration = new DividerItemDecoration();
        // Dividers are drawn only between rows, not above the first row or below the last.
        decoration.drawFirstDivider = false;
        decoration.drawLastDivider = false;
        decoration.dividerSize = -1;
        decoration.startPadding = 0;
        decoration.endPadding = 0;
        decoration.offset = 0;
        decoration.divider = ContextCompat.getDrawable(activity, R.drawable.divider_line_drawable);
        controller.addItemDecoration(decoration);
        // Paired with unregister in onLazyViewDestroyed; without that pair the bus would keep
        // delivering events to this fragment after its view is gone.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread, so the adapter can be changed directly.
     */
    public void onEventMainThread(ClientEvent event) {
        // Only type 1039 with focus true is handled; an unfollow event or a uid not in the list
        // changes nothing.
        if (event.type == 1039 && dataAdapter != null) {
            ContentValues raw = (ContentValues) event.data;
            boolean isFocus = raw.getAsBoolean("focus");
            if (isFocus) {
                int uid = raw.getAsInteger("uid");
                List<InviteInfo> files = dataAdapter.dataList;
                int count = files.size();
                // Stops at the first row with that uid, so a duplicate row for the same user stays
                // unchanged and the tip shows once.
                for (int i = 0; i < count; i++) {
                    InviteInfo info = files.get(i);
                    if (info.uid == uid) {
                        info.isFan = true;
                        dataAdapter.notifyDataSetChanged();
                        TipHelper.showStringRes(R.string.focus_success, Toast.LENGTH_SHORT);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void onLazyViewDestroyed() {
        super.onLazyViewDestroyed();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void bindItem(BaseRecyclerAdapter.Holder helper, Object item, int position, int itemType) {
        InviteInfo inviteInfo = (InviteInfo) item;
        TextView nickName = (TextView) helper.findView(R.id.name);
        AvatarView avatar = (AvatarView) helper.findView(R.id.icon);
        TextView uidView = (TextView) helper.findView(R.id.id);
        TextView acceptUserView = (TextView) helper.findView(R.id.accept);

        // When either the nickname or the keyword is null, the name view is not set here.
        if(inviteInfo.nickname != null && keyword != null){
            if(!inviteInfo.selected){
                // The nickname is lowercased before the search but the keyword is not, e.g.
                // nickname Anna with keyword an finds index 0 and colors An red.
                int index = inviteInfo.nickname.toLowerCase().indexOf(keyword);
                if(index >= 0){
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(inviteInfo.nickname);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                    spannableStringBuilder.setSpan(redSpan, index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nickName.setText(spannableStringBuilder);
                }else{
                    nickName.setText(inviteInfo.nickname);
                }
            }else{
                nickName.setText(inviteInfo.nickname);

            }
        }

        // For a selected row the highlight moves from the name to the formatted ID text, using the
        // same red span.
        if(inviteInfo.selected){
            String uidText = getString(R.string.rc_id, inviteInfo.uid);
            // E.g. if the rc_id text contains uid 12345 and the keyword is 234, the red span
            // covers those three digits.
            int index = uidText.indexOf(keyword);
            if(index >= 0){
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(uidText);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                spannableStringBuilder.setSpan(redSpan, index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                uidView.setText(spannableStringBuilder);
            }else{
                uidView.setText(uidText);
            }
        }else{
            uidView.setText(getString(R.string.rc_id, inviteInfo.uid));
        }

        avatar.loadAvatar(Glide.with(this), inviteInfo.headUrl);
        avatar.setUid(inviteInfo.uid);
        avatar.setName(inviteInfo.nickname);
        // The follow button is hidden on the signed-in user's own row.
        if (inviteInfo.uid == UserInfoManager.getInstance().myUid) {
            acceptUserView.setVisibility(View.GONE);
        } else {
            acceptUserView.setVisibility(View.VISIBLE);
        }
        // Not yet followed: the blue follow button, whose click goes to an InviteClickListener for
        // this row's user.
        if (!inviteInfo.isFan) {
            acceptUserView.setText(R.string.attention);
            acceptUserView.setBackgroundResource(R.drawable.button_blue_bg);
            acceptUserView.setTextColor(ResUtils.getColor(R.color.defined_blue));
            acceptUserView.setOnClickListener(new InviteClickListener(inviteInfo));
        } else {
            acceptUserView.setText(R.string.focused);
            // A transparent colour removes the blue button background; the click listener from a
            // recycled row is cleared.
            acceptUserView.setOnClickListener(null);
            acceptUserView.setBackgroundColor(Color.TRANSPARENT);
            acceptUserView.setTextColor(ResUtils.getColor(R.color.defined_light_black));
        }
    }

    @Override
    public final void appendParams(String cmd, URLParam params, int pageNO) {
        super.appendParams(cmd, params, pageNO);
        // An empty keyword sends no string parameter.
        if (!TextUtils.isEmpty(keyword)) {
            params.putString("string", keyword);
        }
    }
}
