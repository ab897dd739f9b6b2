/*
 * Coordinates a Google Play recharge screen. fetchProductList requests the server product list;
 * its reply handler loads Play product details, which are filtered on the main thread and shown by
 * productListActivity. recharge creates a server order, and its reply handler launches the
 * purchase flow. Billing callbacks from GooglePayV3Controller then process or refresh purchases
 * and report the outcome to purchaseActivity, re-fetching the list when a consume result is OK.
 * The public fields are shared state read and written by the handler classes, and at most one
 * tracked loading dialog exists at a time.
 */
package com.obtalin.googlepay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.obtalin.AppApplication;
import com.obtalin.activity.RechargeActivity;
import com.obtalin.controller.GooglePayV3Controller;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.RechargeInfo;
import com.obtalin.url.URLParam;
import com.obtalin.util.Alert;
import com.task.HttpJsonTask;
import com.task.TaskManager;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RechargeHelper implements IRecharge, RechargeProductListFetcher.OnGetProductListListener, OrderCreater.OnCreateOrderListener, GooglePayV3Controller.GooglePayListener {
    /**
     * Source of string resources for the reply handler and the thread used by onQueryPurchases to
     * dismiss the dialog.
     */
    public RechargeActivity mActivity;
    public RechargeActivity purchaseActivity;
    public RechargeActivity productListActivity;
    public RechargeProductListFetcher productListFetcher;
    public OrderCreater orderCreater;
    public GooglePayV3Controller payController;
    public List<RechargeInfo> rechargeInfos;
    /**
     * Checked here and by the handlers to skip UI updates.
     */
    public boolean finished;
    /**
     * Set by recharge and read by CreateOrderResponseHandler to launch the flow. A second recharge
     * before the reply overwrites it.
     */
    public ProductDetails selectedProduct;
    /**
     * Non-null only while a dialog is shown through showLoadingDialog.
     */
    public AlertLoadingDialog loadingDialog;


    public interface OnRechargeListener {
        void onRechargeResult(String msg, boolean isSuccess);
    }


    public interface OnGetSkuDetailsListener {
        void updateSkuDetails(ArrayList skuDetailsList, List savedRecharges);
    }

    /**
     * 充值
     */
    @Override
    public final void recharge(ProductDetails productDetails)
    {
        // The dialog stays up until CreateOrderResponseHandler dismisses it.
        showLoadingDialog();
        this.selectedProduct = productDetails;
        LogUtils.logDebug("RechargeHelper", "recharge:" + productDetails);
        OrderCreater orderCreater = this.orderCreater;
        String productId = productDetails.getProductId();
        URLParam param = new URLParam("commodity.createOrder");
        param.putInt("payPlatform", 1);
        param.putString("productId", productId);
        param.putString("coinType", "point");
        param.putInt("apiVersion", 3);
        String url = param.buildUrl(true);
        HttpJsonTask task = new HttpJsonTask(4091, url);
        // The handler gets the OrderCreater, so orderCreater.rechargeHelper must refer to this
        // helper for the reply to be used.
        task.setResponseHandler(new CreateOrderResponseHandler(orderCreater));
        TaskManager.getInstance().addTask(task);
    }



    @Override
    public final void onQueryPurchases(BillingResult result, List<Purchase> purchases) {
        // Only a successful query with at least one purchase is processed. In every case the
        // dialog is then closed unless finished.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
            if (purchases != null && purchases.size() > 0){
                this.payController.processPurchases(purchases);
            }
        }
        if(!this.finished)
        {
            // Dismissal goes through runOnUiThread so the dialog is touched on the UI thread.
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    RechargeHelper.this.dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    public final void onOrdersFinished(ArrayList consumeResult, List purchases) {
        LogUtils.logDebug("RechargeHelper", "OnConsumeMultiFinished:%s,%s", purchases, consumeResult.toString());
        dismissLoadingDialog();
        // Becomes true if any consume result is OK, but stays false for null or empty purchases.
        // Example: results [ERROR, OK] with one purchase gives true.
        boolean orderFinished = false;
        if(null != purchases && !purchases.isEmpty())
        {
            for(BillingResult result : (ArrayList<BillingResult>)consumeResult)
            {
                if(result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    orderFinished = true;
                    LogUtils.logDebug("RechargeHelper", "OnConsumeMultiFinished:%s,%s", purchases.toString(), result.toString());
                }
            }
        }

        if(null != this.purchaseActivity)
        {
            if(orderFinished) {
                // On success the dialog is shown again and the product list re-fetched before the
                // result is reported.
                showLoadingDialog();
                this.fetchProductList();
                this.purchaseActivity.onRechargeResult(null, true);
            } else {
                this.purchaseActivity.onRechargeResult(null, false);
            }
        }
    }

    @Override
    public final void onPurchasesChanged(BillingResult result, List<Purchase> purchases) {
        // Codes follow BillingResponseCode: 1 is USER_CANCELED, and 0 (OK) falls through to 7
        // (ITEM_ALREADY_OWNED).
        switch (result.getResponseCode()) {
            case 1:
                LogUtils.logDebug("RechargeHelper", "BILLING_RESPONSE_RESULT_USER_CANCELED");
                if(null != this.purchaseActivity) {
                    LogUtils.logDebug("RechargeActivity", "onRechargeCanceled,  msg:null,  skuDetails:" + this.selectedProduct);
                }

                // A cancel is only logged; purchaseActivity gets no result.
                return;
            case 0:

            case 7:
                // A purchase list is processed directly; without one the controller refreshes
                // purchases instead.
                if (purchases != null) {
                    showLoadingDialog();
                    this.payController.processPurchases(purchases);
                } else {
                    showLoadingDialog();
                    LogUtils.logDebug("RechargeHelper", "mGooglePayController.refreshPurchases");
                    this.payController.refreshPurchases();
                }

                return;
        }

        // Any other code is reported as failure, such as "failed[6]:" followed by the debug
        // message.
        LogUtils.logDebug("RechargeHelper", "err:" + result.getDebugMessage());
        if(null != this.purchaseActivity) {
            this.purchaseActivity.onRechargeResult("failed[" + result.getResponseCode() + "]:" + result.getDebugMessage(), false);
        }
    }

    @Override
    public final void onFinished() {
        if(null != this.productListActivity) {
            // Same null-lists signal as an empty product list.
            this.productListActivity.updateSkuDetails(null, null);
        }
    }

    @Override
    public final void onProductDetailsFailed(BillingResult ret) {
        LogUtils.logDebug("RechargeHelper", "onGotInventoryFailed， BillingResult：" + ret.toString());
    }

    @Override
    public final void onProductDetailsLoaded(ArrayList list) {
        if (!this.finished) {
            // Filtering runs on the main thread because it updates the activity and the dialog.
            AppApplication.runOnMainThread(new  ProductListFilter(this,list));
        }
    }
    public final void showLoadingDialog() {
        // The guard keeps one dialog. It attaches to the current top activity, not mActivity.
        if(null == this.loadingDialog) {
            this.loadingDialog = Alert.showLoadingDialog(ActivityManager.getInstance().getTopActivity(), "", null) ;
        }
    }

    public final void dismissLoadingDialog() {
        if(null != this.loadingDialog) {
            this.loadingDialog.dismissAllowingStateLoss();
            // Clearing the field lets the next showLoadingDialog create a fresh dialog.
            this.loadingDialog = null;
        }
    }

    public final void fetchProductList() {
        RechargeProductListFetcher fetcher = this.productListFetcher;
        URLParam param = new URLParam("commodity._getProductList");
        param.putInt("payPlatform", 1);
        param.putInt("type", 3);
        param.putInt("apiVersion", 3);
        String url = param.buildUrl(true);
        HttpJsonTask task = new HttpJsonTask(4090, url);
        // The handler reaches this helper through the fetcher's helper field, which must be set.
        task.setResponseHandler(new ProductListResponseHandler(fetcher));
        TaskManager.getInstance().addTask(task);
    }

}
