/*
 * A two-step phone login screen: step one takes a region and phone number, and step two takes a
 * verification code. Sending the code goes through sendVerifyCode, an HttpJsonTask whose reply
 * returns to onHttpResponse under a fixed sequence id. On success the reply handler starts the
 * countdown timer, slides in step two and records the number and time, so a repeat request within
 * 60 seconds skips the resend. The final login is handed to LoginController with phoneLoginWay,
 * and its outcome arrives on the main thread as an EventBus event of type 2002. initContent
 * registers with EventBus and releaseData unregisters and cancels the timer, so the two must stay
 * paired.
 */
package com.obtalin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.http.HttpJsonResponse;
import com.braderix.login.LoginHelper;
import com.braderix.login.LoginWay;
import com.braderix.login.PhoneLoginWay;
import com.obtalin.AppApplication;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.controller.LoginController;
import com.obtalin.event.EventData;
import com.obtalin.fragments.PhoneRegionFragment;
import com.obtalin.manager.GoogleAnalyticsManager;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.model.PhoneRegion;
import com.obtalin.url.URLParam;
import com.obtalin.util.LengthLimitedTextWatcher;
import com.obtalin.util.TipHelper;
import com.task.HttpJsonTask;
import com.task.TaskManager;
import com.tencent.mmkv.MMKV;
import com.utils.GsonTools;
import com.utils.LogUtils;
import com.utils.PhoneMisc;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import com.obtalin.activity.RegionUpdateRunnable;

