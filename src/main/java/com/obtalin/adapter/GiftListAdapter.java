/*
 * Supplies a RecyclerView with gift tiles drawn from the gifts list and tracks one selected
 * position. Binding looks up each gift through getGift and styles it in one of two ways. Types -1
 * and -2 and placeholderType load a drawable resource whose id is parsed from the icon string;
 * other gifts load an image from the server image path and show a price. Clicking an envelope type
 * dismisses the dialog and opens a RedEnvelopesDialog, while clicking a regular gift moves the
 * selection and forwards the click to the presenter. The dialog field must be set before binding,
 * since both binding and clicking read it.
 */
package com.obtalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obtalin.R;
import com.obtalin.controller.GiftGivingPresenter;
import com.obtalin.dialog.GiftGivingDialog;
import com.obtalin.dialog.RedEnvelopesDialog;
import com.obtalin.model.gson.GiftInfo;
import com.obtalin.util.BaseHolder;

import java.util.List;

public class GiftListAdapter extends RecyclerView.Adapter {

    public List<GiftInfo> gifts;
    /**
     * Id of the last clicked gift, or -100 when the click hit no gift or a placeholderType tile.
     */
    public int selectedGiftId;
    public GiftGivingPresenter presenter;
    public GiftGivingDialog dialog;
    /**
     * Adapter position whose tile is shown disabled to mark it as chosen; bind compares every
     * position against it.
     */
    public int selectedPosition;
    /**
     * Gift type drawn like the envelope tiles but ignored on click.
     */
    public int placeholderType;

    // Always throws a NullPointerException.
    public GiftListAdapter() {
        throw null;
    }

    public GiftListAdapter(int unused) {}

    public class ItemHolder extends BaseHolder {

        public final TextView priceText;
        public final TextView nameText;
        public final ImageView imageView;
        public final TextView countText;

        public ItemHolder(View itemView) {
            super(itemView);

            priceText = itemView.findViewById(R.id.tv_price);
            nameText = itemView.findViewById(R.id.tv_name);
            imageView = itemView.findViewById(R.id.img_display);
            countText = itemView.findViewById(R.id.tv_count);
            // Fixes each tile to one fifth of the display width, so five tiles fill a row; on a
            // 1080-pixel-wide screen each tile is 216 pixels wide.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(getContext().getResources().getDisplayMetrics().widthPixels / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            // Starts hidden; bind switches it to VISIBLE or GONE once the gift is known.
            countText.setVisibility(View.INVISIBLE);
        }

        @Override
        public final void bind(int position) {
            GiftListAdapter adapter = GiftListAdapter.this;
            GiftGivingDialog dialog = adapter.dialog;
            // Both branches are needed because a recycled holder may still carry the disabled
            // state from an earlier position.
            if (selectedPosition == position) {
                itemView.setEnabled(false);
            } else {
                itemView.setEnabled(true);
            }
            // When the position has no gift, the texts and image keep what the recycled holder
            // last showed, but the click listener is still set.
            final GiftInfo gift = adapter.getGift(position);
            if (gift != null) {
                String name = gift.name;
                nameText.setText(name);
                // Type 1 prices use the diamond format string; every other type uses the gold
                // string.
                int msgFormat = gift.type == 1 ? R.string.format_diamond : R.string.gold;
                String count = String.valueOf(gift.qty);
                countText.setText(count);
                // A zero or negative quantity hides the count badge entirely.
                if(gift.qty > 0){
                    countText.setVisibility(View.VISIBLE);
                }else {
                    countText.setVisibility(View.GONE);
                }
                // For these types the icon string holds a drawable resource id as decimal text,
                // and the description takes the place of the price; Integer.parseInt throws
                // NumberFormatException if the text is not numeric.
                if (gift.type == -1 || gift.type == -2 || gift.type == placeholderType) {
                    Glide.with(dialog.getActivity()).load(Integer.parseInt(gift.icon))
                            .placeholder(R.drawable.translate_drawable)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                    priceText.setText(gift.description);
                    nameText.setTextColor(getColor(R.color.defined_red));
                    priceText.setTextColor(getColor(R.color.defined_red));
                } else {
                    Glide.with(dialog.getActivity()).load(com.obtalin.url.URLConst.base() + "/image/tool/" + gift.icon)
                            .placeholder(R.drawable.defined_loading_bg)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                    priceText.setText(String.format(getString(msgFormat), gift.price));
                    nameText.setTextColor(getColor(R.color.dm_color_text_gray));
                    priceText.setTextColor(getColor(R.color.dm_color_text_gray));
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than taken from bind, so the click
                    // acts on whatever item this holder currently shows. It is -1
                    // (RecyclerView.NO_POSITION) when the holder is unbound, and getGift then
                    // returns null.
                    int pos = getBindingAdapterPosition();
                    GiftListAdapter adapter = getOuterAdapter();
                    GiftInfo gift = adapter.getGift(pos);
                    if (gift != null && gift.type != placeholderType) {
                        adapter.selectedGiftId = gift.id;
                        // Envelope tiles never become the selection. The gift dialog closes and an
                        // envelope dialog opens instead: mode 1 with the lucky value for type -1,
                        // or mode 0 with the normal value for type -2, using 0 when the dialog has
                        // no presenter.
                        if(gift.type == -1 || gift.type == -2) {
                            adapter.dialog.dismiss();
                            if (gift.type == -1) {
                                GiftGivingPresenter presenter = adapter.dialog.presenter;
                                RedEnvelopesDialog.newInstance(1,
                                        presenter != null ? presenter.luckyEnvelopeValue : 0, adapter.dialog.getTargetUserType() )
                                        .show(adapter.dialog.getActivity().getSupportFragmentManager(), null);
                            } else {
                                GiftGivingPresenter presenter = adapter.dialog.presenter;
                                RedEnvelopesDialog.newInstance(0,
                                        presenter != null ? presenter.normalEnvelopeValue : 0, adapter.dialog.getTargetUserType() )
                                        .show(adapter.dialog.getActivity().getSupportFragmentManager(), null);
                            }
                        }else {
                            // Swaps the selection by disabling this tile and re-enabling the
                            // previous one if it is still on screen.
                            // findViewHolderForAdapterPosition returns null for an off-screen
                            // tile, which bind re-enables later. The new position is then
                            // recorded.
                            itemView.setEnabled(false);

                            RecyclerView.ViewHolder holder = adapter.dialog.giftList.findViewHolderForAdapterPosition(adapter.selectedPosition);
                            if (holder != null)
                                holder.itemView.setEnabled(true);
                            adapter.selectedPosition = pos;

                            // Uses the adapter's own presenter field, not the dialog's; the click
                            // is not forwarded when it is null.
                            if (adapter.presenter != null)
                                adapter.presenter.onItemClick(v, pos);
                        }
                    } else {
                        adapter.selectedGiftId = -100;
                    }
                }

                private GiftListAdapter getOuterAdapter() {
                    return GiftListAdapter.this;
                }
            });
        }

    }

    /**
     * Bounds-checked lookup that returns null for a null list, a negative position such as
     * NO_POSITION, or a position past the end.
     */
    public final GiftInfo getGift(int pos) {
        if (gifts != null && pos < gifts.size() && pos >= 0) {
            return gifts.get(pos);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (gifts == null) {
            return 0;
        }
        return gifts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseHolder) holder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with a null parent, so the XML root's layout params are dropped; ItemHolder
        // sets its own width-based params instead.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_list, null));
    }


}
