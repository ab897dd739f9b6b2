/*
 * Requests a WeChat authorization through the Tencent open SDK and turns the resulting token into
 * a type 7 login request. The token reaches weixinToken through setParams, which must happen
 * before buildLoginParams.
 */
package com.braderix.login;

import android.app.Activity;
import android.widget.Toast;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.url.URLParam;
import com.obtalin.util.ResUtils;
import com.obtalin.util.TipHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatLoginWay extends ThirdPartLoginWay {
    public final IWXAPI api;
    public String weixinToken;

    public WeChatLoginWay() {
        String appId = ResUtils.getString(R.string.wechat_app_id);
        // Each construction creates and registers its own API object; caching in fromName keeps
        // that to one per cached instance.
        api = WXAPIFactory.createWXAPI(AppApplication.getAvalibleContext(), appId, true);
        api.registerApp(appId);
    }

    @Override
    public final URLParam buildLoginParams() {
        URLParam params = new URLParam();
        params.putString("cmd", "user._login");
        params.putString("type", "7");
        params.putString("weixinToken", weixinToken);
        return params;
    }

    @Override
    public final String getAccount(int uid) {
        // The account is derived from uid alone, so uid 1234 gives "WeChat_1234".
        return "WeChat_" + uid;
    }

    @Override
    public final String getWayName() {
        return "WeChat";
    }

    @Override
    public final void setParams(String... params) {
        // Only the first argument is kept; passing none, as logout does, clears the token.
        if(params.length > 0){
            weixinToken = params[0];
        }else{
            weixinToken = null;
        }
    }

    @Override
    public final LoginWay login(Activity activity, Object... objs) {
        boolean canLogin = api.isWXAppInstalled();
        if(canLogin) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            api.sendReq(req);
        } else{
            TipHelper.showStringRes(R.string.wechat_not_install, Toast.LENGTH_SHORT);
        }
        return this;
    }
}
