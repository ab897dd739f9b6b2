/*
 * Shows a share dialog for a room with two horizontal lists: a row of share targets and a row of
 * room menu entries. onCreate reads the room from the fragment arguments and queues a background
 * load of the room cover into shareBitmap. onContentViewCreated builds both adapters, and
 * onActivityCreated then attaches the share row's click listener for analytics and server
 * reporting. A tap on a share item first runs the target-specific action in
 * ShareItemHolder.onClick, then the adapter's listener, then dismisses the dialog. Share results
 * come back to the dialog itself through the OnShareListener callbacks.
 */
package com.obtalin.ktv.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.share.DShare;
import app.alravex.share.OnShareListener;
import app.alravex.share.internal.WhereShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.obtalin.R;
import com.obtalin.activity.ContactActivity;
import com.obtalin.controller.LoginController;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.fragments.NormalDialogFragment;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.ktv.beans.ShareItemInfo;
import com.obtalin.ktv.utils.KtvAdminHelper;
import com.obtalin.ktv.utils.KtvAnalyticsHelper;
import com.obtalin.manager.ReportManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.template.OnItemClickListener;
import com.obtalin.url.URLParam;
import com.obtalin.util.BaseHolder;
import com.obtalin.util.ShareUtils;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.task.HttpJsonTask;
import com.task.Task;
import com.task.TaskManager;
import com.utils.LogUtils;
import com.utils.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.Arrays;

import listener.DialogCancelListener;

import org.json.JSONException;
import org.json.JSONObject;

public class KtvShareCompatDialog extends NormalDialogFragment implements OnShareListener {
    private static final String TAG = "KtvShareCompatDialog";
    /**
     * Room read from the ROOM_INFO argument in onCreate. It is null when there are no arguments or
     * no such parcelable, and then taps perform no share action and send no report.
     */
    public KtvRoomInfo roomInfo;
    /**
     * Cover image loaded by the background task queued in onCreate. It stays null until that task
     * finishes, and stays null if the context was gone or loading failed, so a share can start
     * without a thumbnail.
     */
    public Bitmap shareBitmap;
    public RecyclerView shareList, menuList;
    public AlertDialog alertDialog;

