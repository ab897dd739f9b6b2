package com.obtalin.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import stubs.server.Api;

/** The wallet screen shows the gold and diamond balances the server keeps (coin.myWallet). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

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
        Field users = Api.class.getDeclaredField("users");
        users.setAccessible(true);
        return (Integer) ((Map<Integer, Map<String, Object>>) users.get(StandIn.server().api)).get(uid).get(coin);
    }

    @Test
    public void theWalletShowsTheServersBalances() throws Exception {
        login("aria", "aria-pass");
        int uid = Configure.getInstance().getLastUid();
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        String gold = wallet.getString(R.string.gold_format, balance(uid, "bean"));
        String diamond = wallet.getString(R.string.diamond_format, balance(uid, "point"));
        TextView goldView = wallet.findViewById(R.id.tv_gold);
        StandIn.await("the wallet reply", () -> wallet.typeThreeRecordFragment.presenter != null
                && wallet.typeThreeRecordFragment.presenter.adapter != null);
        assertEquals(gold, goldView.getText().toString());
        assertEquals(diamond, ((TextView) wallet.findViewById(R.id.tv_diamond)).getText().toString());
    }
}
