/*
 * Shows a title above a list of admin uids, where each row has an avatar, a nickname and a delete
 * icon. The caller builds an AdminAdapter from the owner uid and the admin uid list and assigns it
 * to the public adapter field. setEditable then shows or hides the delete icons on every row. A
 * click on an icon only passes that row's uid to the listener set by setOnItemDeleteListener;
 * nothing here removes the uid from the list.
 */
package com.obtalin.ktv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.component.FullFillListView;
import com.obtalin.ktv.SimpleUserManager;
import com.obtalin.ktv.beans.SimpleUserInfo;

import java.util.ArrayList;

/**
 * The room's admins; the owner may remove them (through OnItemDeleteListener).
 */
public class KtvManagerListLayout extends LinearLayout {
    public final TextView titleView;
    public final ListView listView;
    /**
     * Null until the caller assigns one, and setEditable does nothing while it is null.
     */
    public AdminAdapter adapter;
    public OnItemDeleteListener deleteListener;

    public interface OnItemDeleteListener {
        void onItemDelete(int uid);
    }

    public KtvManagerListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        addView(titleView);
        // in the settings' scroll view every admin gets a row: the list is as tall as its rows
        listView = new FullFillListView(context, null);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        deleteListener = listener;
    }

    public void setEditable(boolean editable) {
        if (adapter != null) {
            adapter.setEditable(editable);
        }
    }

    /**
     * The adapter is an inner class, not a static one, so a click reads the layout's current
     * deleteListener, even one set after the adapter was built.
     */
    public class AdminAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        public final RequestManager requestManager;
        public final int ownerId;
        /**
         * The constructor stores this reference without copying it, so the owner's later changes
         * to the list appear here after notifyDataSetChanged.
         */
        public final ArrayList<Integer> adminUids;
        public boolean editable;

        public AdminAdapter(Context context, RequestManager requestManager, int ownerId, ArrayList<Integer> adminUids) {
            this.inflater = LayoutInflater.from(context);
            this.requestManager = requestManager;
            this.ownerId = ownerId;
            this.adminUids = adminUids;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
            // Rebinds every visible row, so the delete icons appear or disappear at once.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return adminUids.size();
        }

        @Override
        public Integer getItem(int position) {
            return adminUids.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The uid itself serves as the row id, widened to long.
            return adminUids.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the views of an earlier uid, so every field below is set again
            // on each bind.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_ktv_room_admin, parent, false);
            final int uid = adminUids.get(position);
            AvatarView avatar = view.findViewById(R.id.avatar);
            avatar.setUid(uid);
            avatar.loadAvatar(requestManager, uid);
            SimpleUserInfo info = SimpleUserManager.getInstance().getUserInfo(uid);
            ((TextView) view.findViewById(R.id.tv_name)).setText(info != null ? info.nickname : String.valueOf(uid));
            View delete = view.findViewById(R.id.iv_delete);
            // The owner's row never offers delete, even in edit mode. With editable true and uid
            // equal to ownerId, the icon is GONE.
            delete.setVisibility(editable && uid != ownerId ? VISIBLE : GONE);
            // The listener is replaced on every bind, so a recycled row reports the uid it shows
            // now. With no deleteListener set, the click is ignored.
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onItemDelete(uid);
                    }
                }
            });
            return view;
        }
    }
}
