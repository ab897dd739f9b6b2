/*
 * Recharge screen that shows the user's point balance in a header and hosts a RechargeFragment.
 * createFragment returns the same RechargeFragment for every pager position, and tabs are hidden.
 * initContent builds a RechargeHelper wired to a product fetcher, an order creator and a
 * GooglePayV3Controller, then starts fetching products. The helper reports back through
 * updateSkuDetails and onRechargeResult. ShowEvent 2110 updates the balance while the screen is
 * registered, and releaseData unregisters, marks the helper finished and destroys the pay
 * controller.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obtalin.R;
import com.obtalin.controller.GooglePayV3Controller;
import com.obtalin.event.ShowEvent;
import com.obtalin.family.activity.VPBaseActivity;
import com.obtalin.fragments.RechargeFragment;
import com.obtalin.googlepay.OrderCreater;
import com.obtalin.googlepay.RechargeHelper;
import com.obtalin.googlepay.RechargeProductListFetcher;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends VPBaseActivity implements RechargeHelper.OnGetSkuDetailsListener,RechargeHelper.OnRechargeListener{
    public RechargeFragment rechargeFragment;
    public RechargeHelper rechargeHelper;
    public TextView diamondText;

    @Override
    public final void updateSkuDetails(ArrayList skuDetailsList,List savedRecharges) {
        if (skuDetailsList == null)
        {
            // A null product list clears the fragment's products and also discards savedRecharges.
            rechargeFragment.updateProducts(null, null);
            return;
        }

        rechargeFragment.updateProducts(skuDetailsList, savedRecharges);
    }

    @Override
    public final void onRechargeResult(String msg, final boolean isSuccess) {
        LogUtils.logDebug("RechargeActivity","onRechargeResult, isSuccess:" + isSuccess+", msg:"+msg);
        if (isSuccess)
        {
            // On success, the caller gets RESULT_OK and the profile is reloaded so the stored
            // balance catches up.
            setResult(RESULT_OK);
            UserInfoManager.getInstance().updateMyInfo();
            TipHelper.showStringRes(R.string.store_point_success, Toast.LENGTH_SHORT);
            return;
        } 
        // A failure with an empty message shows no tip at all.
        if (!TextUtils.isEmpty(msg))
            TipHelper.showText(msg, Toast.LENGTH_LONG);
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);

        View header = getLayoutInflater().inflate(R.layout.item_recharge_header, null);
        diamondText = (TextView) header.findViewById(R.id.tv_diamond);
        UserInfo user = UserInfoManager.getInstance().getMyInfo();
        // The cached balance is shown right away, while a profile refresh is requested in
        // parallel.
        UserInfoManager.getInstance().updateMyInfo();
        if (user != null)
        {
            int point = user.point;
            diamondText.setText(String.valueOf(point));
        }
        // Index 1 inserts the header just after the action bar's first child.
        actionBarLayout.addView(header,1);

        rechargeHelper = new RechargeHelper();
        rechargeHelper.finished = false;
        rechargeHelper.selectedProduct = null;
        rechargeHelper.mActivity = this;
        rechargeHelper.productListFetcher = new RechargeProductListFetcher();
        // The fetcher and the order creator each point back to the helper, and the helper points
        // to this activity for both product-list and purchase callbacks.
        rechargeHelper.productListFetcher.helper = rechargeHelper;
        rechargeHelper.orderCreater = new OrderCreater();
        rechargeHelper.orderCreater.rechargeHelper = rechargeHelper;
        rechargeHelper.payController = new GooglePayV3Controller(rechargeHelper);
        rechargeHelper.productListActivity = this;
        rechargeHelper.purchaseActivity = this;
        rechargeHelper.fetchProductList();

        // rechargeFragment is only set by createFragment, so the pager must already have created
        // it by this point.
        rechargeFragment.rechargeCallback = rechargeHelper;

        EventBus.getDefault().register(this);
    }

    @Override
    public final boolean showTabs() {
        return false;
    }

    @Override
    public final void releaseData() {
        EventBus.getDefault().unregister(this);
        if (rechargeHelper != null)
        {
            rechargeHelper.finished = true;
            GooglePayV3Controller payController = rechargeHelper.payController;
            // payController is cleared after destroy, so a second releaseData does not destroy it
            // again.
            if (payController != null) {
                payController.destroy();
                rechargeHelper.payController = null;
            }
        }
    }

    public void onEventMainThread(ShowEvent showEvent) {
        switch (showEvent.type) {
            case 2110: {
                // The data is a comma-separated pair, and only the second value is shown. For
                // example, "120,350" displays 350. Both parts must parse as integers, or parseInt
                // throws.
                String idcgPoint = showEvent.data.toString();
                String[] points = idcgPoint.split(",");
                Integer.parseInt(points[0]);
                int newPoint = Integer.parseInt(points[1]);
                diamondText.setText(String.valueOf(newPoint));
            }
        }
    }

    @Override
    public final String getActionTitle() {
        return getString(R.string.google_recharge_title);
    }

    @Override
    public final Fragment createFragment(int position) {
        // The fragment is created lazily once and then reused for every position.
        if (rechargeFragment == null)
            rechargeFragment = new RechargeFragment();
        return rechargeFragment;
    }

    @Override
    public final String[] getTitles() {
        return getResources().getStringArray(R.array.recharge_menu);
    }
}
