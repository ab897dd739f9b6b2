/*
 * Shows one shop product and lets the user buy a chosen configuration. initContent takes the
 * product from the intent, or fetches it with shop.getProduct when only an id is given.
 * bindProduct then fills the picture pager, the configuration tabs, the price and the showcase
 * images. Server replies for shop.getProduct and shop.buyProduct arrive through a
 * DataResponseListener registered with SongDataMgr, and each reply is matched to this screen by
 * product id. Buying first checks the balance with canAfford and then opens
 * ShopProductInputDialog; the balance labels are refreshed from buy replies, EventBus events and
 * the cached user info.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.component.AvatarPlusView;
import com.obtalin.component.FlowLayout;
import com.obtalin.dialog.ShopProductInputDialog;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.ShowEvent;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.Accessory;
import com.obtalin.model.ShopProduct;
import com.obtalin.model.ShopProductConfig;
import com.obtalin.model.UserInfo;
import com.obtalin.util.Alert;
import com.obtalin.util.BlurTransformation;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.TipHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 商品详细信息
 */
public class ShopProductActivity extends BaseActivity implements OnDataCallBack, View.OnClickListener {
    public ViewPager picturesPager;
    public TextView indexerView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView priceView;
    public FlowLayout typesLayout;
    public TextView descView;
    public View detailsLayout;
    public LinearLayout showCasesLayout;
    public TextView diamondView;
    public TextView goldView;
    /**
     * Forwards replies to this activity's onSuccess and onFailure; it is kept as a field so
     * releaseData can unregister the same instance.
     */
    public DataResponseListener responseListener;

