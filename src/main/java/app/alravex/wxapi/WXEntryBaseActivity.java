/*
 * Receives WeChat's callbacks and turns a sign-in answer into a login. Each incoming intent,
 * whether on creation or on reuse, is handed to the WeChat login way's API, which then calls onReq
 * or onResp on this activity. Intents the API does not recognise close the screen at once. A
 * successful sign-in passes the returned code to the login way and starts LoginController's login
 * with it, while a failed one reports the error code to the same way.
 */
package app.alravex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braderix.login.LoginWay;
import com.braderix.login.WeChatLoginWay;
import com.obtalin.controller.LoginController;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Opened by WeChat with its answer: a sign-in answer hands its code to the WeChat login way, which
 * logs in with it. The screen closes at once.
 */
public class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent) {
        // Relies on the way registered under WeChat being a WeChatLoginWay; any other type fails
        // the cast.
        WeChatLoginWay way = (WeChatLoginWay) LoginWay.fromName("WeChat");
        // False means no onReq or onResp will follow, so nothing else would close the screen.
        if (!way.api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Answers other than sign-in are ignored, but they still close the screen.
        if (resp instanceof SendAuth.Resp) {
            WeChatLoginWay way = (WeChatLoginWay) LoginWay.fromName("WeChat");
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                way.setParams(((SendAuth.Resp) resp).code);
                LoginController.getInstance().login(way);
            } else {
                way.onLoginError(resp.errCode, "WeChat error:" + resp.errCode);
            }
        }
        finish();
    }
}
