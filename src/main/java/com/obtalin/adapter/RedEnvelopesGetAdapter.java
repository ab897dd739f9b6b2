/*
 * Lists the recipients of a red envelope. Each row shows the nickname, the amount as quantity
 * followed by item name, a best-pick marker and the avatar. The raw records list supplies both the
 * count and, by position, the element that ItemHolder.bind casts to RedEnvelopesRecordInfo. The
 * avatar is loaded by uid through the adapter's Glide manager.
 */
package com.obtalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.model.gson.RedEnvelopesRecordInfo;
import com.obtalin.util.BaseHolder;

import java.util.ArrayList;
import java.util.Locale;

public class RedEnvelopesGetAdapter extends EasyBothAdapter {
    /**
     * Raw list. Every element must be a RedEnvelopesRecordInfo or bind throws a
     * ClassCastException, and null counts as an empty list.
     */
    public ArrayList records;

    // Not usable; always throws.
    public RedEnvelopesGetAdapter() {
        super((Fragment) null);
        throw null;
    }

    public RedEnvelopesGetAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public final int getDataCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public final void bindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemHolder) holder).bind(position);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout root's own params are dropped. ItemHolder
        // supplies full-width, wrap-content params to make up for this.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_red_envelopes_get, null));
    }

    public class ItemHolder extends BaseHolder {
        public final TextView tvName;
        public final TextView tvBest;
        public final TextView tvGold;
        public final AvatarView avatar;
        public ItemHolder(View view) {
            super(view);
            // Without these params a row inflated with no parent would not span the list's width.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvName = itemView.findViewById(R.id.tv_name);
            tvBest = itemView.findViewById(R.id.tv_best);
            tvGold = itemView.findViewById(R.id.tv_gold);
            avatar = itemView.findViewById(R.id.avatar);
        }

        @Override
        public final void bind(int position) {
            // A null element leaves the row's previous contents in place.
            RedEnvelopesRecordInfo record = (RedEnvelopesRecordInfo) records.get(position);
            if (record != null) {
                tvName.setText(record.nickname);
                // Quantity and item name are joined with no space, so 50 and "Gold" give "50Gold".
                String gold = String.format(Locale.getDefault(), "%d%s", record.itemQty, record.itemName);
                tvGold.setText(gold);
                // Set in both directions on every bind, so a recycled row does not keep an earlier
                // record's marker.
                tvBest.setVisibility(record.isTop ? View.VISIBLE : View.GONE);
                avatar.loadAvatar(getGlideManager(), record.uid);
            }
        }
    }
}