    public ProductPagerAdapter adapter;
    /**
     * Index into product.configs of the configuration being shown and bought; it starts at 0 and
     * bindProduct moves it to the config whose id equals productCid.
     */
    public int selectedIndex = 0;
    /**
     * Product id sent with requests and compared against the productId of every reply; replies for
     * other ids are ignored.
     */
    public long shopId;
    /**
     * Config id to preselect, read from SHOP_PRODUCT_CID with 1 as the default.
     */
    public int productCid = 1;
    public ShopProduct product;
    public TextView buyButton;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_product);
        picturesPager = (ViewPager) findViewById(R.id.picturesViewPager);
        indexerView = (TextView) findViewById(R.id.picturesIndexer);
        titleView = (TextView) findViewById(R.id.productTitle);
        subtitleView = (TextView) findViewById(R.id.productSubtitle);
        priceView = (TextView) findViewById(R.id.productPrice);
        typesLayout = (FlowLayout) findViewById(R.id.productTypesLayout);
        descView = (TextView) findViewById(R.id.productDesc);
        detailsLayout = findViewById(R.id.productDetailsLayout);
        showCasesLayout = (LinearLayout) findViewById(R.id.showCasesLayout);
        diamondView = (TextView) findViewById(R.id.tv_diamond);
        goldView = (TextView) findViewById(R.id.tv_gold);
        buyButton = (TextView) bindClick(R.id.btn_buy, this);

        // Created before the page listener is added because that listener reads adapter.items.
        adapter = new ProductPagerAdapter(getRequestManager());
        picturesPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so selecting position 1 with four pictures shows 2/4.
                indexerView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, adapter.items.size()));
            }
        });
        picturesPager.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null) {
            // 商品详情
            shopId = intent.getLongExtra("SHOP_ID", 0);

            // 可能该参数会为空
            product = intent.getParcelableExtra("SHOP_PRODUCT");
            // A parcelled product takes precedence: its id replaces SHOP_ID, so replies are
            // matched against the product actually shown.
            if (product != null) {
                shopId = product.id;
            }

            // 购买指定配置时使用
            productCid = intent.getIntExtra("SHOP_PRODUCT_CID", 1);
        }

        // The listener is registered before loadProduct runs so the shop.getProduct reply is not
        // missed; the filter limits delivery to the two shop commands.
        responseListener = new DataResponseListener(this);
        DataFilter filter = new DataFilter();
        filter.add("shop.getProduct");
        filter.add("shop.buyProduct");
        SongDataMgr.getInstance().registerListener(responseListener, filter);

        // A parcelled product is bound at once with no network round trip; otherwise the loading
        // layout stays up until shop.getProduct answers.
        if (product != null) {
            bindProduct();
        } else {
            loadProduct();
        }

        // The cached user info fills the balance right away, with 0 and 0 when none is cached,
        // before updateMyInfo asks for fresh data.
        UserInfo info = UserInfoManager.getInstance().getMyInfo();
        if (info != null) {
            showBalance(info.bean, info.point);
        } else {
            showBalance(0, 0);
        }

        EventBus.getDefault().register(this);
        UserInfoManager.getInstance().updateMyInfo();
    }

    @Override
    public final void releaseData() {
        SongDataMgr.getInstance().unregisterListener(responseListener);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onSuccess(String cmd, Object data, HashMap params) {
        if ("shop.getProduct".equals(cmd)) {
            // The product id is read back from the request params, not from the reply, and parsed
            // as an int; a missing or non-numeric id becomes -1. For example, shopId 42 with
            // productId "42" passes the check, while "abc" is dropped.
            String pid = (String) params.get("productId");
            long id;
            try {
                id = Integer.parseInt(pid);
            } catch (Exception e) {
                id = -1;
            }

            if (id != shopId) {
                return;
            }

            JSONObject json = ((JSONObject) data);
            int code = json.optInt("code", -1);
            ShopProduct product = null;
            // Only code 0 is parsed; any other code, or a data object that ShopProduct.fromJson
            // turns into null, ends in the error layout with its retry button.
            if (code == 0) {
                product = ShopProduct.fromJson(json.optJSONObject("data"));
            }

            if (product != null) {
                this.product = product;
                bindProduct();
            } else {
                showLoadError();
            }
        } else if ("shop.buyProduct".equals(cmd)) {
            String pid = (String) params.get("productId");
            long id;
            try {
                id = Integer.parseInt(pid);
            } catch (Exception e) {
                id = -1;
            }

            if (id != shopId) {
                return;
            }

            // Whatever the outcome, the buy button is enabled again with its normal label and the
            // loading layout is hidden.
            buyButton.setEnabled(true);
            buyButton.setText(R.string.shop_product_buy);
            hideLoading();
            String msg = null;
            if (data instanceof JSONObject) {
                JSONObject json = (JSONObject) data;
                int errno = json.optInt("code", -1);
                msg = json.optString("message");
                // Success needs code 0 and a data object. The totals from totalBean and totalPoint
                // update the labels at once, updateMyInfo refreshes the cached user, and the
                // server message is shown before returning.
                if (errno == 0) {
                    json = json.optJSONObject("data");
                    if (json != null) {
                        showBalance(json.optInt("totalBean"), json.optInt("totalPoint"));
                        UserInfoManager.getInstance().updateMyInfo();
                        TipHelper.showText(msg, Toast.LENGTH_LONG);
                        return;
                    }
                }
            }

            // Every other case lands here: the server message if one was given, otherwise the
            // generic retry text.
            if (TextUtils.isEmpty(msg)) {
                TipHelper.showStringRes(R.string.net_error_to_retry, Toast.LENGTH_SHORT);
            } else {
                TipHelper.showText(msg, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public final void onFailure(String cmd, ResponseError error, HashMap params) {
        // A failed load shows the error layout, whose retry button gets a ShopProductClickListener
        // for this activity.
        if ("shop.getProduct".equals(cmd)) {
            showLoadError();
        } else if ("shop.buyProduct".equals(cmd)) {
            // A non-empty error message is preferred over the generic retry text, which is also
            // used when no error object is passed.
            if (error != null) {
                String msg = getString(R.string.net_error_to_retry);
                if (!TextUtils.isEmpty(error.message)) {
                    msg = error.message;
                }
                TipHelper.showText(msg, Toast.LENGTH_LONG);
            } else {
                TipHelper.showStringRes(R.string.net_error_to_retry, Toast.LENGTH_SHORT);
            }
            buyButton.setEnabled(true);
            buyButton.setText(R.string.shop_product_buy);
            hideLoading();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy:
                // Nothing happens until a product is bound; canAfford(1) checks a single unit and
                // shows its own alert when the balance is short.
                if (product != null) {
                    if (canAfford(1)) {
                        ShopProductConfig config = product.configs.get(selectedIndex);

                        // Price and price type come from the selected configuration, while the
                        // gift and feedback settings come from the product itself.
                        int priceType = config.priceType;
                        int price = config.price;
                        boolean toOther = product.toOther;
                        boolean toOtherEmpty = product.toOtherEmpty;
                        boolean feedback = product.feedback;
                        String feedbackTitle = product.feedbackTitle;
                        String feedbackHint = product.feedbackHint;
                        int feedbackLimit = product.feedbackLimit;

                        // 弹出确认购买对话框
                        Bundle args = new Bundle();
                        args.putBoolean("TO_OTHER", toOther);
                        args.putBoolean("TO_OTHER_EMPTY", toOtherEmpty);
                        args.putBoolean("FEED_BACK", feedback);
                        args.putString("TITLE", feedbackTitle);
                        args.putString("HINT", feedbackHint);
                        args.putString("INPUT_RAW", null);
                        args.putInt("INPUT_LIMIT", feedbackLimit);
                        args.putInt("PRICE_TYPE", priceType);
                        args.putInt("PRICE", price);

                        ShopProductInputDialog dialog = new ShopProductInputDialog();
                        dialog.setArguments(args);
                        dialog.shopActivity = this;
                        dialog.show(getSupportFragmentManager(), "ShopProductBuyInput");
                    }
                }
                break;
        }
    }

    /**
     * Shows the loading layout, then sends shop.getProduct with shopId as a string; the reply
     * comes back through responseListener to onSuccess or onFailure.
     */
    public final void loadProduct() {
        showLoading(getString(R.string.loading));

        SongDataMgr.getInstance().request(null, "shop.getProduct",
                "cmd", "shop.getProduct",
                "productId", String.valueOf(shopId));
    }

    /**
     * Needs product to be set. The pager counter is shown only for two or more pictures and starts
     * from the pager's current item, so item 0 of 3 gives 1/3.
     */
    public final void bindProduct() {
        adapter.bindData(product, product.pictures);
        indexerView.setVisibility(adapter.items.size() > 1 ? View.VISIBLE : View.GONE);
        if (adapter.items.size() > 0) {
            indexerView.setText(String.format(Locale.getDefault(), "%d/%d", picturesPager.getCurrentItem() + 1, adapter.items.size()));
        }
        titleView.setText(product.title);
        subtitleView.setText(product.subtitle);

        // 加载商品设置
        ArrayList<ShopProductConfig> configs = product.configs;
        LayoutInflater inflater = LayoutInflater.from(this);

        // 选中与传入的配置 id 相同的规格
        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).id == productCid) {
                selectedIndex = i;
            }
        }

        // Tabs are rebuilt from scratch so a second bind does not duplicate them. Each tab carries
        // its index as its tag, and all tabs share one listener built from this activity and the
        // configs.
        typesLayout.removeAllViews();
        ShopProductTabClickListener layout = new ShopProductTabClickListener(this, configs);
        for (int i = 0; i < configs.size(); i++) {
            ShopProductConfig config = configs.get(i);
            CheckedTextView typeView = (CheckedTextView) inflater.inflate(R.layout.item_shop_product_config, null);
            typeView.setText(config.name);
            typeView.setTag(i);
            typeView.setOnClickListener(layout);
            typeView.setChecked(i == selectedIndex);

            // Only the selected config sets the description and price; price type 0 uses the
            // diamond icon and any other type the gold icon.
            if (i == selectedIndex) {
                descView.setText(config.desc);
                int priceDrawable = config.priceType == 0 ? R.drawable.icon_small_diamond : R.drawable.icon_small_gold;
                priceView.setCompoundDrawablesWithIntrinsicBounds(priceDrawable, 0, 0, 0);
                priceView.setText(String.valueOf(config.price));
            }

            typesLayout.addView(typeView);
        }

        // Each showcase URL becomes a full-width ImageView loaded with Glide; the details section
        // is hidden when there are none.
        List<String> showCaseUrls = product.showcases;
        int size = showCaseUrls.size();
        detailsLayout.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        showCasesLayout.removeAllViews();
        RequestManager requestManager = getRequestManager();
        for (int i = 0; i < size; i++) {
            String url = showCaseUrls.get(i);
            ImageView image = new ImageView(this);
            image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            requestManager.load(url).into(image);
            showCasesLayout.addView(image);
        }

        // Also runs when the product came from the intent, so any loading or error layout is
        // hidden after every bind.
        hideLoading();
    }

    /**
     * Replaces the loading layout with the error layout and attaches the retry handler each time
     * it is shown.
     */
    public final void showLoadError() {
        View errorLayout = findViewById(R.id.error_layout);
        errorLayout.setVisibility(View.VISIBLE);
        errorLayout.findViewById(R.id.btn_retry).setOnClickListener(new ShopProductClickListener(this));

        findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }

    /**
     * Hides the error layout so only the loading layout and its title are visible.
     */
    public final void showLoading(String title) {
        findViewById(R.id.error_layout).setVisibility(View.GONE);
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        TextView titleView = (TextView) findViewById(R.id.loading_title);
        titleView.setText(title);
    }

    public final void hideLoading() {
        findViewById(R.id.error_layout).setVisibility(View.GONE);
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }

    /**
     * Point is written to the diamond label and bean to the gold label, matching canAfford, where
     * price type 0 is paid from point and any other type from bean.
     */
    public final void showBalance(int bean, int point) {
        diamondView.setText(String.valueOf(point));
        goldView.setText(String.valueOf(bean));
    }

    /**
     * Compares the balance from the cached user info (0 when there is none) with price times
     * quanity. For example, type 0, price 50, quanity 1 and point 40 gives false and shows the
     * alert. The alert's cancel listener calls openRecharge for type 0 and opens the wallet screen
     * for other types.
     */
    public final boolean canAfford(int quanity) {
        UserInfo info = UserInfoManager.getInstance().getMyInfo();
        int bean = 0;
        int point = 0;
        if (info != null) {
            bean = info.bean;
            point = info.point;
        }
        ShopProductConfig config = product.configs.get(selectedIndex);
        final int type = config.priceType;
        boolean afford;
        if (type == 0) {
            afford = point >= config.price * quanity;
        } else {
            afford = bean >= config.price * quanity;
        }

        if (!afford) {
            if (type == 0) {
                Alert.Builder builder = new Alert.Builder(this);
                builder.setMessage(R.string.tips_go_to_store_money);
                builder.cancelClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 充值
                        openRecharge();
                    }
                };
                builder.show();
            } else {
                Alert.Builder builder = new Alert.Builder(this);
                builder.setMessage(R.string.tips_go_to_store_coin);
                builder.cancelClickListener = new GoToWalletListener();
                builder.show();
            }
        }
        return afford;
    }

    /**
     * Type 2110 carries the balance as text in the form "bean,point"; for example, "120,35" shows
     * 35 on the diamond label and 120 on the gold label.
     */
    public void onEventMainThread(ShowEvent evt) {
        switch (evt.type) {
            case 2110:
                // 余额支付改变
                String data = evt.data.toString();
                String[] part = data.split(",");
                showBalance(Integer.parseInt(part[0]), Integer.parseInt(part[1]));
                break;
        }
    }

    /**
     * Type 1019 re-reads the cached user info and refreshes the balance when info exists.
     */
    public void onEventMainThread(ClientEvent evt) {
        switch (evt.type) {
            case 1019:
                UserInfo info = UserInfoManager.getInstance().getMyInfo();
                if (info != null) {
                    showBalance(info.bean, info.point);
                }
                break;
        }
    }

    /**
     * Pages for the picture pager. Each page is a view inflated from item_shop_product_picture and
     * returned as its own key, which is why isViewFromObject compares by identity.
     */
    public static final class ProductPagerAdapter extends PagerAdapter {
        public RequestManager requestManager;
        public ArrayList<String> items;
        public ShopProduct product;
        /**
         * Gray placeholder shared by every page while its image loads.
         */
        public ColorDrawable drawable;

        ProductPagerAdapter(RequestManager requestManager) {
            this.requestManager = requestManager;
            this.items = new ArrayList<>();
            drawable = new ColorDrawable(Color.parseColor("#555555"));
        }

        /**
         * The URL list is copied into items, so the pager keeps its own list. The product must be
         * bound before any page is instantiated, because instantiateItem reads product.type.
         */
        void bindData(ShopProduct product, ArrayList<String> items) {
            this.product = product;
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public final Object instantiateItem(@NonNull ViewGroup container, int position) {
            ColorDrawable drawable = this.drawable;
            RequestManager requestManager = this.requestManager;
            View root = View.inflate(container.getContext(), R.layout.item_shop_product_picture, null);
            ImageView image = (ImageView) root.findViewById(R.id.picture);
            AvatarPlusView avatarPlusView = (AvatarPlusView) root.findViewById(R.id.avatar);
            // 形象类商品特殊处理
            if (product.type == 2 && position == 0) {
                avatarPlusView.setVisibility(View.VISIBLE);
                UserInfo userInfo = UserInfoManager.getInstance().getMyInfo();
                if (userInfo != null) {
                    avatarPlusView.loadAvatar(requestManager, userInfo.head);
                    RequestBuilder<Drawable> rb = requestManager.load(userInfo.head).placeholder(drawable);
                    rb = rb.transform(new BlurTransformation(30, 0.1f));
                    rb.dontAnimate().into(image);
                }
                Accessory decoration = product.accessory;
                avatarPlusView.loadAvatarFrame(requestManager, decoration != null ? decoration.url : "");
            } else {
                avatarPlusView.setVisibility(View.GONE);
                requestManager.load(items.get(position)).placeholder(drawable).into(image);
            }

            // Page removal is handled by destroyItem below.
            root.setLayoutParams(new ViewPager.LayoutParams());
            container.addView(root);
            return root;
        }

        @Override
        public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
