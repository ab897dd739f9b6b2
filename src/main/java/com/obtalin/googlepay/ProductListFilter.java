/*
 * Runnable, posted through runOnMainThread, that keeps only the Play product details whose product
 * ID appears in the helper's server-provided recharge list and hands them to the product list
 * activity. An empty input sends null lists instead. In both branches the loading dialog is
 * closed, even when the helper is finished and the activity is not updated.
 */
package com.obtalin.googlepay;

import com.android.billingclient.api.ProductDetails;
import com.obtalin.model.RechargeInfo;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class ProductListFilter implements Runnable {
    public final RechargeHelper helper;
    public final ArrayList products;

    public ProductListFilter(RechargeHelper helper,ArrayList products) {
        this.helper = helper;
        this.products = products;
    }

    @Override
    public final void run() {
        RechargeHelper helper = this.helper;
        ArrayList dataList = this.products;
        if (dataList.size() <= 0) {
            LogUtils.logDebug("RechargeHelper", "onLoadSkuList: null == dataList || dataList.size() <= 0");
            if (!helper.finished) {
                if(null != helper.productListActivity) {
                    helper.productListActivity.updateSkuDetails(null, null);
                }
            }

            helper.dismissLoadingDialog();
        } else {
            ArrayList supportDataList = new ArrayList();
            Iterator productIterator = dataList.iterator();

            while(productIterator.hasNext()) {
                ProductDetails productDetails = (ProductDetails)productIterator.next();
                String productId = productDetails.getProductId();
                // rechargeInfos is set by ProductListResponseHandler and is non-null whenever that
                // handler started the product query.
                Iterator infoIterator = helper.rechargeInfos.iterator();

                while(infoIterator.hasNext()) {
                    RechargeInfo info = (RechargeInfo)infoIterator.next();
                    // The break stops at the first match, so each product is added at most once
                    // even if IDs repeat. Example: products A, B, C with infos A, C gives [A, C]
                    // in Play order.
                    if (productId.equals(info.getId())) {
                        supportDataList.add(productDetails);
                        break;
                    }
                }
            }

            if (!helper.finished) {
                if(null != helper.productListActivity) {
                    // Passes the filtered products together with the full recharge list.
                    helper.productListActivity.updateSkuDetails(supportDataList, helper.rechargeInfos);
                }
            }

            helper.dismissLoadingDialog();
        }
    }
}
