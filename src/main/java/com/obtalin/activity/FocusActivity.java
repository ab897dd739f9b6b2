/*
 * Shows the current user's focus list through the inherited refresh-list machinery and keeps the
 * visible rows in step with changes made elsewhere. initContent registers with SongDataMgr for
 * "user.changeUserDynamicShow" replies and with EventBus for focus events, and releaseData removes
 * both registrations. Event types 1039 and 1040 and the dynamic-show replies all update the
 * matching UserInfo in the adapter, then rebind that row only when it is on screen. Row clicks
 * open the user's profile, and the attention button opens an option dialog whose choices either
 * start a chat or cancel the focus.
 */
package com.obtalin.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.adapter.AttentionAdapter;
import com.obtalin.adapter.FocusAdapter;
import com.obtalin.event.ClientEvent;
import com.obtalin.im.SearchFriendsActivity;
import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.FriendInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.template.OnItemClickListener;
import com.obtalin.util.DwnToViewHelper;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.ServerReply;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class FocusActivity extends BaseRefreshActivity implements SongDataMgr.DataListener {

    /**
     * Taken from the SongDataMgr singleton in initContent, because releaseData must unregister
     * from the same instance.
     */
    public SongDataMgr songDataMgr;

    @Override
    public final void initData() {
        setContentView(R.layout.activity_focus);

    }


    @Override
    public final void onLoadingRetry(TextView textView, Button button) {
        textView.setText(R.string.tips_no_focus);
        button.setText(R.string.action_focus);
        button.setOnClickListener(new SearchFriendsClickListener());
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        // The base class runs first, so the adapter and recyclerView used by the handlers below
        // are expected to be in place before any listener is registered.
        super.initContent(savedInstanceState);
        songDataMgr = SongDataMgr.getInstance();
        DataFilter changeUserfilter = new DataFilter("user.changeUserDynamicShow");
        // The filter limits the replies delivered to onSuccess and onError to the dynamic-show
        // command.
        songDataMgr.registerListener(this, changeUserfilter);
        EventBus.getDefault().register(this);
    }

    @Override
    public final void releaseData() {
        super.releaseData();
        songDataMgr.unregisterListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event is handled only when its data is ContentValues; anything else is ignored.
     */
    public void onEventMainThread(ClientEvent clientEvent){
        Object data = clientEvent.data;
        if(data != null && data instanceof ContentValues) {
            ContentValues contentValues = (ContentValues) data;
            switch (clientEvent.type) {
                // focus result
                case 1039: {
                    boolean focus = contentValues.getAsBoolean("focus");
                    if(focus){
                        int uid = contentValues.getAsInteger("uid");

                        // The loop stops at the first row with the focused uid, sets it to fanType
                        // 1 and rebinds it if visible; rows that are off screen pick up the new
                        // state when they are next bound.
                        int count = adapter.getItemCount();

                        for (int i = 0; i < count; i++) {
                            FriendInfo info = adapter.getItemAt(i);
                            UserInfo user = info.user;
                            if(user.uid == uid){
                                user.fanType = 1;
                                if(DwnToViewHelper.isPositionVisible(recyclerView, i)){
                                    RecyclerView.ViewHolder viewHolder = DwnToViewHelper.getViewHolderAt(recyclerView, i);
                                    if(viewHolder != null && viewHolder instanceof AttentionAdapter.Holder){
                                        adapter.onBindViewHolder((AttentionAdapter.Holder) viewHolder, i);
                                    }
                                }
                                break;
                            }
                        }
                        // The success tip is shown even when no row matches the uid.
                        TipHelper.showStringRes(R.string.focus_success, Toast.LENGTH_SHORT);

                    } else {
                        TipHelper.showStringRes(R.string.focus_failed, Toast.LENGTH_SHORT);
                    }
                }
                    break;
                // unfocus result
                case 1040: {
                    // The elapsed time is logged on both exits: inside the loop before the early
                    // return, and after the loop when no row matched.
                    long time1 = System.currentTimeMillis();
                    LogUtils.logPrint("FocusActivity", "bengin:" + time1);
                    boolean isCancel = contentValues.getAsBoolean("isCancel");
                    if (!isCancel) {
                        TipHelper.showStringRes(R.string.cancel_focus_failed, Toast.LENGTH_SHORT);
                    } else {
                        // On a match, the row's fanType is reset to 0 and isFan is cleared before
                        // the visible row is rebound; the return then skips the timing log after
                        // the loop.
                        int fuid = contentValues.getAsInteger("uid");
                        int count = adapter.getItemCount();
                        for (int i = 0; i < count; i++) {
                            UserInfo user = adapter.getItemAt(i).user;
                            if (user.uid == fuid) {
                                user.fanType = 0;
                                user.isFan = false;
                                if(DwnToViewHelper.isPositionVisible(recyclerView, i)){
                                    RecyclerView.ViewHolder viewHolder = DwnToViewHelper.getViewHolderAt(recyclerView, i);
                                    if (viewHolder != null && viewHolder instanceof AttentionAdapter.Holder) {
                                        adapter.onBindViewHolder((AttentionAdapter.Holder) viewHolder, i);
                                    }
                                }
                                TipHelper.showStringRes(R.string
                                        .cancel_focus_success, Toast.LENGTH_SHORT);
                                long time2 = System.currentTimeMillis();
                                LogUtils.logPrint("FocusActivity", "time:" + (time2 - time1));
                                return;
                            }
                        }
                        long time2 = System.currentTimeMillis();
                        LogUtils.logPrint("FocusActivity", "time:" + (time2 - time1));
                    }
                }
                    break;
            }
        }
    }

    @Override
    public final void onSuccess(Object response, String key){
        // The request key is split back into its parameters, so the command, focusUid and see
        // values come from the request and not from the response body.
        HashMap<String, String> params = SongDataMgr.parseKeyValues(key);
        String cmd = params.get("cmd");
        if(cmd.equals("user.changeUserDynamicShow")){
            if(ServerReply.succeeded((JSONObject) response)){
                String uidStr = params.get("focusUid");
                // A missing or unparsable focusUid stays 0, which fails the uid > 0 check below
                // and skips the update and the tip.
                int uid = 0;
                try {
                    uid = Integer.parseInt(uidStr);
                }catch (Exception e){

                }
                String seeStr = params.get("see");
                int see = 0;
                try{
                    see = Integer.parseInt(seeStr);
                }catch (Exception e){

                }
                // Only see == 1 means show; 0, any other number or an unparsable value all count
                // as hidden.
                boolean isSee = see == 1;
                if(uid > 0){
                    int count = adapter.getItemCount();
                    // Unlike the focus handlers, this loop does not break, so every row with that
                    // uid is updated; visible rows get only bindExtra rather than a full rebind.
                    for (int i = 0; i < count; i++) {
                        FriendInfo info = adapter.getItemAt(i);
                        UserInfo user = info.user;
                        if(user.uid == uid){
                            user.seeDynamic = isSee;
                            if(DwnToViewHelper.isPositionVisible(recyclerView, i)){
                                RecyclerView.ViewHolder viewHolder = DwnToViewHelper.getViewHolderAt(recyclerView, i);
                                if(viewHolder != null && viewHolder instanceof AttentionAdapter.Holder){
                                    adapter.bindExtra((AttentionAdapter.Holder) viewHolder, info.user);
                                }
                            }

                        }
                    }
                    // The tip depends only on isSee and appears even when no row matched.
                    TipHelper.showStringRes(isSee ? R.string.friend_show_circle : R.string.friend_not_show_circle, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Receives the choice made in the attention dialog; position 0 opens a chat with the user and
     * position 1 asks SongDataMgr to cancel the focus.
     */
    public final AttenDialogFragment.OnItemClickListener attentionClickListener = new AttenDialogFragment.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, Parcelable parcelable) {
            UserInfo user = (UserInfo) parcelable;
            switch (position) {
                case 0: {//私信
                    if (null != adapter) {
                        IntentHelper.startChatActivity(user.uid,user.nickname);
                    }
                }
                break;
                case 1: {//取消关注
                    if (null != adapter) {
                        SongDataMgr.getInstance().cancelFocus(user.uid);
                    }
                }
                break;
            }
        }
    };

    @Override
    public final String getListUserId() {
        return "user.getFocusList";
    }

    @Override
    public final String getTitleText() {
        // Adds the focus count to the title only when the user's own info is loaded; otherwise the
        // plain title is used.
        UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
        if (null != myInfo) {
            return getString(R.string.my_focuses_with_num, myInfo.focusNum);
        }
        return getString(R.string.my_focuses);
    }

    @Override
    public final void initAdapter() {
        adapter = new FocusAdapter(this);
        // The attention button opens an AttenDialogFragment built from the attention_arrays
        // strings and the row's user, and its choice is routed to attentionClickListener.
        adapter.attentionListener = new AttentionAdapter.OnAttentionItemListener() {
            @Override
            public void onAttentionClick(AttentionAdapter adapter, int position) {
                UserInfo user = adapter.getItemAt(position).user;
                AttenDialogFragment dialogFragment = AttenDialogFragment
                        .newInstance(
                                getResources().getStringArray(
                                        R.array.attention_arrays),
                        user);
                dialogFragment.itemClickListener = attentionClickListener;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(dialogFragment, "AttenDialogFragment");
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // has been saved, where a plain commit would throw.
                ft.commitAllowingStateLoss();
            }
        };
        adapter.itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A row tap opens that user's profile; long presses return false and are not
                // consumed.
                UserInfo info = adapter.getItemAt(position).user;
                IntentHelper.startUserInfoActivity(info.uid, info.nickname);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        };
    }

    @Override
    public final void initRefreshViews() {
        super.initRefreshViews();
        // Shows the toolbar menu icon as an add-friend button that opens SearchFriendsActivity.
        ImageView addFriendView = (ImageView) findViewById(R.id.action_menu);
        addFriendView.setVisibility(View.VISIBLE);
        addFriendView.setImageResource(R.drawable.im_add_icon);
        addFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager.startActivityOfClass(SearchFriendsActivity.class);
            }
        });
    }

    @Override
    public final void onError(String key, ResponseError error){
        // Only errors for the dynamic-show command are reported; other keys are ignored.
        HashMap<String, String> params = SongDataMgr.parseKeyValues(key);
        String cmd = params.get("cmd");
        if("user.changeUserDynamicShow".equals(cmd)){
            StatusCodeUtils.showVolleyError(error);
        }
    }

}
