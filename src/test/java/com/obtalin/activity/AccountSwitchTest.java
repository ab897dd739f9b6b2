package com.obtalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.im.IMProtoControler;
import com.obtalin.im.ChatJobsTest;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.im.utils.ChatRecordHelper;
import com.obtalin.model.gson.AccountInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Two saved accounts: switch to the other one from the Me tab's settings, then log out back to the login screen and log in as the other one (one test: the app keeps its first Application). */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started before any activity is built, so the app's URL properties already point at the
        // server.
        StandIn.server();
    }

    /**
     * Polls follow until the started activity is of the wanted type. follow consumes each intent,
     * so screens of other types found on the way are started and then left behind.
     */
    private static Activity next(Activity from, Class<?> type) {
        Activity[] next = new Activity[1];
        StandIn.await(type.getSimpleName(), () -> type.isInstance(next[0] = StandIn.follow(from)));
        return next[0];
    }

    /** Logs in on a login screen, which is destroyed once it finished (as Android would). */
    private static MainActivity logIn(String account, String password) {
        // The controller is kept so the login screen can be destroyed once the main screen
        // appears, as the system would after it finishes.
        ActivityController<AccountLoginActivity> screen = tapLogIn(account, password);
        MainActivity main = (MainActivity) next(screen.get(), MainActivity.class);
        screen.destroy();
        return main;
    }

    private static ActivityController<AccountLoginActivity> tapLogIn(String account, String password) {
        // The controller is returned rather than the activity, so a caller can still take the
        // screen through its later lifecycle steps.
        ActivityController<AccountLoginActivity> screen = Robolectric.buildActivity(AccountLoginActivity.class).setup();
        AccountLoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return screen;
    }

    /**
     * Goes from the Me tab to settings to My Account. The settings entry is awaited because the Me
     * tab's content exists only after the tab has been selected.
     */
    static MyAccount myAccount(MainActivity main) {
        main.findViewById(R.id.radio_me).performClick();
        StandIn.await("the Me tab", () -> main.findViewById(R.id.person_setting) != null);
        main.findViewById(R.id.person_setting).performClick();
        Activity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.setting_my_account).performClick();
        return (MyAccount) next(settings, MyAccount.class);
    }

    @Test
    public void switchToTheOtherSavedAccountThenLogOut() throws Exception {
        logIn("bo", "bo-pass");
        // bo's uid is read right after bo's login, before aria's login replaces the last uid.
        int bo = Configure.getInstance().getLastUid();
        MyAccount accounts = myAccount(logIn("aria", "aria-pass"));
        RecyclerView rows = accounts.findViewById(R.id.rcy_list);
        // Scrolling asks the list to show the second saved account; the wait then matches rows by
        // the uid in each button's AccountInfo tag rather than trusting positions.
        rows.scrollToPosition(1);
        View[] change = new View[1];
        StandIn.await("bo's row", () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                View button = rows.getChildAt(i).findViewById(R.id.btn_change_account);
                if (((AccountInfo) button.getTag()).uid == bo) {
                    change[0] = button;
                }
            }
            return change[0] != null;
        });
        change[0].performClick();
        // Switching accounts goes through the splash screen, which then opens the main screen as
        // bo.
        MainActivity main = (MainActivity) next(next(accounts, SplashActivity.class), MainActivity.class);
        assertEquals(bo, Configure.getInstance().getLastUid());
        // The switch is checked twice: in the stored last uid and in the chat connection finishing
        // its login as bo.
        StandIn.await("bo's chat logged in", () -> IMProtoControler.getInstance().isLogined());

        MyAccount account = myAccount(main);
        account.findViewById(R.id.btn_logout).performClick();
        // The confirmation is a dialog fragment tagged confirmQuit; its view, and so its buttons,
        // exist only after a later looper step.
        StandIn.await("the confirmation", () -> account.getSupportFragmentManager().findFragmentByTag("confirmQuit") != null);
        DialogFragment confirm = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("confirmQuit");
        StandIn.await("its buttons", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.btn_confirm).performClick();
        // Logging out also passes through the splash screen and ends on the login-way screen, and
        // the stored token is then empty.
        next(next(account, SplashActivity.class), UserHandlerActivity.class);
        assertTrue(Configure.getInstance().getLastToken().isEmpty());

        // bo follows aria while she is away: the notice comes at her login, and her loaded conversations hold it.
        new ChatJobsTest.Peer("bo", "bo-pass").call("cmd=user.addFocus&focusUid=" + new ChatJobsTest.Peer("aria", "aria-pass").uid);
        // Only the chat records loaded by this login are checked, so the login screen's controller
        // is not kept.
        tapLogIn("aria", "aria-pass");
        StandIn.await("aria's conversations", () -> ChatRecordHelper.instance.state == 2);
        assertNotNull(ChatMsgHelper.instance.recordInfos.get(-2));
    }
}
