/*
 * Robolectric tests that drive the login, registration and settings screens through their real
 * views against the server StandIn returns, then check what the app kept in Configure preferences,
 * in LoginController and on the server. Each test builds activities with Robolectric, clicks views
 * and polls with StandIn.await until an asynchronous reply shows. main() follows started
 * activities until a MainActivity appears, and that is how each login flow is judged complete. The
 * server field and the LoginController and Configure singletons are shared, so values such as the
 * last uid carry from one step of a test to the next.
 */
package com.obtalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.braderix.login.AccountLoginWay;
import com.braderix.login.FacebookLoginWay;
import com.braderix.login.LineLoginWay;
import com.braderix.login.LoginWay;
import com.braderix.login.WeChatLoginWay;
import com.http.Response;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.controller.LoginController;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.url.URLParam;
import com.obtalin.util.StatusCodeUtils;
import com.task.HttpJsonTask;
import com.task.TaskManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.garvonex.wxapi.WXEntryActivity;
import stubs.server.StandInServer;

/** Log in by SMS code, Facebook, LINE and WeChat, register and reset a password, kept settings and the font size, and the login rules, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginWaysTest {

    /**
     * Held statically so tests can read server-side values through its api, such as the SMS code
     * issued for a number or an account's current password.
     */
    private static StandInServer server;

    /**
     * Runs once before the class's tests, so all of them share one server.
     */
    @BeforeClass
    public static void server() throws Exception {
        server = StandIn.server();
    }

    /**
     * Polls StandIn.follow(from) until it yields a MainActivity and returns it. The one-element
     * array lets the lambda keep the last activity it saw, since a lambda cannot assign a local
     * variable.
     */
    private static MainActivity main(Activity from) {
        Activity[] next = new Activity[1];
        StandIn.await("the main screen", () -> (next[0] = StandIn.follow(from)) instanceof MainActivity);
        return (MainActivity) next[0];
    }

    @Test
    public void phoneNumberAndSmsCodeLogIn() {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // The full number checked below, +886912345678, is the chosen region's code 886 followed
        // by the typed 912345678, so a region must be selected before the next step.
        StandIn.await("the region", () -> login.selectedRegion != null);
        login.phoneNumEdit.setText("912345678");
        login.nextStepButton.performClick();
        // The code step counts as reached once the full-number text has been filled in.
        StandIn.await("the code step", () -> login.fullPhoneNumText.getText().length() > 0);
        assertEquals("+886912345678", login.fullPhoneNumText.getText().toString());
        // The code is read from the server for the same country code and local number, so no real
        // SMS is involved.
        login.captchaEdit.setText(server.api.phoneCode("886", "912345678"));
        login.stepDoneButton.performClick();
        main(login);
        // The phone flow records "Phone" as the last login method under this preference key.
        assertEquals("Phone", Configure.getInstance().prefs.getString("NCONFIG_LAST_LOGIN_METHOD", ""));
    }

    @Test
    public void facebookAndLineSignInsLogIn() {
        // The Facebook button alone carries the login through to the main screen here.
        UserHandlerActivity ways = Robolectric.buildActivity(UserHandlerActivity.class).setup().get();
        ways.findViewById(R.id.btn_fb).performClick();
        main(ways);
        assertTrue(LoginController.getInstance().lastLoginWay instanceof FacebookLoginWay);
        // Kept to show that the LINE login further down lands on a different account.
        int facebookUid = Configure.getInstance().getLastUid();

        UserHandlerActivity line = Robolectric.buildActivity(UserHandlerActivity.class).setup().get();
        // The package manager is made to report this package as installed before the LINE button
        // is tapped; the tap is then expected to start an activity for result.
        PackageInfo app = new PackageInfo();
        app.packageName = "jp.naver.line.android";
        shadowOf(line.getPackageManager()).installPackage(app);
        line.findViewById(R.id.btn_line).performClick();
        ShadowActivity.IntentForResult auth = shadowOf(line).getNextStartedActivityForResult();
        // The sign-in intent is run in its own LineAuthenticationActivity, and that activity's
        // result code and intent are handed back to the login screen as if the user had returned
        // from it.
        Activity signIn = Robolectric.buildActivity(LineAuthenticationActivity.class, auth.intent).setup().get();
        shadowOf(line).receiveResult(auth.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        main(line);
        assertTrue(LoginController.getInstance().lastLoginWay instanceof LineLoginWay);
        assertTrue(facebookUid != Configure.getInstance().getLastUid());
    }

    @Test
    public void weChatSignInLogsIn() {
        UserHandlerActivity weChat = Robolectric.buildActivity(UserHandlerActivity.class).setup().get();
        weChat.findViewById(R.id.btn_wechat).performClick();
        // WeChat answers through WXEntryActivity.onResp, so the test builds that activity and
        // feeds it a response carrying a code, which the login then uses.
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wechat-user-1";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(answer);
        main(weChat);
        assertTrue(LoginController.getInstance().lastLoginWay instanceof WeChatLoginWay);
    }

    @Test
    public void registerLogInWithTheNewAccountResetThePasswordAndLogInWithTheNewOne() {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        // Registration is opened for result; the intent captured here is reused to return the
        // register screen's result to the login screen.
        login.findViewById(R.id.btn_register).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, asked.intent).setup().get();
        register.accountInput.setText("neo@mail.test");
        register.passwordInput.setText("neo-pass");
        register.findViewById(R.id.btn_register).performClick();
        // The register screen finishes once the server has created the account; its result is then
        // delivered so the login screen fills in the new account name.
        StandIn.await("the new account", register::isFinishing);
        shadowOf(login).receiveResult(asked.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("neo@mail.test", ((EditText) login.findViewById(R.id.account)).getText().toString());
        ((EditText) login.findViewById(R.id.password)).setText("neo-pass");
        login.findViewById(R.id.login).performClick();
        // Logging in with the new password reaches the main screen, from which the account page is
        // taken to reach the password setting.
        MyAccount account = AccountSwitchTest.myAccount(main(login));

        account.passwordSettingButton.performClick();
        ResetPasswordActivity reset = (ResetPasswordActivity) StandIn.follow(account);
        reset.accountInput.setText("neo@mail.test");
        reset.emailInput.setText("neo@home.test");
        // A reset asks with the account and a contact address; the server then holds a password
        // different from the one just used, and that new password must log in.
        reset.submitButton.performClick();
        StandIn.await("the reset answer", () -> reset.alertDialog != null);
        assertEquals(reset.getString(R.string.reset_password_request_ok), reset.alertDialog.getArguments().getCharSequence("content").toString());
        String password = server.api.password("neo@mail.test");
        assertNotEquals("neo-pass", password);
        AccountLoginActivity again = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.account)).setText("neo@mail.test");
        ((EditText) again.findViewById(R.id.password)).setText(password);
        again.findViewById(R.id.login).performClick();
        main(again);
    }

    @Test
    public void anAccountLoginKeepsTheAccountButNotThePassword() {
        // A login with no screen: LoginWay.fromName gives the account way, and loginRequesting
        // turning false marks the end of the request.
        AccountLoginWay way = (AccountLoginWay) LoginWay.fromName("Account");
        way.setParams("aria", "aria-pass");
        LoginController.getInstance().login(way);
        StandIn.await("the login", () -> !LoginController.getInstance().loginRequesting);
        assertEquals("aria", Configure.getInstance().prefs.getString("NCONFIG_LAST_ACCOUNT", ""));
        // The account name is kept for next time, but no password key is written at all.
        assertFalse(Configure.getInstance().prefs.contains("NCONFIG_LAST_PASSWORD"));
    }

    @Test
    public void aChangedDataSettingIsKept() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Tapping "download all" in the data settings must outlast the screen: a freshly built
        // FlowSetting shows it checked, and download-only-on-Wi-Fi is off.
        settings.findViewById(R.id.setting_flow).performClick();
        FlowSetting flow = (FlowSetting) StandIn.follow(settings);
        flow.findViewById(R.id.setting_download_all).performClick();
        FlowSetting again = Robolectric.buildActivity(FlowSetting.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.setting_download_all_cb)).isChecked());
        assertFalse(Configure.getInstance().isDownloadOnlyWifi());
    }

    @Test
    public void aChosenFontSizeScalesTheLaterScreensAndIsShownAgain() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_font_size).performClick();
        FontSizeSettingsActivity font = (FontSizeSettingsActivity) StandIn.follow(settings);
        // The sample text's size before any scale, compared with the scaled size at the end.
        float size = font.text0View.getTextSize();
        // the smallest size, a tap at the slider's left end
        font.fontSliderBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The up event at the same point completes the tap on the slider.
        font.fontSliderBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Going back with a changed size asks for confirmation in an AlertDialog tagged with the
        // tip title; its confirm button exists only once the dialog's view is made, so the wait
        // checks both.
        font.getOnBackPressedDispatcher().onBackPressed();
        String tip = font.getString(R.string.title_tip);
        StandIn.await("the tip", () -> font.getSupportFragmentManager().findFragmentByTag(tip) != null
                && ((AlertDialog) font.getSupportFragmentManager().findFragmentByTag(tip)).confirmButton != null);
        ((AlertDialog) font.getSupportFragmentManager().findFragmentByTag(tip)).confirmButton.performClick();
        // Confirming restarts the app, seen as SplashActivity being started.
        StandIn.await("the app's restart", () -> StandIn.follow(font) instanceof SplashActivity);

        SettingActivity after = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Screens built after the restart carry font scale 0.6, the smallest step.
        assertEquals(0.6f, after.getResources().getConfiguration().fontScale, 0.001f);
        after.findViewById(R.id.setting_font_size).performClick();
        FontSizeSettingsActivity again = (FontSizeSettingsActivity) StandIn.follow(after);
        // The font screen reopens at the kept scale with the slider at index 0; its sample text is
        // 0.6 times the earlier size, so a 30 px text becomes 18 px, allowed off by up to 0.5 px.
        assertEquals(0.6f, again.currentScale, 0f);
        assertEquals(0, again.fontSliderBar.selectedIndex);
        assertEquals(size * 0.6f, again.text0View.getTextSize(), 0.5f); // in whole pixels
    }

    @Test
    public void thePrivacyChoiceShowsWhenItsScreenOpensAgain() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_secret).performClick();
        SecretActivity secret = (SecretActivity) StandIn.follow(settings);
        // Everyone is the default choice; tapping the followed-people row switches it, and a new
        // SecretActivity must show that switch.
        assertTrue(secret.allPersonCheckBox.isChecked());
        assertFalse(secret.focusedPersonCheckBox.isChecked());
        secret.findViewById(R.id.focused_person_layout).performClick();
        SecretActivity again = Robolectric.buildActivity(SecretActivity.class).setup().get();
        assertTrue(again.focusedPersonCheckBox.isChecked());
        assertFalse(again.allPersonCheckBox.isChecked());
    }

    @Test
    public void fiveTapsOnTheSettingsTitleOpenTheDebugScreenWhoseAudioRowShowsAndHidesThePanel() {
        // Five taps on the action bar open DebugActivity, whose audio row toggles the audio
        // settings fragment's view: hidden at first, shown after one tap, hidden after a second.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            settings.findViewById(R.id.action_bar).performClick();
        }
        DebugActivity debug = (DebugActivity) StandIn.follow(settings);
        assertFalse(debug.audioSettingFragment.getView().isShown());
        debug.findViewById(R.id.ll_setting_audio).performClick();
        assertTrue(debug.audioSettingFragment.getView().isShown());
        debug.findViewById(R.id.ll_setting_audio).performClick();
        assertFalse(debug.audioSettingFragment.getView().isShown());
    }

    @Test
    public void aTakenNameIsNotRegisteredAWrongPasswordKeepsTheSessionAndABadTokenIsRefused() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.accountInput.setText("aria");
        register.passwordInput.setText("other-pass");
        // "aria" already exists, so registering it is refused with a toast made from
        // register_faild_reason filled with account_exist.
        register.findViewById(R.id.btn_register).performClick();
        StandIn.await("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(register.getString(R.string.register_faild_reason, register.getString(R.string.account_exist)),
                ShadowToast.getTextOfLatestToast());

        AccountLoginWay way = (AccountLoginWay) LoginWay.fromName("Account");
        way.setParams("aria", "aria-pass");
        // A good login sets the last uid; a wrong password afterwards ends with an error message
        // ending in the server's code 205002 and leaves that uid unchanged.
        LoginController.getInstance().login(way);
        StandIn.await("the login", () -> !LoginController.getInstance().loginRequesting);
        int uid = Configure.getInstance().getLastUid();
        way.setParams("aria", "not-aria");
        LoginController.getInstance().login(way);
        StandIn.await("the refusal", () -> !LoginController.getInstance().loginRequesting);
        assertTrue(LoginController.getInstance().lastErrorMessage.endsWith("(205002)"));
        assertEquals(uid, Configure.getInstance().getLastUid());

        // With the token overwritten, a direct user.getAccountStatus request through TaskManager
        // must be refused with a status whose message ends in 205001.
        AppData.getInstance().tokenInfo.token = "stale";
        JSONObject[] reply = new JSONObject[1];
        HttpJsonTask task = new HttpJsonTask(1, new URLParam("user.getAccountStatus").buildEncodedQuery(true));
        // The handler stores the JSON reply in a one-element array so the poll below can see it.
        task.setResponseHandler(new HttpJsonTask.HttpResponseHandler() {
            @Override
            public void onResponse(int type, int code, JSONObject result) {
                reply[0] = result;
            }
        });
        TaskManager.getInstance().addTask(task);
        StandIn.await("the reply", () -> reply[0] != null);
        assertTrue(StatusCodeUtils.getMessage(Response.of(reply[0])).endsWith("(205001)"));
    }
}
