/*
 * Binds conversation rows, stored as RecordListInfo objects in items, into Holder views inflated
 * from im_chat_list_item. A full bind refreshes the row's name and avatar from the friend cache or
 * UserInfoManager, shows an unread badge capped at 99 and a cached relative time, and optionally a
 * KTV room banner. It then picks fixed icons and labels for the system record ids -2, -3, -4 and
 * -5, and uses bindAvatarAndName for other ids. UserInfoUpdateListener posts UserInfo payloads
 * through notifyItemChanged, and the payload overload then redraws only the avatar and name.
 * Clicks and long clicks are forwarded to the fragment with the holder's current adapter position.
 */
package com.obtalin.im.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.utils.MessageSpanDecoder;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerViewAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.im.fragments.MessageFragment;
import com.obtalin.im.model.IMFriend;
import com.obtalin.im.model.RecordListInfo;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.im.utils.IMFriendsManager;
import com.obtalin.im.utils.PushStruct;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.util.TimeFormatHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseRecyclerViewAdapter {
    /**
     * Rows as RecordListInfo objects; the bind methods cast each element, and
     * UserInfoUpdateListener scans this list by recordId.
     */
    public ArrayList items;
    public MessageSpanDecoder spanDecoder;
    public FragmentActivity activity;
    public LayoutInflater inflater;
    /**
     * Receives row clicks; while it is null, binding attaches no click listeners.
     */
    public MessageFragment fragment;
    public UserInfoManager userInfoManager;
    public UserInfoUpdateListener userInfoListener;

    public ChatListAdapter() {
        super((Fragment) null);
        throw null;
    }

    public ChatListAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public final int getItemCount() {
        // Reads the size while holding the list's monitor, so the read is ordered with any other
        // code that synchronizes on this same list object.
        synchronized (items) {
            return items.size();
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder created by onCreateViewHolder is a Holder, so the cast routes to the typed
        // overload.
        onBindViewHolder((Holder)holder, position);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; passing the parent
        // still gives the view layout params from that parent.
        View view = inflater.inflate(R.layout.im_chat_list_item, parent, false);
        return new Holder(view);
    }

    /**
     * Returns null for an out-of-range position, for example -1 (RecyclerView.NO_POSITION) or an
     * index past the end after rows were removed.
     */
    public final RecordListInfo getRecordInfo(int position) {
        RecordListInfo record = null;

        if (position >= 0 && position < items.size()) {
            record = (RecordListInfo) items.get(position);
        }

        return record;
    }

    public final void onBindViewHolder(@NonNull Holder holder, int position) {
        FragmentActivity fragmentActivity = activity;
        MessageSpanDecoder spanDecoder = this.spanDecoder;
        // No bounds check here, unlike getRecordInfo, because the position comes from RecyclerView
        // during binding.
        RecordListInfo recordInfo = (RecordListInfo) items.get(position);

        // 刷新消息列表的头像, 名称, 最后一条消息
        if (recordInfo.recordId > 0) {
            // For positive ids the friend cache takes priority. If neither the cache nor the user
            // info manager has the user, the record keeps the name and avatar it already held.
            IMFriend friend = IMFriendsManager.getInstance().getFriend(recordInfo.recordId);
            if (friend != null) {
                // coverUrl receives the display name and description receives the avatar URL;
                // bindAvatarAndName and the -4 branch read them in that sense.
                recordInfo.coverUrl = friend.getDisplayName();
                recordInfo.description = friend.headUrl;
            }
            else {
                UserInfo userInfo = userInfoManager.getUserInfoOrRefresh(recordInfo.recordId, 0, true, false);
                if (userInfo != null) {
                    recordInfo.coverUrl = userInfo.getDisplayName();
                    recordInfo.description = userInfo.head;
                }
            }
        }
        // Unread counts apply only to records with status 1, and the count is capped for display:
        // 150 unread shows "99". A count of 0 or less hides the badge. INVISIBLE keeps the badge's
        // layout space.
        if(recordInfo.status == 1) {
            int unreadCount = ChatMsgHelper.instance.getUnreadCount(recordInfo.recordId);
            if(unreadCount > 99) {
                unreadCount = 99;
            }
            holder.unread.setText(String.valueOf(unreadCount));
            if (unreadCount <= 0) {
                holder.unread.setVisibility(View.INVISIBLE);
            } else {
                holder.unread.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Must be hidden explicitly because a recycled holder may still show the badge of an
            // earlier row.
            holder.unread.setVisibility(View.INVISIBLE);
        }

        if (recordInfo.filePath == null) {
            // filePath caches the formatted time, so the string is computed on the first bind only
            // and later binds reuse it even as time passes.
            recordInfo.filePath = TimeFormatHelper.instance.formatRelativeTime(recordInfo.createTime, true);
        }

        TextView time = holder.time;
        View ktvLayout = holder.ktvLayout;
        TextView name = holder.name;
        TextView content = holder.content;
        AvatarView avatarView = holder.avatar;

        time.setText(recordInfo.filePath);

        /*
        * 处理房间点歌信息
        * */
        if ((recordInfo.flags & 1) > 0 && recordInfo.state > 0) {
                // The banner needs bit 1 of flags and a positive state, and state is used as the
                // room id. For example, flags 3 and state 1024 show the enter_ktv_room text
                // formatted with 1024, and a click opens room 1024.
                final int roomId = recordInfo.state;
                ktvLayout.setVisibility(View.VISIBLE);
                String text = ktvLayout.getContext().getString(R.string.enter_ktv_room, roomId);
                holder.ktvText.setText(text);
                // A fresh listener per bind keeps the click tied to this row's room id rather than
                // to the row the holder showed before.
                ktvLayout.setOnClickListener(new KtvEnterClickListener(roomId));
        }
        else {
            ktvLayout.setVisibility(View.INVISIBLE);
        }

        /*
         * 处理不同的点对点消息
         */
        int recordId = recordInfo.recordId;
        // -2, -3 and -5 each get a bundled icon and label, with content built from the title by
        // PushStruct.buildPushText. -4 has its own branch below, and every other id, including
        // other negatives, takes the final branch.
        if (recordId == -2) {// 小技巧
            avatarView.setImageResource(R.drawable.prompt_icon);
            name.setText(AppApplication.getAvalibleContext().getString(R.string.prompt));
            spanDecoder.render(content, PushStruct.buildPushText(fragmentActivity, recordInfo.title), true);
        }
        else if (recordId == -3) {// 评论与回复
            avatarView.setImageResource(R.drawable.comment_icon);
            name.setText(AppApplication.getAvalibleContext().getString(R.string.comment));
            spanDecoder.render(content, PushStruct.buildPushText(fragmentActivity, recordInfo.title), true);
        }
        else if (recordId == -5) {// 送礼反馈
            avatarView.setImageResource(R.drawable.gift_giving_icon);
            name.setText(AppApplication.getAvalibleContext().getString(R.string.gift_giving_notification));
            spanDecoder.render(content, PushStruct.buildPushText(fragmentActivity, recordInfo.title), true);
        }
        else if (recordId == -4) { // 官方小秘书
            final String iconUrl = recordInfo.description;
            // The bundled secretary icon is set first, then description is passed to loadAvatar as
            // the avatar URL.
            avatarView.setImageResource(R.drawable.secretary_icon);
            avatarView.loadAvatar(getGlideManager(), iconUrl);

            final String user = recordInfo.coverUrl;
            if (!TextUtils.isEmpty(user)) {
                name.setText(user);
            } else {
                name.setText(AppApplication.getAvalibleContext().getString(R.string.secretary));
            }
            // The title is tab-separated, and the seventh field is shown when it exists:
            // "a\tb\tc\td\te\tf\thello" shows "hello". String.split drops trailing empty fields,
            // so an empty last seventh field leaves length 6 and the whole title is shown.
            String[] array = recordInfo.title.split("\t");
            if (array.length > 6) {
                spanDecoder.render(content, array[6], true);
            }
            else {
                spanDecoder.render(content, recordInfo.title, true);
            }
        }
        else {
            spanDecoder.render(content, recordInfo.title, true);
            bindAvatarAndName(holder, recordInfo);
        }
        // Runs for every branch, so system rows also carry their negative id as the avatar uid.
        avatarView.setUid(recordInfo.recordId);

        if (fragment != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind, so it
                    // follows moves and removals since binding. It can be NO_POSITION (-1), for
                    // which getRecordInfo returns null.
                    fragment.onItemClick(view, holder.getBindingAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Re-checks the field because it may be set to null after binding. Returning
                    // false then leaves the long press unconsumed.
                    if (fragment != null) {
                        fragment.onItemLongClick(holder.getBindingAdapterPosition());
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Shared by the full bind of regular rows and by the UserInfo payload bind. The avatar comes
     * from the description URL when that is non-empty, and otherwise from the record id. The name
     * is coverUrl when it is non-null or the id is 0 or less. Otherwise the id is shown as text,
     * e.g. null coverUrl with id 12345 shows "12345". An empty coverUrl is shown as empty, since
     * only null triggers the fallback.
     */
    public final void bindAvatarAndName(Holder holder, RecordListInfo recordInfo) {

        if (TextUtils.isEmpty(recordInfo.description)) {
            holder.avatar.loadAvatar(getGlideManager(), recordInfo.recordId);
        }
        else {
            holder.avatar.loadAvatar(getGlideManager(), recordInfo.description);

        }

        holder.avatar.setName(recordInfo.coverUrl);
        if (recordInfo.coverUrl != null || recordInfo.recordId <= 0) {
            holder.name.setText(recordInfo.coverUrl);
        }
        else {
            holder.name.setText(String.valueOf(recordInfo.recordId));
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder((Holder) holder, position);
            return;
        }
        // 处理局部刷新
        for (Object payload : payloads) {
            if (payload instanceof UserInfo) {
                // The record itself is updated, so later full binds keep the new name and avatar.
                RecordListInfo recordInfo = (RecordListInfo) items.get(position);
                UserInfo userInfo = (UserInfo) payload;
                recordInfo.coverUrl = userInfo.getDisplayName();
                recordInfo.description = userInfo.head;
                bindAvatarAndName((Holder)holder, recordInfo);
            }
        }
    }

    /**
     * Looks up the row's subviews once per inflated view so that binding avoids repeated
     * findViewById calls.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final View ktvLayout;
        public final AvatarView avatar;
        public final TextView content;
        public final TextView name;
        public final TextView time;
        public final TextView unread;
        public final TextView ktvText;

        public Holder(View view) {
            super(view);
            this.avatar = view.findViewById(R.id.im_chat_item_icon);
            this.content = view.findViewById(R.id.im_chat_item_content);
            this.name = view.findViewById(R.id.im_chat_item_name);
            this.time = view.findViewById(R.id.im_chat_item_time);
            this.unread = view.findViewById(R.id.im_chat_item_unread);
            this.ktvLayout = view.findViewById(R.id.im_enter_ktv_layout);
            this.ktvText = view.findViewById(R.id.im_enter_ktv_tv);
        }
    }
}
