/*
 * Shows shop products of one type in a two-column grid, using the command-based loading of
 * SimpleCmdListFragment. The type comes from the "PRODUCT_TYPE" argument and is added to every
 * request. parseResponse turns the "data" array into ShopProduct objects. Products of type 2 are
 * drawn as an avatar box with the current user's avatar, a blurred copy of it as background, and
 * the product's accessory as a frame; other products show their first picture. Tapping a product
 * opens the product screen.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.AvatarPlusView;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.Accessory;
import com.obtalin.model.ShopProduct;
import com.obtalin.model.ShopProductConfig;
import com.obtalin.model.UserInfo;
import com.obtalin.url.URLParam;
import com.obtalin.util.BlurTransformation;
import com.obtalin.util.GridItemDecoration;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopProductListFragment extends SimpleCmdListFragment<ShopProduct> {
    /**
     * Stays -1 when the argument is missing, and is still sent as type=-1.
     */
    public int productType = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            productType = args.getInt("PRODUCT_TYPE", -1);
        }
    }

    @Override
    public void appendParams(String cacheKey, URLParam param, int page) {
        // Keeps the base page and qty parameters, then adds the product type.
        super.appendParams(cacheKey, param, page);
        param.putInt("type", productType);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(FragmentActivity activity) {
        // Two columns, matching the column count given to GridItemDecoration in setupRecyclerView.
        return new GridLayoutManager(activity, 2);
    }

    /**
     * These two values are what getItemSpanCount returns; getItemLayout and bindItem compare their
     * type argument against ITEM_TYPE_USER_INFO.
     */
    private static final int ITEM_TYPE_NORMAL = 1000;
    private static final int ITEM_TYPE_USER_INFO = 1;

    @Override
    public ArrayList<ShopProduct> parseResponse(JSONObject response) {
        final ArrayList<ShopProduct> result = new ArrayList<>();
        if (null != response) {
            JSONArray array = response.optJSONArray("data");
            if (null != array) {
                // Entries that are not objects or that ShopProduct.fromJson turns into null are
                // dropped; a null response or a missing "data" array gives an empty list, never
                // null.
                for (int i = 0, size = array.length(); i < size; i++) {
                    ShopProduct product = ShopProduct.fromJson(array.optJSONObject(i));
                    if (null != product) {
                        result.add(product);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int getItemLayout(int type) {
        // Any value other than ITEM_TYPE_USER_INFO gets the normal product layout.
        return (type == ITEM_TYPE_USER_INFO ?
                R.layout.item_shop_product_avatar_box : R.layout.item_shop_product);
    }

    // Avatar box products (type 2) use the avatar layout, all others the normal one
    @Override
    public final int getItemSpanCount(int index) {
        ShopProduct item = (ShopProduct) dataAdapter.getItem(index);
        // For example, a product with type 2 yields 1 (ITEM_TYPE_USER_INFO) and any other type
        // yields 1000.
        if (item.type == 2) {
            return ITEM_TYPE_USER_INFO;
        }
        return ITEM_TYPE_NORMAL;
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.Holder holder, ShopProduct item, int pos, int type) {
        final TextView txtTitle = (TextView) holder.findView(R.id.title);
        final TextView txtSubtitle = (TextView) holder.findView(R.id.subtitle);
        final TextView txtPrice = (TextView) holder.findView(R.id.price);
        final TextView txtSold = (TextView) holder.findView(R.id.sold);

        // The request manager is bound to this fragment and shared by every image load in this
        // method.
        RequestManager glide = Glide.with(this);
        if (type == ITEM_TYPE_USER_INFO) {
            ImageView background = (ImageView) holder.findView(R.id.background);
            AvatarPlusView avatar = (AvatarPlusView) holder.findView(R.id.image);

            final UserInfo userInfo = UserInfoManager.getInstance().getMyInfo();
            // Without the current user's info, the avatar and background are not loaded and keep
            // what they showed.
            if (userInfo != null) {
                avatar.loadAvatar(
                        glide,
                        userInfo.head
                );
                // 背景
                glide
                        .load(userInfo.head)
                        .placeholder(R.drawable.translate_drawable)
                        .transform(new BlurTransformation(30, 0.1f))
                        .dontAnimate()
                        .into(background);
            }

            // The frame is loaded whether or not user info exists, with an empty URL when the
            // product has no accessory.
            final Accessory accessory = item.accessory;
            avatar.loadAvatarFrame(
                    glide,
                    accessory != null ? accessory.url : ""
            );
        } else {
            final ImageView image = (ImageView) holder.findView(R.id.image);
            // Loads the first picture, or an empty string when the list is null or empty.
            glide.load(item.pictures != null && item.pictures.size() > 0 ? item.pictures.get(0) : "").into(image);
        }

        txtTitle.setText(item.title);
        txtSubtitle.setText(item.subtitle);

        // Only the first config sets the price; for example, price 100 with a non-zero priceType
        // shows "100" with the gold icon, and priceType 0 shows the diamond icon.
        ShopProductConfig config = (item.configs != null && item.configs.size() > 0)
                ? item.configs.get(0) : null;
        if (null != config) {
            txtPrice.setText(String.valueOf(config.price));
            txtPrice.setCompoundDrawablesWithIntrinsicBounds(
                    config.priceType != 0 ? R.drawable.icon_small_gold : R.drawable.icon_small_diamond,
                    0, 0, 0);
        } else {
            // With no config the diamond icon is kept and the text is cleared, so a reused view
            // does not show an older price.
            txtPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_small_diamond, 0, 0, 0);
            txtPrice.setText("");
        }
        // The sold count appears only when positive and is formatted through the shop_product_sold
        // string; otherwise the text is cleared.
        if (item.sold > 0) {
            txtSold.setText(getString(R.string.shop_product_sold, item.sold));
        } else {
            txtSold.setText("");
        }
    }

    @Override
    public void setupRecyclerView(SimpleRecyclerViewController controller) {
        super.setupRecyclerView(controller);
        // Spacing of 6dp for the two-column grid.
        controller.addItemDecoration(new GridItemDecoration(2,
                Util.dpToPxContext(getActivity(), 6), false, true));
    }

    @Override
    public void initLazyView(View rootView, @Nullable Bundle savedInstanceState) {
        // The base call must run first because it creates dataAdapter, which the click listener
        // below replaces.
        super.initLazyView(rootView, savedInstanceState);

        setPageBackgroundColor(
                ResUtils.getColor(
                        R.color.dm_color_light_deep_gray_bg
                )
        );

        dataAdapter.itemClickListener = new BaseRecyclerAdapter.SimpleRecyclerItemClickListener() {
            @Override
            public void onItemClick(View clickV, int pos) {
                final ShopProduct item = (ShopProduct) dataAdapter.getItem(pos);
                if (null != item) {
                    // Passes the product id, the product itself and 1 to the product screen.
                    IntentHelper.startShopProductActivity(item.id, item, 1);
                }
            }
        };
    }
}
