/*
 * Wraps a Play Billing client for one-time in-app products and reports every result to a single
 * GooglePayListener. The controller registers itself as both the purchases-updated listener and
 * the purchase-query listener, and forwards both kinds of result to that listener.
 * queryProductDetails loads product details, keeps the in-app ones sorted by price, hands them
 * over and then queries owned purchases; with no ids it only queries purchases. processPurchases
 * confirms purchases with the server through finishOrderAt, one index per call, queuing an HTTP
 * task for each, and onOrdersFinished fires once the index reaches the end of the list. destroy
 * clears the listener and ends the billing connection.
 */
package com.obtalin.controller;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obtalin.AppApplication;
import com.obtalin.activity.RechargeActivity;
import com.obtalin.url.URLParam;
import com.task.HttpJsonTask;
import com.task.TaskManager;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GooglePayV3Controller implements PurchasesUpdatedListener, PurchasesResponseListener {
    public static final String TAG = "GooglePayV3Controller";
    /**
     * Built once in the constructor and never replaced, so after destroy ends its connection this
     * controller cannot be reused.
     */
    public final BillingClient billingClient;
    /**
     * Cleared by destroy; every shown use checks it for null first, so billing or query results
     * that arrive after destroy are dropped.
     */
    public GooglePayListener listener;

    public GooglePayV3Controller(GooglePayListener _listener) {
        Log.d(TAG, "Creating GooglePayV3Controller.");
        listener = _listener;
        // Pending purchases are enabled for one-time products only, and passing this as the
        // listener routes the outcome of launchBillingFlow into onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(AppApplication.getAvalibleContext())
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build())
                .build();
    }

    public interface GooglePayListener {
        /**
         * 成功查询到Google Pay的商品信息
         *
         * @param skuDetails Google Pay的商品列表
         */
        void onProductDetailsLoaded(ArrayList skuDetails);

        /**
         * 没有通过Google Pay Connection查询到商品信息
         *
         * @param result Google Pay的查询到的返回信息
         */
        void onProductDetailsFailed(BillingResult result);

        /**
         * Called from onPurchasesUpdated with the billing library's arguments unchanged; purchases
         * may be null, as that callback's annotation allows.
         */
        void onPurchasesChanged(BillingResult result, List<Purchase> purchases);

        /**
         * 查询所有的交易是否完成情况
         */
        void onQueryPurchases(BillingResult result, List<Purchase> purchases);

        void onFinished();

        /**
         * 订单完成
         */
        void onOrdersFinished(ArrayList<BillingResult> torecharges, List<Purchase> purchases);
    }

    /**
     * Gives listener implementations a public slot for a controller reference; nothing here fills
     * it.
     */
    public abstract static class TagGooglePayListener<TAG> implements GooglePayListener {
        public GooglePayV3Controller controller;
    }

    public abstract static class TagConsumeResponseListener<TYPE>
            implements ConsumeResponseListener {

        public Integer responseCode;

        public TagConsumeResponseListener() {
            throw null;
        }

        public TagConsumeResponseListener(int i) {
        }

    }

    /**
     * Null or empty input returns without any callback, so onOrdersFinished is not fired in that
     * case; otherwise processing starts at index 0 with a fresh accumulator.
     */
    public final void processPurchases(List<Purchase> purchases) {

        if (purchases == null || purchases.isEmpty()) {
            return;
        }

        ArrayList torecharges = new ArrayList<>();
        finishOrderAt(purchases, torecharges, 0);
    }

    public final void finishOrderAt(final List purchases, final ArrayList torecharges, final int index) {
        // End of the walk: once index reaches the list size, the accumulated torecharges and the
        // whole purchase list are reported together.
        if (index >= purchases.size()) {
            // finished
            if (null != listener)
                listener.onOrdersFinished(torecharges, purchases);
            return;
        }

        final Purchase purchase = (Purchase) purchases.get(index);

        // Only the first product id is sent to the server; a purchase whose product list is empty
        // would throw IndexOutOfBoundsException here.
        final String productId = (String) purchase.getProducts().get(0);

        // This local shadows the listener field, so the null check above used the field, while
        // from here on listener means this consume listener, which carries the index, accumulator
        // and list.
        final ConsumeResponseListener2 listener = new ConsumeResponseListener2(GooglePayV3Controller.this, index, torecharges, purchases);
        
        // 向服务端确认订单
        URLParam param = new URLParam("commodity.finishOrder");
        param.putInt("payPlatform", 1);
        param.putString("productId", productId);
        param.putString("coinType", "point");
        param.putInt("apiVersion", 3);
        // The token is logged before it is added to the request.
        String token = purchase.getPurchaseToken();
        LogUtils.logInfo(TAG, "purchaseToken:" + token);
        param.putString("purchaseToken", token);
        param.putString("orderId", purchase.getOrderId());

        String url = param.buildEncodedQuery(true);
        HttpJsonTask httpJsonTask = new HttpJsonTask(4092, url);

        // FinishOrderCallback receives the purchase and the consume listener, so the server reply
        // is handled there and not in this method.
        httpJsonTask.setHandler(new FinishOrderCallback(this, purchase, listener));

        // The task is queued and this method returns before the server answers.
        TaskManager.getInstance().addTask(httpJsonTask);
    }

    /**
     * 查询应用内商品详情，按价格排序后通知 listener；列表为空时直接刷新购买记录
     */
    public final void queryProductDetails(final List<String> skuList) {
        // A null or empty list skips the product query entirely, so onProductDetailsLoaded is not
        // called and only owned purchases are refreshed.
        if (null != skuList && !skuList.isEmpty()) {
            ArrayList<QueryProductDetailsParams.Product> skuDetailsParamsList = new ArrayList<>();
            for (String skuId: skuList) {
                skuDetailsParamsList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(skuId)
                        .setProductType(BillingClient.ProductType.INAPP).build());
            }

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(skuDetailsParamsList)
                    .build();

            ProductDetailsResponseListener responseListener = new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult result) {
                    Log.d(TAG, "onProductDetailsResponse :" + billingResult);
                    final int responseCode = billingResult.getResponseCode();
                    // A non-OK result goes to onProductDetailsFailed and does not refresh
                    // purchases.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        List<ProductDetails> skus = result.getProductDetailsList();
                        ArrayList<ProductDetails> details = new ArrayList<>();
                        // With no listener, neither the filtered list nor the purchase refresh is
                        // produced.
                        if (listener != null) {
                            for (ProductDetails detail : skus) {
                                // Only INAPP entries are kept; TextUtils.equals also tolerates a
                                // null product type.
                                if (TextUtils.equals(BillingClient.ProductType.INAPP, detail.getProductType())) {
                                    details.add(detail);
                                }
                            }
                            // Ascending by one-time price; products without a one-time offer sort
                            // first.
                            Collections.sort(details, new PriceComparator());
                            listener.onProductDetailsLoaded(details);
                            // The purchase query is started only after the sorted list has been
                            // handed over, and its result arrives later in
                            // onQueryPurchasesResponse.
                            refreshPurchases();
                        }

                        Log.d(TAG, "queryProductDetailsAsync was done.");
                    } else {
                        if (listener != null) {
                            listener.onProductDetailsFailed(billingResult);
                        }
                    }
                }
            };
            // Returns at once; the result is delivered to responseListener.
            billingClient.queryProductDetailsAsync(params, responseListener);
        } else {
            refreshPurchases();
        }
    }

    public final void destroy() {
        // The listener is cleared before the connection ends, so callbacks that land during or
        // after shutdown are ignored.
        listener = null;
        billingClient.endConnection();
        Log.d(TAG, "Destroying.");
    }

    /**
     * 启初始发起，进行Google pay 的购买流程。
     *
     * @param activity Launching activity.
     * @param details  Product details.
     *                 整个失败还会返回 false
     */
    public final boolean launchPurchaseFlow(RechargeActivity activity, ProductDetails details, String obfuscatedAccountId, String obfuscatedProfileId) {
        // This starting value never reaches the return unchanged: it is overwritten by the billing
        // result, and the exception path returns false on its own.
        int responseCode = 0;

        try {
            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(details)
                            .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(obfuscatedAccountId)
                    .setObfuscatedProfileId(obfuscatedProfileId)
                    .build();

            // This result only says whether the purchase screen started; the purchase outcome
            // comes later through onPurchasesUpdated.
            BillingResult responseResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            responseCode = responseResult.getResponseCode();
            Log.e(TAG, "launchPurchaseFlow responseCode:" + responseCode);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Error launching purchase flow. Another async operation in progress.");
            return false;
        }

        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * 查询应用内购买记录，结果在 onQueryPurchasesResponse 中回调
     */
    public final void refreshPurchases() {
        // The controller itself takes the result, which arrives in onQueryPurchasesResponse.
        final PurchasesResponseListener listenerPurchaseResult = this;

        Log.d(TAG, "refreshPurchases:begin");

        QueryPurchasesParams params = QueryPurchasesParams
                .newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, listenerPurchaseResult);
    }

    /**
     * purchases updated while in-app.
     */
    @Override
    public final void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Results are forwarded without filtering; a null purchases list on failure is passed on
        // as is, and processPurchases accepts null.
        Log.d(TAG, "onPurchasesUpdated:" + billingResult);
        if (listener != null) {
            listener.onPurchasesChanged(billingResult, purchases);
        }
    }

    @Override
    public final void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        Log.d(TAG, "onQueryPurchasesResponse:" + billingResult);
        if (listener != null) {
            listener.onQueryPurchases(billingResult, list);
        }
    }

}
