/*
 * Recycler adapter for a friend list that can be searched. Every loaded batch goes into allItems,
 * while displayItems holds what the list shows. That is either the same entries or, when
 * searchMode is on with a non-empty keyword, only those for which FriendInfo.search returns a
 * match position. The search header talks to it through setKeyword, setLoading, getItems and
 * setItems. Binding fills the avatar, name and sign, and with highlighting on it paints the
 * matched range red in the nickname or the id line; item and attention-icon clicks go to the two
 * listener fields with the bound position.
 */
package com.obtalin.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.activity.BaseRefreshActivity;
import com.obtalin.component.AvatarView;
import com.obtalin.component.ultraptr.mvc.IDataAdapter;
import com.obtalin.controller.SearchHeaderController;
import com.obtalin.model.FriendInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.template.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AttentionAdapter extends BaseRecyclerViewAdapter<AttentionAdapter.Holder> implements IDataAdapter, SearchHeaderController.AdapterWithSearchHeader<FriendInfo> {
    public static class Holder extends RecyclerView.ViewHolder {
        public final AvatarView avatarView;
        public final TextView contentText;
        public final TextView nameText;
        public final ImageView attentionIcon;
        public final ImageView dynamicIcon;

        public Holder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.im_contact_item_icon);
            contentText = (TextView) itemView.findViewById(R.id.im_contact_item_content);
            nameText = (TextView) itemView.findViewById(R.id.im_contact_item_name);
            attentionIcon = (ImageView) itemView.findViewById(R.id.im_contact_item_attention);
            dynamicIcon = (ImageView) itemView.findViewById(R.id.im_contact_item_dynamic);
        }
    }
    /**
     * Callback for taps on a row's attention icon; it receives this adapter and the position the
     * row had when it was bound.
     */
    public interface OnAttentionItemListener {
        public void onAttentionClick(AttentionAdapter adapter, int position);
    }


    public final LayoutInflater inflater;
    /**
     * Rows currently shown; getItemCount, getItemAt and onBindViewHolder all read this list and
     * never allItems.
     */
    public ArrayList displayItems = null;
    /**
     * Everything loaded so far, unfiltered; setData(Object, boolean) appends to it and getItems
     * hands it out.
     */
    public final ArrayList allItems = new ArrayList();
    public OnItemClickListener itemClickListener;
    /**
     * Decides whether onBindViewHolder applies the red match spans; setLoading switches it
     * together with searchMode.
     */
    public boolean highlightEnabled;
    public OnAttentionItemListener attentionListener;

    public boolean searchMode = false;
    /**
     * Text used to filter incoming batches; an empty keyword turns filtering off even in
     * searchMode.
     */
    public String keyword = "";

    public AttentionAdapter(BaseRefreshActivity activity) {
        super(activity);
        inflater = LayoutInflater.from(activity);
        displayItems = new ArrayList();
    }

    @Override
    public final void setData(List<FriendInfo> data) {
        displayItems.clear();
        if (data != null && data.size() > 0) {
            displayItems.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public final void setData(Object data, boolean isReload) {
        List<FriendInfo> data1 = (List<FriendInfo>) data;
        ArrayList items = allItems;
        if (isReload) {
            items.clear();
            displayItems.clear();
        }
        items.addAll(data1);

        // While searching, only the entries matching the keyword are shown
        if (searchMode && !keyword.isEmpty()) {
            int size = data1.size();
            ArrayList<FriendInfo> friendInfos = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                FriendInfo item = data1.get(i);
                FriendInfo.Position position = item.search(keyword);
                item.position = position;
                if (position != null) {
                    friendInfos.add(item);
                }
            }
            displayItems.addAll(friendInfos);
        } else {
            displayItems.addAll(data1);
        }

        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // The size is read while holding displayItems' monitor, so it waits for any other code
        // synchronized on the same list.
        synchronized (displayItems) {
            return displayItems.size();
        }

    }

    @Override
    public final boolean isEmpty() {
        // Reports empty only when both lists are empty, so a search with no hits over loaded data
        // does not count as empty.
        return displayItems == null || (displayItems.isEmpty() && allItems.isEmpty());
    }

    @Override
    public final synchronized void setLoading(boolean loading) {
        // Only a real change is applied: true turns on searchMode and highlighting, and false
        // turns both off.
        if (searchMode != loading) {
            searchMode = loading;
            if (loading) {
                highlightEnabled = true;
            } else {
                highlightEnabled = false;
            }
        }

    }

    @NonNull
    @Override
    public final Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.im_contact_list_item, parent, false);
        return new Holder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull Holder holder, int position) {
        // Captured at bind time, so the click handlers report this value even if the row moves
        // without being rebound.
        final int finalPosition = position;
        FriendInfo item = (FriendInfo) displayItems.get(position);
        final UserInfo userInfo = item.user;

        AvatarView avatarView = holder.avatarView;
        TextView contentText = holder.contentText;
        TextView nameText = holder.nameText;

        avatarView.setName(userInfo.nickname);
        avatarView.setUid(userInfo.uid);
        avatarView.loadAvatar(getGlideManager(), userInfo.head);
        bindAttentionClick(position, userInfo, holder.attentionIcon);

        // Listeners are installed only when an item listener exists at bind time; the long-click
        // handler checks the field again when it runs.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, finalPosition);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(itemClickListener != null) {
                        return itemClickListener.onItemLongClick(finalPosition);
                    }
                    return false;
                }
            });
        }

        if (highlightEnabled) {
            FriendInfo.Position position1 = item.position;
            if (position1 != null) {
                int matchType = position1.matchType;
                int end = position1.end;
                int start = position1.start;
                // For match type 0 the range start..end is painted on the nickname, e.g. start 1
                // and end 3 on "Alice" colors "li". An empty or negative range falls back to the
                // plain nickname, and the content line shows the formatted id instead of the sign.
                if (matchType == 0) {
                    if (start < 0 || end <= start) {
                        nameText.setText(userInfo.nickname);
                    } else {
                        String nickname = userInfo.nickname;
                        SpannableStringBuilder builder = new SpannableStringBuilder(nickname);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                        builder.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nameText.setText(builder);
                    }

                    String id = AppApplication.getAvalibleContext().getResources().getString(R.string.rc_id, userInfo.uid);
                    contentText.setText(id);
                } else {
                    nameText.setText(userInfo.nickname);
                    String id = AppApplication.getAvalibleContext()
                            .getResources().getString(R.string.rc_id, userInfo.uid);
                    SpannableStringBuilder builder = new SpannableStringBuilder(id);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                    builder.setSpan(foregroundColorSpan, start + 5, end + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentText.setText(builder);
                }
            } else {
                nameText.setText(userInfo.nickname);
                contentText.setText(userInfo.sign);
            }

        } else {
            nameText.setText(userInfo.nickname);
            contentText.setText(userInfo.sign);
        }

        bindExtra(holder, userInfo);
    }

    /**
     * Empty hook called last in every bind, so subclasses can fill extra views from the same
     * holder and user.
     */
    public void bindExtra(Holder holder, UserInfo userInfo) {

    }

    /**
     * Replaces the icon's listener on every bind. attentionListener is read at click time, so a
     * listener set after binding still receives taps.
     */
    public void bindAttentionClick(int position, UserInfo userInfo, ImageView attentionIcon) {
        attentionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attentionListener != null) {
                    attentionListener.onAttentionClick(AttentionAdapter.this, position);
                }
            }
        });
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {

        return 0;
    }

    /**
     * Returns null for positions past the end of the shown list instead of throwing.
     */
    public final FriendInfo getItemAt(int position) {
        ArrayList list = displayItems;
        FriendInfo info = null;
        if (list != null && position < list.size()) {
            info = (FriendInfo) list.get(position);
        }
        return info;
    }

    /**
     * Shows the given search result as it is and leaves allItems unchanged.
     */
    @Override
    public final void setItems(ArrayList searchResult) {
        displayItems.clear();
        displayItems.addAll(searchResult);
        notifyDataSetChanged();
    }

    @Override
    public final ArrayList getItems() {
        return allItems;
    }

    /**
     * Only stores the keyword; it filters the next setData(Object, boolean) batch and does not
     * refilter rows already shown.
     */
    @Override
    public final void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