    public interface Menu {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ktv_share, container, false);
        return view;
    }

    @Override
    public void onContentViewCreated(View rootView) {
        // The share row gets its six targets from shareItemInfoList, and its click listener is
        // attached later in onActivityCreated.
        shareList = rootView.findViewById(R.id.list);
        RecyclerViewHelper.setupHorizontalList(shareList);
        shareList.setAdapter(new ItemAdapter(new ArrayList<>(Arrays.asList(shareItemInfoList()))));
        ArrayList<ShareItemInfo> menuItems = new ArrayList<>();
        // Menu ids run from 0 to 5 in the order the entries are added. id is incremented after
        // each assignment, so the sound entry gets 0 and the report entry gets 5.
        int id = 0;
        ShareItemInfo itemInfo = new ShareItemInfo();
        itemInfo.itemTitle = getString(R.string.ktv_sounds_title);
        itemInfo.itemType = R.drawable.ic_ktv_sound;
        itemInfo.itemId = id++;
        menuItems.add(itemInfo);
        itemInfo = new ShareItemInfo();
        // Users with admin rights on the room see the settings title and others see the details
        // title. The entry keeps id 1 either way.
        if (KtvAdminHelper.hasAdminRight(UserInfoManager.getInstance().myUid, roomInfo)) {
            itemInfo.itemTitle = getString(R.string.ktv_room_setting);
        } else {
            itemInfo.itemTitle = getString(R.string.ktv_room_details);
        }
        itemInfo.itemType = R.drawable.icon_ktv_setting;
        itemInfo.itemId = id++;
        menuItems.add(itemInfo);
        itemInfo = new ShareItemInfo();
        itemInfo.itemTitle = getString(R.string.tuning);
        itemInfo.itemType = R.drawable.ktv_sound_sett;
        itemInfo.itemId = id++;
        menuItems.add(itemInfo);

        // The same admin check picks between the vote and vote record titles. Both use the vote
        // icon and get id 3.
        if (KtvAdminHelper.hasAdminRight(UserInfoManager.getInstance().myUid, roomInfo)) {
            itemInfo = new ShareItemInfo();
            itemInfo.itemTitle = getString(R.string.vote);
            itemInfo.itemType = R.drawable.icon_vote;
            itemInfo.itemId = id++;
            menuItems.add(itemInfo);
        } else {
            itemInfo = new ShareItemInfo();
            itemInfo.itemTitle = getString(R.string.vote_record);
            itemInfo.itemType = R.drawable.icon_vote;
            itemInfo.itemId = id++;
            menuItems.add(itemInfo);
        }
        itemInfo = new ShareItemInfo();
        itemInfo.itemTitle = getString(R.string.my_gift_record);
        itemInfo.itemType = R.drawable.ktv_gift_record;
        itemInfo.itemId = id++;
        menuItems.add(itemInfo);
        itemInfo = new ShareItemInfo();
        itemInfo.itemTitle = getString(R.string.report);
        itemInfo.itemType = R.drawable.icon_ktv_report;
        itemInfo.itemId = id++;
        menuItems.add(itemInfo);

        // Menu ids overlap share ids such as 1, 2 and 4. Disabling actions stops
        // ShareItemHolder.onClick from running a share branch for a menu tap, while the tap still
        // reaches the listener and dismisses the dialog.
        ItemAdapter adapter = new ItemAdapter(menuItems);
        adapter.actionsEnabled = false;
        menuList = rootView.findViewById(R.id.list2);
        RecyclerViewHelper.setupHorizontalList(menuList);
        menuList.setHasFixedSize(false);
        menuList.setAdapter(adapter);
        // Holders copy listener and actionsEnabled when onCreateViewHolder creates them. Both
        // fields must be set before the list first creates its holders, because later changes do
        // not reach existing holders.
        adapter.listener = new ShareItemClickListener(this, adapter);

        rootView.findViewById(R.id.cancel).setOnClickListener(new DialogCancelListener(this));
    }

    /**
     * Builds the payload handed to ContactActivity when sharing to a friend: title string, room
     * name, cover URL, room id as text and owner name. The room id becomes a string by
     * concatenation, so a room id of 12345 is stored as "12345". A JSONException is only printed,
     * and any keys put before it are still returned. roomInfo must be non-null.
     */
    public String buildShareJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("shareTitle", getString(R.string.share_ktv_room_to_you));
            json.put("shareContent", roomInfo.roomName);
            json.put("shareImageUrl", roomInfo.coverUrl);
            json.put("shareRoomId", roomInfo.roomId + "");
            json.put("shareOwner", roomInfo.ownerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The share adapter created in onContentViewCreated gets its listener here. The cast holds
        // because only an ItemAdapter is ever set on shareList.
        if (shareList != null && shareList.getAdapter() != null) {
            ItemAdapter adapter = (ItemAdapter) shareList.getAdapter();
            adapter.listener = new OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // Maps the tapped item's id to an analytics share type and a report type name.
                    // Ids without a case leave both null, which skips both the analytics event and
                    // the server report.
                    String reportType = null;
                    KtvAnalyticsHelper.ShareType shareType = null;
                    ShareItemInfo info = adapter.getItem(position);
                    switch (info.itemId) {
                        case 2:
                            shareType = KtvAnalyticsHelper.ShareType.WECHAT;
                            reportType = "wechat";
                            break;
                        case 1:
                            shareType = KtvAnalyticsHelper.ShareType.WECHAT_MOMENT;
                            reportType = "wechatFeed";
                            break;
                        case 6:
                            shareType = KtvAnalyticsHelper.ShareType.FACEBOOK;
                            reportType = "fb";
                            break;
                        case 4:
                            shareType = KtvAnalyticsHelper.ShareType.LINE;
                            reportType = "line";
                            break;
                        case 10:
                            shareType = KtvAnalyticsHelper.ShareType.COPY_LINK;
                            reportType = "link";
                            break;
                        case 7:
                            shareType = KtvAnalyticsHelper.ShareType.TWITTER;
                            reportType = "twitter";
                            break;
                        case 8:
                            shareType = KtvAnalyticsHelper.ShareType.RC_FRIEND;
                            reportType = "shareToFriend";
                            break;
                        case 9:
                            shareType = KtvAnalyticsHelper.ShareType.RC_MOMENT;
                            reportType = "obtalin";
                            break;
                    }
                    // Each recognized share type sends its own analytics event.
                    if (shareType != null) {
                        switch (shareType) {
                            case WECHAT:
                                KtvAnalyticsHelper.trackEvent(1, "\u5206\u4eab\u5230\u5fae\u4fe1");
                                break;
                            case WECHAT_MOMENT:
                                KtvAnalyticsHelper.trackEvent(1, "\u5206\u4eab\u5230\u670b\u53cb\u5708");
                                break;
                            case LINE:
                                KtvAnalyticsHelper.trackEvent(1, "\u5206\u4eab\u5230Line");
                                break;
                            case FACEBOOK:
                                KtvAnalyticsHelper.trackEvent(1, "\u5206\u4eab\u5230FB");
                                break;
                            case RC_FRIEND:
                                KtvAnalyticsHelper.trackEvent(1, "\u5206\u4eab\u5230RC\u670b\u53cb");
                                break;
                            case RC_MOMENT:
                                KtvAnalyticsHelper.trackEvent(1, "\u5206\u4eab\u5230RC\u670b\u53cb\u5708");
                                break;
                            case TWITTER:
                                KtvAnalyticsHelper.trackEvent(1, "\u5206\u4eab\u5230Twitter");
                                break;
                            case COPY_LINK:
                                KtvAnalyticsHelper.trackEvent(1, "\u590d\u5236\u94fe\u63a5");
                                break;
                            default:
                                break;
                        }
                    }
                    // The share is reported to the server only when both the room and a report
                    // type are known. The request carries the report type, the room id and the
                    // room's shareTime.
                    if (roomInfo != null && reportType != null) {
                        // ReportManager.instance is created here if it is absent, and it is then
                        // the listener for the request's response.
                        if (ReportManager.instance == null) {
                            ReportManager.instance = new ReportManager();
                        }
                        ReportManager reportManager = ReportManager.instance;
                        URLParam param = new URLParam("user.behavior");
                        param.addParam("action", "shareRoom");
                        param.addParam("type", reportType);
                        param.addLongParam(roomInfo.roomId, "roomId");
                        param.addLongParam(roomInfo.shareTime, "shareTime");
                        HttpJsonTask task = new HttpJsonTask(4064, param.buildUrl(true));
                        task.setListener(reportManager);
                        // The request is queued on the shared TaskManager, and the click handler
                        // returns without waiting for it.
                        TaskManager.getInstance().addTask(task);
                    }
                }

                // Long presses are not consumed.
                @Override
                public boolean onItemLongClick(int position) {
                    return false;
                }
            };
        }
    }


    /**
     * Adapter used by both rows. Each row gets its own instance with its own item list, listener
     * and actionsEnabled flag.
     */
    public class ItemAdapter extends RecyclerView.Adapter {
        public boolean actionsEnabled = true;
        public OnItemClickListener listener;
        public final ArrayList<ShareItemInfo> items;

        public ItemAdapter(ArrayList<ShareItemInfo> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        /**
         * Returns null instead of throwing when the list is null or empty, or when the position is
         * at or past its end.
         */
        public ShareItemInfo getItem(int position) {
            if (items != null && !items.isEmpty() && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ShareItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_gv_item, parent, false), listener, actionsEnabled);
        }

        /**
         * Gives the nested holder code access to the dialog that owns this adapter.
         */
        final KtvShareCompatDialog getOuterDialog() {
            return KtvShareCompatDialog.this;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((BaseHolder) holder).bind(position);
        }

        /**
         * Holder for one icon-and-label cell. It takes the adapter's listener and actionsEnabled
         * at construction and handles the cell's clicks itself.
         */
        public final class ShareItemHolder extends BaseHolder implements View.OnClickListener {
            public final TextView label;
            public final ImageView icon;
            public final OnItemClickListener itemListener;
            public boolean actionsEnabled = true;

            public ShareItemHolder(@NonNull View itemView, OnItemClickListener itemListener, boolean actionsEnabled) {
                super(itemView);
                this.itemListener = itemListener;
                icon = itemView.findViewById(R.id.image);
                label = itemView.findViewById(R.id.text);
                this.actionsEnabled = actionsEnabled;
            }

            @Override
            public void bind(int position) {
                ItemAdapter adapter = ItemAdapter.this;
                KtvShareCompatDialog dialog = adapter.getOuterDialog();
                ShareItemInfo itemInfo = adapter.items.get(position);
                icon.setImageResource(itemInfo.itemType);
                label.setText(itemInfo.itemTitle);
                // onClick parses this tag back to find the tapped item, so the tag must be
                // refreshed on every bind.
                itemView.setTag(position);
                itemView.setClickable(true);
                itemView.setOnClickListener(this);
                // Spacing is chosen from the share list's layout manager for holders of both
                // adapters. A grid gives cells in the second row and beyond a 12dp top margin, and
                // a linear layout gives a 16dp right margin.
                RecyclerView.LayoutManager layoutManager = getOuterDialog().shareList.getLayoutManager();
                if (layoutManager != null) {
                    if (layoutManager instanceof GridLayoutManager) {
                        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                        // With a span count of 4, positions 0 to 3 form the first row, and
                        // position 4 is the first to get the top margin.
                        if (position >= gridLayoutManager.getSpanCount()) {
                            //second line
                            GridLayoutManager.LayoutParams layoutparams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
                            layoutparams.topMargin = Util.dpToPxContext(getContext(), 12);
                            itemView.setLayoutParams(layoutparams);
                        }
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        if (position < ((LinearLayoutManager) dialog.shareList.getLayoutManager()).getItemCount()) {
                            RecyclerView.LayoutParams layoutparams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                            layoutparams.rightMargin = Util.dpToPxContext(getContext(), 16);
                            itemView.setLayoutParams(layoutparams);
                        }
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // Reads back the position stored by bind. The tag is an Integer, so its string
                // form parses directly.
                int position = Integer.parseInt(v.getTag().toString());
                ItemAdapter adapter = ItemAdapter.this;
                KtvShareCompatDialog dialog = adapter.getOuterDialog();
                ShareItemInfo info = adapter.items.get(position);
                // Target-specific actions run only for the share row and only when a room is
                // known. The listener call and the dismiss below happen in every case.
                if (actionsEnabled && dialog.roomInfo != null) {
                    // Id 10 copies the room share link. The copy is skipped when buildShareUrl
                    // returns an empty or null string.
                    if (info.itemId == 10) {
                        if (!TextUtils.isEmpty(dialog.roomInfo.buildShareUrl())) {
                            ShareUtils.copyToClipboard(dialog.roomInfo.buildShareUrl());
                        }
                    } else if (info.itemId == 8) {
                        // Id 8 opens ContactActivity only when showLoginDialogIfNeeded returns
                        // false. The intent carries the JSON from buildShareJson and type 21, and
                        // any exception while starting it shows a failure tip.
                        if (!LoginController.getInstance().showLoginDialogIfNeeded()) {
                            try {

                                if (dialog.roomInfo != null) {
                                    Intent data = new Intent(dialog.getActivity(), ContactActivity.class);
                                    data.putExtra("content", dialog.buildShareJson());
                                    data.putExtra("type", 21);
                                    dialog.startActivity(data);
                                }
                            } catch (Exception e) {
                                TipHelper.showStringRes(R.string.get_song_failed, Toast.LENGTH_SHORT);
                            }
                        }
                    } else if (info.itemId == 9) {
                        // nothing to share directly for this target
                    } else {
                        // All other ids go through DShare. The item id selects the target, and the
                        // room's share URL, name, description and cached cover are filled into the
                        // singleton before startShare. The dialog is the listener, so results
                        // arrive in onShareSuccess, onShareFailed or onShareCanceled. When
                        // WhereShare reports the target unavailable, a not-installed tip is shown
                        // instead.
                        if (WhereShare.isShareTargetAvailable(info.itemId)) {
                            DShare share = DShare.getInstance();
                            share.whereShare = info.itemId;
                            share.shareType = 2;
                            share.linkToShare = dialog.roomInfo.buildShareUrl();
                            share.title = dialog.roomInfo.roomName;
                            share.description = dialog.roomInfo.description;
                            share.thumbnail = dialog.shareBitmap;
                            share.listener = dialog;
                            share.startShare();
                        } else {
                            TipHelper.showStringRes(R.string.app_not_installed, Toast.LENGTH_SHORT);
                        }
                    }
                }
                // The adapter listener runs after the action and before dismiss. The share row's
                // analytics and report therefore still fire when login is required or the target
                // is unavailable.
                if (itemListener != null) {
                    itemListener.onItemClick(v, position);
                }
                // The dialog is dismissed after every tap, whatever branch ran.
                dialog.dismiss();
            }
        }
    }

    /**
     * Builds the six share targets with ids 8, 4, 6, 2, 1 and 10, in display order. These ids
     * drive both ShareItemHolder.onClick and the report mapping in onActivityCreated, and an id
     * without a case there is neither tracked nor reported.
     */
    private ShareItemInfo[] shareItemInfoList() {
        ShareItemInfo[] shareItemInfos = new ShareItemInfo[6];

        ShareItemInfo shareItemInfo = new ShareItemInfo();
        shareItemInfo.itemId = 8;
        shareItemInfo.itemType = R.drawable.share_invite;
        shareItemInfo.itemTitle = getString(R.string.share_friends);
        shareItemInfos[0] = shareItemInfo;

        shareItemInfo = new ShareItemInfo();
        shareItemInfo.itemId = 4;
        shareItemInfo.itemType = R.drawable.share_line_icon;
        shareItemInfo.itemTitle = getString(R.string.share_line);
        shareItemInfos[1] = shareItemInfo;

        shareItemInfo = new ShareItemInfo();
        shareItemInfo.itemId = 6;
        shareItemInfo.itemType = R.drawable.share_fb_icon;
        shareItemInfo.itemTitle = getString(R.string.share_facebook);
        shareItemInfos[2] = shareItemInfo;

        shareItemInfo = new ShareItemInfo();
        shareItemInfo.itemId = 2;
        shareItemInfo.itemType = R.drawable.share_wechat_icon;
        shareItemInfo.itemTitle = getString(R.string.share_wechat);
        shareItemInfos[3] = shareItemInfo;

        shareItemInfo = new ShareItemInfo();
        shareItemInfo.itemId = 1;
        shareItemInfo.itemType = R.drawable.share_friends_icon;
        shareItemInfo.itemTitle = getString(R.string.share_wechat_moment);
        shareItemInfos[4] = shareItemInfo;

        shareItemInfo = new ShareItemInfo();
        shareItemInfo.itemId = 10;
        shareItemInfo.itemType = R.drawable.share_uri_icon;
        shareItemInfo.itemTitle = getString(R.string.share_link);
        shareItemInfos[5] = shareItemInfo;

        return shareItemInfos;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Without arguments, or without a room in them, nothing is prefetched and roomInfo stays
        // null.
        if (bundle != null) {
            roomInfo = bundle.getParcelable("ROOM_INFO");
            if (roomInfo != null) {
                //预取房间封面图
                TaskManager.getInstance().addTask(new Task() {
                    @Override
                    public void runInBackground() {
                        // Runs on a TaskManager worker. If the fragment is no longer attached, the
                        // context is null and shareBitmap is set to null.
                        Context context = getActivity();
                        Bitmap avatar = null;
                        if (context != null) {
                            String url = roomInfo.coverUrl;
                            int avatarSize = Util.dpToPxContext(context, 45);
                            // target.get() blocks this worker until Glide delivers the square
                            // bitmap or fails. Any failure is printed and leaves avatar null.
                            try {
                                FutureTarget<Bitmap> target = Glide.with(context.getApplicationContext())
                                        .asBitmap()
                                        .load(url)
                                        .submit(avatarSize, avatarSize);
                                avatar = target.get();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The field is written from the worker thread, possibly after the dialog
                        // is already showing. Taps before this point share without a thumbnail.
                        shareBitmap = avatar;
                    }
                });
            }
        }
    }

    @Override
    public void onShareSuccess(int shareFor, String message) {
        LogUtils.logPrint(TAG, "onShareSuccess:" + shareFor + ",msg:" + message);
    }

    @Override
    public void onShareFailed(int errorCode, String message) {
        LogUtils.logPrint(TAG, "onShareFailed:" + errorCode + ",msg:" + message);
        TipHelper.showStringRes(R.string.share_failed, Toast.LENGTH_SHORT);
    }

    @Override
    public void onShareCanceled(int shareFor, String message) {
        LogUtils.logPrint(TAG, "onShareCanceled:" + shareFor + ",msg:" + message);
        TipHelper.showStringRes(R.string.share_cancel, Toast.LENGTH_SHORT);
    }

}
