/*
 * Sends login requests for a chosen LoginWay, interprets the server's answer and saves the
 * resulting session. login() records the way as currentLoginWay, queues an HttpJsonTask with flag
 * 4001 and posts EventData 2001. onResponse then saves the account via saveLoginInfo, the account
 * list and the user config, or opens a rebind screen when the server returns a Facebook user list,
 * or reports an error to the way. For the save and error paths it finishes by posting an EventData
 * of type 2002. lastLoginWay is set in the constructor and in saveLoginInfo, and isGuestLogin and
 * showLoginDialogIfNeeded both read it. The constructor also subscribes to user.getAccountStatus
 * answers so stored accounts keep their password flag current.
 */
package com.obtalin.controller;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.braderix.login.FacebookLoginWay;
import com.braderix.login.GuestLoginWay;
import com.braderix.login.LoginWay;
import com.braderix.login.PhoneLoginWay;
import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.UserHandlerActivity;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.EventData;
import com.obtalin.fragments.FacebookRebindFragment;
import com.obtalin.fragments.SimpleListFragment;
import com.obtalin.im.IMProtoControler;
import com.obtalin.im.utils.IMFriendsManager;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.AnimationFileManager;
import com.obtalin.manager.LoginManger;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.TokenInfo;
import com.obtalin.model.UserConfig;
import com.obtalin.model.gson.AccountInfo;
import com.obtalin.util.Alert;
import com.obtalin.util.AppUtils;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TimeLogger;
import com.task.HttpJsonTask;
import com.task.TaskManager;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A process-wide login controller that also acts as the response handler for its own HTTP login
 * task and as a SongDataMgr data callback.
 */
public class LoginController extends BaseController implements HttpJsonTask.HttpResponseHandler, OnDataCallBack {
    public static LoginController instance = null;

