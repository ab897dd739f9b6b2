/*
 * Shows purchasable products as a recycler list, pairing each billing-library ProductDetails with
 * a RechargeInfo that carries its icon type and bonus data. setData stores the product list and
 * indexes the RechargeInfo list by id. The item count and binding follow only the product list, so
 * a RechargeInfo without a matching product is never shown. Each ItemHolder looks up its
 * RechargeInfo by product id at bind time. setData does not itself notify the list of a change.
 */
package com.obtalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.obtalin.R;
import com.obtalin.model.ProfitBack;
import com.obtalin.model.RechargeInfo;
import com.obtalin.util.BaseHolder;

import java.util.HashMap;
import java.util.List;

public class RechargeAdapter extends EasyBothAdapter {
    public List<ProductDetails> productDetails;
    /**
     * Keyed by RechargeInfo id, which bind matches against ProductDetails.getProductId(). A row
     * gets its icon type and bonus only when the two ids are equal.
     */
    public HashMap<String, RechargeInfo> rechargeInfoMap;

    public RechargeAdapter(Fragment fragment) {
        super(fragment);
    }

    public final void setData(List<ProductDetails> productDetails, List<RechargeInfo> rechargeInfoList) {
        this.productDetails = productDetails;
        // Cleared before refilling so entries from an earlier call do not linger. A null list
        // leaves the map empty, and a duplicate id keeps the last entry put.
        rechargeInfoMap.clear();
        if (rechargeInfoList != null) {
            for (RechargeInfo rechargeInfo : rechargeInfoList) {
                rechargeInfoMap.put(rechargeInfo.getId(), rechargeInfo);
            }
        }
    }

    @Override
    public final int getDataCount() {
        return productDetails == null ? 0 : productDetails.size();
    }

    @Override
    public final void bindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BaseHolder) holder).bind(position);
        // The row view carries its ProductDetails as a tag, or null when no product list is set.
        holder.itemView.setTag(productDetails == null ? null : productDetails.get(position));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_info, parent, false));
    }

    public class ItemHolder extends BaseHolder {
        public final TextView tvNums;
        public final ImageView ivIcon;
        public final TextView tvPrice;
        public final TextView tvProfitBackTitle;
        public final TextView tvProfitBackDes;

        public ItemHolder(View itemView) {
            super(itemView);
            tvNums = itemView.findViewById(R.id.tv_nums);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvProfitBackTitle = itemView.findViewById(R.id.tv_profit_back_title);
            tvProfitBackDes = itemView.findViewById(R.id.tv_profit_back_des);
        }

        @Override
        public final void bind(int position) {
            // With no product list set, the row keeps whatever it showed before.
            @Nullable ProductDetails itemData = productDetails == null ? null : productDetails.get(position);
            if (itemData != null) {
                final @NonNull String name = itemData.getDescription();
                tvNums.setText(name);
                // A product without a one-time offer shows a fixed not-available text instead of a
                // price.
                final @Nullable ProductDetails.OneTimePurchaseOfferDetails offerDetails = itemData.getOneTimePurchaseOfferDetails();
                if (offerDetails != null) {
                    tvPrice.setText(offerDetails.getFormattedPrice());
                } else {
                    tvPrice.setText(R.string.product_not_available);
                }

                final RechargeInfo rechargeInfo = rechargeInfoMap.get(itemData.getProductId());
                // Starts false. Only a RechargeInfo with a non-null ProfitBack turns the two bonus
                // views on, so a recycled row never keeps an earlier row's bonus visible.
                boolean ProfitBackVisible = false;
                if (rechargeInfo != null) {
                    // Type "bean", in any letter case, picks the gold icon. Every other type, and
                    // a product with no RechargeInfo at all, gets the diamond icon.
                    if ("bean".equalsIgnoreCase(rechargeInfo.getType())) {
                        ivIcon.setImageResource(R.drawable.icon_wallet_gold);
                    } else {
                        ivIcon.setImageResource(R.drawable.icon_wallet_diamond);
                    }
                    final ProfitBack profitBack = rechargeInfo.getProfitBack();
                    if (profitBack != null) {
                        ProfitBackVisible = true;
                        final String title = profitBack.title;
                        final String backCoins = profitBack.backCoins;
                        tvProfitBackTitle.setText(title);
                        // The bonus description's string resource also follows the bonus type,
                        // with backCoins as its format argument.
                        if ("bean".equalsIgnoreCase(profitBack.type)) {
                            tvProfitBackDes.setText(tvProfitBackDes.getContext().getString(R.string.tip_profit_back_coin, backCoins));
                        } else {
                            tvProfitBackDes.setText(tvProfitBackDes.getContext().getString(R.string.tip_profit_back_diamond, backCoins));
                        }
                    }
                } else {
                    ivIcon.setImageResource(R.drawable.icon_wallet_diamond);
                }
                tvProfitBackTitle.setVisibility(ProfitBackVisible ? View.VISIBLE : View.GONE);
                tvProfitBackDes.setVisibility(ProfitBackVisible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