public class PhoneLoginActivity extends BaseActivity implements
        View.OnClickListener, HttpJsonTask.HttpResponseHandler,
        PhoneRegionFragment.OnPhoneRegionChangeListener {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Sequence id that routes the send-code reply back to the matching branch of onHttpResponse.
     */
    private static final int HTTP_SEQ_SEND_VERIFY_CODE = 4093;

    private static final String LAST_PHONE_REGION_KEY_NEW = "NCONFIG_LAST_PHONE_REGION_NEW";
    /**
     * The number and time of the last successful send. They are written in onHttpResponse and read
     * by the next-step click to throttle resends.
     */
    private static final String LAST_VERIFY_CODE_PHONE_KEY = "NCONFIG_LAST_VERIFY_CODE_PHONE";
    private static final String LAST_VERIFY_CODE_TIME_KEY = "NCONFIG_LAST_VERIFY_CODE_TIME";

    public View regionLayout;
    public TextView loginRegionText;
    public EditText phoneNumEdit;
    public Button nextStepButton;

    public TextView fullPhoneNumText;
    public EditText captchaEdit;
    public TextView sendCaptchaButton;

    public Button stepDoneButton;

    public View stepOneView;
    public View stepTwoView;

    /**
     * The region chosen from the AREA_CODE extra or the picker. Every send and login path uses its
     * areaNumber, so those clicks need it to be set.
     */
    public PhoneRegion selectedRegion;

    public PhoneLoginWay phoneLoginWay;
    public PhoneRegionFragment phoneRegionFragment;
    public VerifyCodeCountDownTimer countDownTimer;
    /**
     * Set from the IS_CHANGE_TO_ACCOUNT extra. It locks the prefilled region and number and
     * changes what back does.
     */
    public boolean isChangeToAccount;

    /**
     * Returns true to consume back and false to let it continue. The checks run in order: a
     * pending login blocks back entirely, then an open region list is closed, then step two is
     * hidden, and only from step one does back leave the screen.
     */
    @Override
    public final boolean handleBackPressed() {
        if (LoginController.getInstance().loginRequesting) {
            return true;
        }

        if (phoneRegionFragment != null && phoneRegionFragment.isVisible()) {
            hidePhoneRegionFragment();
            return true;
        }

        if (stepTwoView.isShown()) {
            hiddenVerifyCodeStepImmediately();
            return true;
        }
        if (isChangeToAccount) {
            // When switching account, leaving restarts the app's launch activity with CLEAR_TOP
            // and the backToAccount extra, and default back handling then proceeds.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.putExtra("backToAccount", true);
            startActivity(launchIntent);
            LogUtils.logPrint("PhoneLoginActivity", "login back sp:");
        }
        return false;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_phone_login);

        stepDoneButton = findViewById(R.id.btn_step_done);
        stepDoneButton.setOnClickListener(this);

        nextStepButton = findViewById(R.id.next_step_1);
        nextStepButton.setOnClickListener(this);

        sendCaptchaButton = findViewById(R.id.btn_send_captcha);
        sendCaptchaButton.setOnClickListener(this);

        captchaEdit = findViewById(R.id.captcha);
        phoneNumEdit = findViewById(R.id.phone_num);

        regionLayout = findViewById(R.id.region_layout);
        regionLayout.setOnClickListener(this);

        fullPhoneNumText = findViewById(R.id.full_phone_num);
        loginRegionText = findViewById(R.id.login_region);

        stepOneView = findViewById(R.id.step_1);
        stepTwoView = findViewById(R.id.step_2);

        phoneLoginWay = (PhoneLoginWay) LoginWay.fromName("Phone");

        // Each watcher ties one button to one field with a limit of 4: the next-step button to the
        // number and the done button to the code.
        phoneNumEdit.addTextChangedListener(
                new LengthLimitedTextWatcher(nextStepButton, new TextView[]{phoneNumEdit}, new int[]{4})
        );

        captchaEdit.addTextChangedListener(
                new LengthLimitedTextWatcher(stepDoneButton, new TextView[]{captchaEdit}, new int[]{4})
        );

        Intent intent = getIntent();
        if (intent != null) {
            isChangeToAccount = intent.getBooleanExtra("IS_CHANGE_TO_ACCOUNT", false);

            // 区号
            String phoneAreaCode = intent.getStringExtra("AREA_CODE");
            if (!TextUtils.isEmpty(phoneAreaCode)) {
                // The area code extra is looked up as a region shortcut. The region picker is
                // locked only when switching account and the lookup found a region.
                PhoneRegion phoneRegion = PhoneMisc.findRegionByShortcut(phoneAreaCode);
                selectedRegion = phoneRegion;
                if (isChangeToAccount && phoneRegion != null) {
                    regionLayout.setEnabled(false);
                }
            }

            // 手机号
            String phoneNum = intent.getStringExtra("PHONE_NUM");
            if (!TextUtils.isEmpty(phoneNum)) {
                phoneNumEdit.setText(phoneNum);
                if (isChangeToAccount) {
                    phoneNumEdit.setEnabled(false);
                }
            }
        }

        // Shows the selected region in the label through a posted runnable; selectedRegion is
        // still null here when no matching area code was passed.
        loginRegionText.post(new RegionUpdateRunnable(2, this, selectedRegion));
        setTitle(R.string.phone_login_step_1_title);
        // This registration is undone in releaseData, and onEventMainThread receives login results
        // only while registered.
        EventBus.getDefault().register(this);
        enableBackCallback();
    }

    @Override
    public final void releaseData() {
        EventBus.getDefault().unregister(this);
        stepTwoView.clearAnimation();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.region_layout) {
            hideKeyboard(phoneNumEdit);

            // The region list fragment is created and added only once, seeded with the last stored
            // region; later clicks just show that instance. commitAllowingStateLoss lets the
            // transaction run even after the activity state has been saved.
            FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
            if (phoneRegionFragment == null) {
                PhoneRegion phoneRegion = Configure.getInstance().getLastPhoneRegion();
                Bundle data = new Bundle();
                data.putParcelable("PhoneRegion", phoneRegion);

                phoneRegionFragment = new PhoneRegionFragment();
                phoneRegionFragment.setArguments(data);
                transation.add(R.id.content, phoneRegionFragment);
            }
            transation.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
            transation.show(phoneRegionFragment);
            transation.commitAllowingStateLoss();
            setTitle(R.string.phone_login_title_phone_region);
        } else if (id == R.id.btn_send_captcha) {
            if (!NetworkUtils.isNetworkAvailable(PhoneLoginActivity.this)) {
                TipHelper.showStringRes(R.string.network_unavailable, Toast.LENGTH_SHORT);
                return;
            }
            findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
            hideKeyboard(phoneNumEdit);
            // The send button stays disabled until the response arrives.
            sendCaptchaButton.setEnabled(false);
            NewUserTracker.getInstance();
            sendVerifyCode(selectedRegion.areaNumber, phoneNumEdit.getText().toString());
        } else if (id == R.id.next_step_1) {
            if (!NetworkUtils.isNetworkAvailable(PhoneLoginActivity.this)) {
                TipHelper.showStringRes(R.string.network_unavailable, Toast.LENGTH_SHORT);
                return;
            }
            hideKeyboard(phoneNumEdit);
            // The comparison key joins the area number and local number without a separator. For
            // example, area 86 and number 1234 give 861234, the same form that is stored after a
            // successful send.
            String phoneNum = selectedRegion.areaNumber + phoneNumEdit.getText().toString();

            MMKV prefs = Configure.getInstance().prefs;
            String lastPhoneNum = prefs.getString(
                    LAST_VERIFY_CODE_PHONE_KEY, "");
            if (!TextUtils.isEmpty(lastPhoneNum)
                    && lastPhoneNum.equalsIgnoreCase(phoneNum)) {
                long lastRequestTime = prefs.getLong(
                        LAST_VERIFY_CODE_TIME_KEY, 0);
                // If the same number got a code less than 60000 ms ago, step two opens without a
                // new request. A send at time t followed by a retry at t + 45 s reuses the earlier
                // code, while a retry at t + 61 s sends again.
                if (lastRequestTime > 0
                        && System.currentTimeMillis() - lastRequestTime <= 60000) {
                    showVerifyCodeStep();
                    return;
                }
            }
            findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
            NewUserTracker.getInstance();
            sendVerifyCode(selectedRegion.areaNumber, phoneNumEdit.getText().toString());
        } else if (id == R.id.btn_step_done) {
            String verifyCode = captchaEdit.getText().toString();
            // An empty code is rejected with a tip before any loading overlay or login request
            // starts.
            if (verifyCode.length() == 0) {
                TipHelper.showStringRes(R.string.phone_login_input_verify_code, Toast.LENGTH_SHORT);
                return;
            }
            hideKeyboard(phoneNumEdit);
            findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
            phoneLoginWay.setParams(selectedRegion.areaNumber, phoneNumEdit.getText()
                    .toString(), verifyCode);
            NewUserTracker.getInstance();
            // When the tracker instance exists, the current time is recorded under a fixed key in
            // actionStartTimes, marking the start of this login action.
            if (NewUserTracker.instance != null) {
                GoogleAnalyticsManager.actionStartTimes.put("\u624b\u673a\u8d26\u53f7\u767b\u5165", System.currentTimeMillis());
            }
            // The login page wrapper gives the login flow a way back into this activity; the
            // result itself is delivered to onEventMainThread.
            phoneLoginWay.loginPage = new LoginPage(this);
            LoginController.getInstance().login(phoneLoginWay);
        }
    }

    @Override
    public final void onHttpResponse(int seqId, int errorCode, JSONObject data) {
        switch (seqId) {
            // Only the send-code sequence id is handled, and the loading overlay is hidden for
            // both outcomes.
            case HTTP_SEQ_SEND_VERIFY_CODE: {
                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                HttpJsonResponse response = new HttpJsonResponse(data);
                if (response.isSuccess()) {
                    LogUtils.logPrint(PhoneLoginActivity.class.getSimpleName(),
                            data.toString());
                    TipHelper.showStringRes(R.string.phone_login_send_verify_code_success, Toast.LENGTH_SHORT);
                    NewUserTracker.getInstance();
                    String phoneNum = selectedRegion.areaNumber + phoneNumEdit.getText().toString();
                    // The full number is shown with a leading plus, for example +861234.
                    fullPhoneNumText.setText("+" + phoneNum);
                    sendCaptchaButton.setEnabled(false);
                    // Any running countdown is cancelled before a new one starts, so only one
                    // timer drives the send button at a time.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    countDownTimer = new VerifyCodeCountDownTimer(this);
                    countDownTimer.start();
                    showVerifyCodeStep();
                    // The MMKV prefs object also serves as the editor here. Storing the number and
                    // time feeds the 60-second check in the next-step click.
                    SharedPreferences.Editor editor = Configure.getInstance().prefs;
                    editor.putString(LAST_VERIFY_CODE_PHONE_KEY, phoneNum);
                    editor.putLong(LAST_VERIFY_CODE_TIME_KEY, System.currentTimeMillis());
                    editor.apply();

                } else {
                    int defaultCode;
                    // The failure text is chosen by reflection on R.string: error code 3 looks up
                    // phone_login_send_verify_code_error_3, and a missing field or any other
                    // exception falls back to load_failed.
                    String identify = "phone_login_send_verify_code_error_"
                            + response.code;
                    try {
                        defaultCode = (Integer) R.string.class.getField(identify).get(R.string.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        defaultCode = R.string.load_failed;
                    }
                    String msg = getString(defaultCode);
                    NewUserTracker.getInstance();
                    TipHelper.showText(msg, Toast.LENGTH_LONG);
                    // The send button is re-enabled only on failure, so the user can retry at
                    // once.
                    sendCaptchaButton.setEnabled(true);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles login results posted through EventBus. Type 2002 carries the login way in extra and
     * an Integer result in data: 1 means success, and any other value shows the failure message.
     * Events whose extra is not a PhoneLoginWay are ignored.
     */
    public void onEventMainThread(EventData data) {
        switch (data.type) {
            case 2002: {
                if (data.extra instanceof PhoneLoginWay) {
                    int ret = (Integer) data.data;
                    if (ret == 1) {
                        LoginHelper.finishOrReport(PhoneLoginActivity.this, phoneLoginWay);
                    } else {
                        LoginHelper.showLoginFailed(PhoneLoginActivity.this);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onRegionChanged(PhoneRegion selectRegion) {
        // Updates the label, persists the chosen region as JSON under the new last-region key,
        // then closes the picker.
        loginRegionText.post(new RegionUpdateRunnable(2, this, selectRegion));
        Configure configure = Configure.getInstance();
        String data = GsonTools.gson.toJson(selectRegion);
        MMKV prefs = configure.prefs;
        prefs.putString(LAST_PHONE_REGION_KEY_NEW, data);
        prefs.apply();
        hidePhoneRegionFragment();
    }

    /**
     * 发送手机验证码
     */
    public final void sendVerifyCode(String prefix, String phone) {
        // Builds the encoded query for the send-code method with area and phone parameters and
        // queues it on the task manager. The fixed sequence id routes the reply to onHttpResponse.
        URLParam param = new URLParam("mobilephone._sendLoginCode");
        param.putString("area", prefix);
        param.putString("phone", phone);
        String url = param.buildEncodedQuery(false);
        HttpJsonTask task = new HttpJsonTask(HTTP_SEQ_SEND_VERIFY_CODE, url, 0);
        task.setResponseHandler(PhoneLoginActivity.this);
        TaskManager.getInstance().addTask(task);
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
    }

    public final void hidePhoneRegionFragment() {
        // Does nothing when the picker was never opened; otherwise it hides the picker with the
        // slide animation and restores the step-one title.
        if (phoneRegionFragment != null) {
            FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
            transation.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
            transation.hide(phoneRegionFragment);
            transation.commitAllowingStateLoss();
            setTitle(R.string.phone_login_step_1_title);
        }
    }

    public final void showVerifyCodeStep() {
        // Focuses the captcha field and shows the soft keyboard.
        Runnable focusCaptcha = () -> {
            captchaEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) AppApplication.getAvalibleContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(captchaEdit, InputMethodManager.SHOW_FORCED);
            }
        };
        // The slide-in runs only when step two is hidden, and the captcha gets focus after that
        // animation ends. If step two is already visible, only the title is set.
        if (!stepTwoView.isShown()) {
            stepTwoView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(stepTwoView.getContext(), R.anim.slide_left_in);
            animation.setAnimationListener(new AnimationEndListener(focusCaptcha));
            stepTwoView.startAnimation(animation);
        }
        setTitle(R.string.phone_login_step_2_title);
    }

    private void hiddenVerifyCodeStepImmediately() {
        // Step two is set to GONE first, so the slide-out animation starts on a view that is
        // already hidden. The title returns to step one either way.
        if (stepTwoView.isShown()) {
            stepTwoView.setVisibility(View.GONE);
            stepTwoView.startAnimation(AnimationUtils.loadAnimation(stepTwoView.getContext(), R.anim.slide_right_out));
        }
        setTitle(R.string.phone_login_step_1_title);
    }

}
