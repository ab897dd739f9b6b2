/*
 * Wallet screen that shows gold and diamond balances above two paged record lists, with help and
 * recharge actions. Balances start from the cached user info and are rewritten by two event
 * handlers. A ShowEvent carries both numbers as text and also resets both record fragments to page
 * 1; a ClientEvent makes the screen read the user info again. The EventBus registration made in
 * initContent is removed in releaseData. When a stored preference flag is set, it also prepares
 * the billing controller.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.tabs.TabLayout;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.controller.BillingSetupListener;
import com.obtalin.controller.GooglePayResultListener;
import com.obtalin.controller.GooglePayV3Controller;
import com.obtalin.controller.MyWalletPresenter;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.ShowEvent;
import com.obtalin.fragments.WalletRecordFragment;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.util.IntentHelper;

import de.greenrobot.event.EventBus;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * The inflated layout, kept because updateBalance finds its balance views through it; it must
     * be set before the first updateBalance call.
     */
    public View rootView;
    public WalletRecordFragment typeThreeRecordFragment;
    public WalletRecordFragment typeTwoRecordFragment;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        // Inflated by hand and passed to setContentView; the same reference is stored in rootView
        // below.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_my_wallet, null);
        setContentView(contentView);
        tabLayout = (TabLayout) contentView.findViewById(R.id.tabs);
        viewPager = (ViewPager) contentView.findViewById(R.id.vp_container);
        ((TextView) findViewById(R.id.action_title)).setText(R.string.wallet);
        TextView tvAction = (TextView) findViewById(R.id.action_right);
        tvAction.setOnClickListener(this);
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText(R.string.wallet_recharge);

        // Each fragment gets its record type in the "type" argument. Page 0 shows type 3 and page
        // 1 shows type 2, with titles taken by position from wallet_menus.
        typeThreeRecordFragment = new WalletRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        typeThreeRecordFragment.setArguments(bundle);
        typeTwoRecordFragment = new WalletRecordFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        typeTwoRecordFragment.setArguments(bundle2);
        String[] menus = getResources().getStringArray(R.array.wallet_menus);
        Fragment[] fragments = new Fragment[2];
        fragments[0] = typeThreeRecordFragment;
        fragments[1] = typeTwoRecordFragment;
        WalletPagerAdapter adapter = new WalletPagerAdapter(getSupportFragmentManager(), fragments, menus);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        rootView = contentView;
        rootView.findViewById(R.id.tv_gold_help).setOnClickListener(this);
        rootView.findViewById(R.id.tv_diamond_help).setOnClickListener(this);
        UserInfo userInfo = UserInfoManager.getInstance().getMyInfo();
        // Without cached user info the balances show zero until an event brings real values.
        if (userInfo != null) {
            updateBalance(userInfo.bean, userInfo.point);
        } else {
            updateBalance(0, 0);
        }

        // Registering before updateMyInfo lets events posted from that refresh reach this
        // activity.
        EventBus.getDefault().register(this);
        UserInfoManager.getInstance().updateMyInfo();

        // 标记为GP商店时才初始化谷歌支付
        if (Configure.getInstance().prefs.getBoolean("NHAVE_LANCHE_GOOGLE_PLAY_STORE", false)) {
            GooglePayV3Controller.TagGooglePayListener listener = new GooglePayResultListener();
            GooglePayV3Controller controller = new GooglePayV3Controller(listener);
            // The listener and the controller refer to each other, so the back link is set right
            // after construction.
            listener.controller = controller;
            Log.d("GooglePayV3Controller", "Starting setup.");
            BillingClient billingClient = controller.billingClient;
            // A client that is not ready gets a connection started with BillingSetupListener and
            // the method returns; a ready client queries product details now.
            if (!billingClient.isReady()) {
                billingClient.startConnection(new BillingSetupListener(controller, null));
                return;
            }
            controller.queryProductDetails(null);
        }

    }

    @Override
    public final void releaseData() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gold_help: {
                // Opens the gold help page in a web view for a result under request code 129.
                IntentHelper.openWebViewForResult(129,
                        getString(R.string.gold_give_help_title), "https://help.example/app/bundle2/");
                break;
            }
            // The title-bar action and the diamond help link both open recharge.
            case R.id.action_right:
            case R.id.tv_diamond_help: {
                openRecharge();
                break;
            }
            default:
                break;

        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ShowEvent event) {
        switch (event.type) {
            case 2110:
                String[] bean = event.data.toString().split(",");
                updateBalance(Integer.parseInt(bean[0]), Integer.parseInt(bean[1]));
                WalletRecordFragment threeFragment = typeThreeRecordFragment;
                // Skipped while the fragment's presenter is still null.
                if (threeFragment.presenter != null) {
                    threeFragment.setRefreshing(true);
                    MyWalletPresenter presenter = threeFragment.presenter;
                    presenter.page = 1;
                    presenter.loadWalletPage(1);
                }
                WalletRecordFragment twoFragment = typeTwoRecordFragment;
                if (twoFragment.presenter != null) {
                    twoFragment.setRefreshing(true);
                    MyWalletPresenter presenter = twoFragment.presenter;
                    presenter.page = 1;
                    presenter.loadWalletPage(1);
                }
                break;
            default:
                break;

        }
    }

    public final void updateBalance(int gold, int diamond) {
        ((TextView) rootView.findViewById(R.id.tv_gold)).setText(getString(R.string.gold_format, gold));
        ((TextView) rootView.findViewById(R.id.tv_diamond)).setText(getString(R.string.diamond_format, diamond));
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ClientEvent event) {
        switch (event.type) {
            case 1019: {
                UserInfo info = UserInfoManager.getInstance().getMyInfo();
                if (info != null) {
                    updateBalance(info.bean, info.point);
                }
                break;
            }
        }
    }

}
