/*
 * Robolectric tests that drive the wallet and recharge screens against the in-process server from
 * StandIn.server(), and compare what the screens show with what that server holds. The login
 * helper fills the login form and waits until the app reaches MainActivity. The balance helper
 * reads the server's private users map by reflection, so expected values come from server state,
 * not from the app. Each test builds MyWalletActivity only after logging in (directly or through
 * GiftGivingTest). It then waits with StandIn.await for the asynchronous replies before it asserts
 * anything.
 */
package com.obtalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.controller.GiftGivingTest;
import com.obtalin.dialog.GiftGivingDialog;
import com.obtalin.fragments.RechargeFragment;
import com.obtalin.model.gson.ExpendInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.server.Api;

/** The wallet screen shows the gold and diamond balances the server keeps (coin.myWallet). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test, so the server exists before the first login and before
        // balance reaches into its api.
        StandIn.server();
    }

    /**
     * Fills both fields and clicks login, then polls until the activity StandIn.follow reports
     * from the login screen is a MainActivity; callers may rely on Configure's last uid only after
     * this returns.
     */
    public static void login(String account, String password) {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        StandIn.await("the main screen", () -> StandIn.follow(login) instanceof MainActivity);
    }

    /** The balance the stand-in server keeps for uid ("bean" or "point"). */
    @SuppressWarnings("unchecked")
    public static int balance(int uid, String coin) throws Exception {
        // Api keeps users private, so reflection is the only way in; the map goes from uid to that
        // user's properties.
        Field users = Api.class.getDeclaredField("users");
        users.setAccessible(true);
        // An unknown uid makes get(uid) null and throws NullPointerException; a non-Integer value
        // under coin fails the cast.
        return (Integer) ((Map<Integer, Map<String, Object>>) users.get(StandIn.server().api)).get(uid).get(coin);
    }

    @Test
    public void theWalletShowsTheServersBalances() throws Exception {
        login("aria", "aria-pass");
        int uid = Configure.getInstance().getLastUid();
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // Expected texts are formatted from the server's own balances with the same format
        // resources the screen uses, so only the numbers are under test.
        String gold = wallet.getString(R.string.gold_format, balance(uid, "bean"));
        String diamond = wallet.getString(R.string.diamond_format, balance(uid, "point"));
        TextView goldView = wallet.findViewById(R.id.tv_gold);
        // The type-three record list getting its adapter is taken as the sign that the wallet
        // reply has arrived; the balance views are read only after it.
        StandIn.await("the wallet reply", () -> wallet.typeThreeRecordFragment.presenter != null
                && wallet.typeThreeRecordFragment.presenter.adapter != null);
        assertEquals(gold, goldView.getText().toString());
        assertEquals(diamond, ((TextView) wallet.findViewById(R.id.tv_diamond)).getText().toString());
    }

    @Test
    public void aGiftSentIsListedInTheGoldRecordsOnly() throws Exception {
        GiftGivingDialog dialog = GiftGivingTest.openDialog();
        GiftGivingTest.pick(dialog, 0);
        Object api = StandIn.server().api;
        int me = Configure.getInstance().getLastUid();
        dialog.sendView.performClick();
        // Polls the server's walletOf list for this uid until its newest record (index 0) is the
        // gift, so the wallet opened next is sure to receive it.
        StandIn.await("the gift at the server", () -> {
            List<Map<String, Object>> records = ReflectionHelpers.callInstanceMethod(api, "walletOf", ReflectionHelpers.ClassParameter.from(int.class, me));
            return !records.isEmpty() && "send Rose".equals(records.get(0).get("text"));
        });
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        StandIn.await("both record lists", () -> wallet.typeTwoRecordFragment.presenter != null && wallet.typeTwoRecordFragment.presenter.adapter != null
                && wallet.typeThreeRecordFragment.presenter != null && wallet.typeThreeRecordFragment.presenter.adapter != null);
        // The gift must head the type-two record list, carrying value 10 and type 2.
        ExpendInfo gift = wallet.typeTwoRecordFragment.presenter.adapter.expends.get(0);
        assertEquals("send Rose", gift.text);
        assertEquals(10, gift.item.value);
        assertEquals(2, gift.type);
        List<ExpendInfo> diamonds = wallet.typeThreeRecordFragment.presenter.adapter.expends;
        // The diamond list may still be null when it has no records; in both cases the gift must
        // not appear there.
        assertTrue(diamonds == null || diamonds.stream().noneMatch(e -> e.text.equals("send Rose")));
    }

    /** The recharge screen lists the server's products that the store knows; a purchase ends unpaid, with the app's message. */
    @Test
    public void rechargeAsksTheStoreForTheServersProducts() throws Exception {
        login("aria", "aria-pass");
        int uid = Configure.getInstance().getLastUid();
        // The diamond balance is noted before the purchase, to prove at the end that the unpaid
        // purchase left it unchanged.
        int diamonds = balance(uid, "point");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // action_right opens RechargeActivity; StandIn.follow hands back that started screen.
        wallet.findViewById(R.id.action_right).performClick();
        RechargeFragment page = ((RechargeActivity) StandIn.follow(wallet)).rechargeFragment;
        StandIn.await("the product list", () -> page.rechargeAdapter != null);
        // Only the two product ids the server offers and the store knows are listed, in this
        // order.
        assertEquals(List.of("points_100", "points_550"), page.rechargeAdapter.productDetails.stream().map(p -> p.getProductId()).collect(Collectors.toList()));
        // A RecyclerView creates no row views until measured and laid out; an exact 1000 by 3000
        // pixel size leaves room for the rows.
        page.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        page.recyclerView.layout(0, 0, 1000, 3000);
        View row = page.recyclerView.getChildAt(0);
        assertEquals("$0.99", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        row.performClick();
        // The purchase ends with this toast text rather than a success, so no diamonds may be
        // added.
        StandIn.await("the purchase's end", () -> "failed[6]:unpaid".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(diamonds, balance(uid, "point"));
    }
}
