/*
 * Checks the program's start on Robolectric against the server set up once by StandIn.server. The
 * splash must lead to UserHandlerActivity. An account login must lead to MainActivity, whose tabs
 * each show their tagged fragment, after which a fresh splash must log the chat back in. A wrong
 * password must not lead to MainActivity. Each step starts an activity and then waits with
 * StandIn.await until StandIn.follow yields the next one.
 */
package com.obtalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.obtalin.im.IMProtoControler;

/** The program's start: splash, login screen, account login against the stand-in server, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void firstStartOpensTheLoginScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity[] next = new Activity[1];
        // The wait accepts any started activity and the type is checked afterwards, so a wrong
        // screen fails the assertion rather than the wait.
        StandIn.await("the login screen", () -> (next[0] = StandIn.follow(splash)) != null);
        assertTrue(next[0] instanceof UserHandlerActivity);
    }

    @Test
    public void loginWithTheAccountOpensTheMainScreenWhoseFiveTabsOpenTheirPages() {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText("aria");
        ((EditText) login.findViewById(R.id.password)).setText("aria-pass");
        login.findViewById(R.id.login).performClick();
        Activity[] next = new Activity[1];
        StandIn.await("the main screen", () -> (next[0] = StandIn.follow(login)) instanceof MainActivity);
        // The login must have stored a positive last uid.
        assertTrue(Configure.getInstance().getLastUid() > 0);
        MainActivity main = (MainActivity) next[0];
        // Tabs are clicked from the last to the first, so the loop ends on tab 0, whose view is
        // checked after the loop.
        for (int i = MainActivity.TAB_IDS.length - 1; i >= 0; i--) {
            main.findViewById(MainActivity.TAB_IDS[i]).performClick();
            int tab = i;
            StandIn.await("tab " + i, () -> {
                // Pages are found by the tag "tab" plus their index and must be visible, not just
                // added.
                Fragment page = main.getSupportFragmentManager().findFragmentByTag("tab" + tab);
                return page != null && page.isVisible();
            });
            // The activity's position field must follow the clicked tab.
            assertEquals(i, main.position);
        }
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tab0").getView());
        IMProtoControler.getInstance().logout(); // as after the process ended: the splash resumes the saved session and its chat
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Since the chat was just logged out, this wait passes only if the new splash logs it in
        // again.
        StandIn.await("the chat logged in", () -> IMProtoControler.getInstance().isLogined());
    }

    @Test
    public void loginWithAWrongPasswordStaysOnTheLoginScreen() {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText("bo");
        ((EditText) login.findViewById(R.id.password)).setText("not-bo");
        login.findViewById(R.id.login).performClick();
        // Waits until the login request is over, whatever its result.
        StandIn.await("the login result", () -> !com.obtalin.controller.LoginController.getInstance().loginRequesting);
        // Passes if nothing was started, or if what was started is not the main screen.
        assertTrue(StandIn.follow(login) == null || !(StandIn.follow(login) instanceof MainActivity));
    }
}
