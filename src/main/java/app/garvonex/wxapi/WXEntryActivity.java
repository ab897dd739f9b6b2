/*
 * An empty subclass that puts WXEntryBaseActivity, declared as an IWXAPIEventHandler, under this
 * package.
 */
package app.garvonex.wxapi;

import app.alravex.wxapi.WXEntryBaseActivity;

import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends WXEntryBaseActivity implements IWXAPIEventHandler {
}