    /**
     * Creates the instance on the first call; every later call returns the same object.
     */
    public static LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }
        return instance;
    }

    /**
     * True from login() until the flag 4001 response arrives in onResponse.
     */
    public boolean loginRequesting = false;
    public LoginWay currentLoginWay;
    /**
     * Loaded from the previously saved login; when it is non-null, hasLoggedIn starts as true.
     */
    public LoginWay lastLoginWay;
    /**
     * The user's "status" from the latest successful login response, or -1 when that field is
     * missing.
     */
    public int accountStatus;
    public boolean hasLoggedIn = false;
    public String lastErrorMessage = "";
    /**
     * Holds the login prompt while it is shown; pressing cancel sets it back to null.
     */
    public AlertDialog loginDialog = null;

    /**
     * The listener registered here is filtered to user.getAccountStatus, so only that function
     * reaches onSuccess/onFailure.
     */
    public LoginController() {
        lastLoginWay = LoginWay.getLastLoginWay();
        if (lastLoginWay != null) {
            hasLoggedIn = true;
        }
        SongDataMgr dataMgr = SongDataMgr.getInstance();
        DataFilter filter = new DataFilter();
        filter.add("user.getAccountStatus");
        dataMgr.registerListener(new DataResponseListener(this), filter);
    }

    @Override
    public void onSuccess(String funcName, Object jobj, HashMap params) {
        if ("user.getAccountStatus".equals(funcName)) {
            final Response rsp = Response.of(jobj);
            if (rsp.isSuccess()) {
                final JSONObject tmp = rsp.getData();
                final int uid = tmp.optInt("uid");
                final int hasPassword = tmp.optInt("hasPassword");
                if (uid > 0) {
                    EventBus.getDefault().post(new ClientEvent(1075, Integer.valueOf(uid), Integer.valueOf(hasPassword)));
                    final LoginManger manger = LoginManger.ins();
                    final boolean hasPwd = hasPassword == 1;
                    final List<AccountInfo> accounts = manger.getAccounts();
                    for (int i = 0; i < accounts.size(); i++) {
                        final AccountInfo info = accounts.get(i);
                        if (info.uid == uid) {
                            info.password = hasPwd;
                            manger.saveAccounts(accounts);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(String funcName, ResponseError error, HashMap params) {
    }

    /**
     * True only when the last saved login used GuestLoginWay; false when no login is saved.
     */
    public boolean isGuestLogin() {
        return lastLoginWay != null && lastLoginWay instanceof GuestLoginWay;
    }

	/**
	 * A null way is ignored. The request body comes from the way's own parameter builder, and
	 * event 2001 is posted with the way after the task is queued.
	 */
	public void login(LoginWay way) {
        if(null != way) {
            currentLoginWay = way;
            String content = way.buildLoginParams().build(false);
            LogUtils.logPrint("LoginController", "Login------------->".concat(content));
            HttpJsonTask request = new HttpJsonTask(4001, content);
            request.setResponseHandler(this);
            TaskManager.getInstance().addTask(request);
            loginRequesting = true;
            EventBus.getDefault().post(new EventData(2001, currentLoginWay));
        }
	}
    
    /**
     * Copies uid and token into the shared TokenInfo and stamps the account with the current time.
     * It then sets the user in UserInfoManager, persists the last login and account through
     * Configure, marks hasLoggedIn, and refreshes friends and the animation list.
     */
    public void saveLoginInfo(LoginWay way, AccountInfo accountInfo) {
        lastLoginWay = way;
        final TokenInfo tokenInfo = AppData.getInstance().tokenInfo;
        tokenInfo.uid = accountInfo.uid;
        tokenInfo.token = accountInfo.token;
        accountInfo.timestamp = System.currentTimeMillis();

        UserInfoManager.getInstance().setMyUid(tokenInfo.uid);
        UserInfoManager.getInstance().updateMyInfo();

        Configure.getInstance().saveLastLogin(tokenInfo.uid, accountInfo.loginWay, tokenInfo.token);
        Configure.getInstance().saveLastAccountInfo(accountInfo);
        hasLoggedIn = true;
        IMFriendsManager.getInstance().refresh();
        AnimationFileManager.getInstance().loadAnimationList();
    }

    /**
     * Resumes a saved account's session without a login request.
     */
    public void restoreSession(LoginWay way, AccountInfo accountInfo) {
        currentLoginWay = way;
        saveLoginInfo(way, accountInfo);
        // Loads the stored config for that uid into AppData. Unlike a fresh login, it does not
        // override uid or limitStatus afterwards.
        AppData.getInstance().userConfig.copyFrom(Configure.getInstance().getUserConfig(accountInfo.uid));
        // The IM connection logs in again only after the restored token has been saved above.
        IMProtoControler.getInstance().relogin();
    }

    /**
     * Called when a request completes with the given statusCode.
     *
     * @param flag      request flag
     * @param statusCode the HTTP status code
     * @param content    serialized content of the response
     */
    @Override
    public void onResponse(int flag, int statusCode, JSONObject content) {
        switch (flag) {
            case 4001:
                // Cleared before the outcome is checked, so it is reset for success and failure
                // alike.
                loginRequesting = false;
                Response rsp = Response.of(content);
                int code = rsp.code;
                // A login counts as successful only when the status is OK and the body contains a
                // "user" object.
                if (rsp.isSuccess() && content.has("user")) {
                    LogUtils.logDebug("LoginController", "logged:" + content.toString());
                    JSONObject userObj = content.optJSONObject("user");
                    if (null != userObj) {
                        accountStatus = userObj.optInt("status", -1);
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.uid = userObj.optInt("uid", 0);
                        // The way turns the returned uid into the account string it stores.
                        accountInfo.account = currentLoginWay.getAccount(accountInfo.uid);
                        accountInfo.nick = userObj.optString("nick", "");
                        accountInfo.loginWay = currentLoginWay.getWayName();
                        accountInfo.token = userObj.optString("token", "");
                        accountInfo.password = userObj.optInt("hasPassword", 0) == 1;
                        accountInfo.timestamp = System.currentTimeMillis();
                        // Phone logins keep their area code in the account's extras.
                        if (currentLoginWay instanceof PhoneLoginWay) {
                            accountInfo.extras = ((PhoneLoginWay) currentLoginWay).areaCode;
                        }
                        // saveLoginInfo makes lastLoginWay the current way, so the lastLoginWay
                        // calls below act on the way that just logged in.
                        saveLoginInfo(currentLoginWay, accountInfo);
                        LogUtils.logPrint("LoginController", "LoginManger.ins().canPutAccount:" + lastLoginWay.getAccount(accountInfo.uid));
                        LogUtils.logPrint("LoginController", "LoginManger.ins().canPutAccount over");
                        LoginManger.ins().putAccount(accountInfo);

                        // A limitStatus of 1 sets AppUtils.enabled and stores true under
                        // "CONFIG_LIMIT_VERSION"; any other value, including a missing one (0),
                        // stores false.
                        final int limitStatus = userObj.optInt("limitStatus", 0);
                        final boolean limited = limitStatus == 1;
                        AppUtils.enabled = limited;
                        Configure.getInstance().setDotsShown("CONFIG_LIMIT_VERSION", limited);
                        // Starts from the saved config for this uid, then overrides uid and
                        // limitStatus with this response's values.
                        UserConfig userConfig = Configure.getInstance().getUserConfig(accountInfo.uid);
                        AppData.getInstance().userConfig.copyFrom(userConfig);
                        AppData.getInstance().userConfig.uid = accountInfo.uid;
                        AppData.getInstance().userConfig.limitStatus = limitStatus;
                        // The way is told of success only after the account, token and config have
                        // all been stored.
                        lastLoginWay.onLoginSuccess();
                    }
                } else {
                    // A successful answer with a Facebook user list instead of a user closes the
                    // activity's loading dialog. For Facebook logins it collects the users with
                    // positive ids and, if any exist, adds FacebookRebindFragment over the content
                    // view with a back-stack entry. The return skips the result event below.
                    if (rsp.isSuccess() && content.has("fbUserList")) {
                        final LoginWay way = currentLoginWay;
                        JSONArray arrs = null;
                        arrs = content.optJSONArray("fbUserList");
                        final UserHandlerActivity activity = way.activity;
                        if (activity != null) {
                            final DialogFragment dialog = activity.loadingDialog;
                            if (dialog != null) {
                                dialog.dismissAllowingStateLoss();
                                activity.loadingDialog = null;
                            }
                            if (way instanceof FacebookLoginWay) {
                                try {
                                    ArrayList<SimpleUserInfo> users = new ArrayList<>();
                                    final int length = arrs.length();
                                    for (int i = 0; i < length; i++) {
                                        SimpleUserInfo userInfo = new SimpleUserInfo();
                                        userInfo.toObject(arrs.optJSONObject(i));
                                        if (userInfo.userId > 0) {
                                            users.add(userInfo);
                                        }
                                    }
                                    if (!users.isEmpty()) {
                                        Bundle bundle = SimpleListFragment.createArguments(false, false, false, null);
                                        bundle.putParcelableArrayList("DATA", users);
                                        Fragment fragment = new FacebookRebindFragment();
                                        fragment.setArguments(bundle);
                                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                                        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out,
                                                R.anim.slide_left_in, R.anim.slide_right_out);
                                        transaction.addToBackStack(null);
                                        transaction.add(android.R.id.content, fragment);
                                        transaction.commitAllowingStateLoss();
                                    }
                                } catch (Exception e) {
                                    // Any exception while building the user list or committing the
                                    // fragment is printed, and no rebind screen is shown.
                                    e.printStackTrace();
                                }
                            }
                            // The activity reference is released whether or not a screen was
                            // opened.
                            way.activity = null;
                        }
                        return;
                    } else {
                        // A success status without a "user" object is reported with code 998 and
                        // the generic server_error text from the top activity; other failures use
                        // the message StatusCodeUtils derives from the response.
                        if (rsp.isSuccess() && !content.has("user")) {
                            code = 998;
                            lastErrorMessage = ActivityManager.getInstance().getTopActivity().getString(R.string.server_error);
                        } else {
                            lastErrorMessage = StatusCodeUtils.getMessage(rsp);
                        }
                        currentLoginWay.onLoginError(code, lastErrorMessage);
                    }
                }
                // The result event is posted on the success and error paths; its data is 1 when
                // the response status was OK and 0 otherwise, and its extra is the way used.
                // TimeLogger times how long the post takes.
                TimeLogger log = new TimeLogger();
                log.tag = "TimeLogger_post ON_LOGIN_RESULT";
                log.startTime = System.currentTimeMillis();
                EventData eventData = new EventData(0, 0);
                eventData.type = 2002;
                eventData.data = rsp.isSuccess() ? 1 : 0;
                eventData.extra = currentLoginWay;
                EventBus.getDefault().post(eventData);
                log.logUseTime();
                break;
            default:
                break;
        }
    }

    /**
     * A login is needed when no login is saved or the saved one is a guest login. In that case the
     * prompt is shown on the top activity: its login button starts UIController's login and its
     * cancel button drops the dialog reference. Returns whether the prompt was shown, e.g. true
     * for a guest.
     */
    public boolean showLoginDialogIfNeeded() {
        final boolean needLogin = lastLoginWay == null || isGuestLogin();
        if (needLogin) {
            loginDialog = Alert.showUpdateDialog(ActivityManager.getInstance().getTopActivity(), ActivityManager.getInstance().getTopActivity().getString(R.string.please_login),
                    ActivityManager.getInstance().getTopActivity().getString(R.string.need_login_to_next), ActivityManager.getInstance().getTopActivity().getString(R.string.login),
                    ActivityManager.getInstance().getTopActivity().getString(R.string.cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UIController.getInstance().login(ActivityManager.getInstance().getTopActivity());
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loginDialog = null;
                        }
                    });
        }
        return needLogin;
    }
}
