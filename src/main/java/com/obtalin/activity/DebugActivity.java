/*
 * Provides a debug screen that shows the device id and signing hash, toggles several boolean
 * preferences, opens a typed URL in the in-app web view and looks up a red packet by id. Each
 * checkbox row reads its preference once in initContent, and each click flips both the checkbox
 * and the stored value. The red-packet lookup goes out through SongDataMgr. The
 * "redpacket.packetOpenRecord" reply comes back through the registered DataResponseListener into
 * onSuccess, and processOpenRecord parses it and starts the red-envelope screen. initContent also
 * puts IMProtoControler into debug mode.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.AppApplication;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.fragments.AudioSettingFragment;
import com.obtalin.im.IMProtoControler;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.gson.RedEnvelopesInfo2;
import com.obtalin.model.gson.RedEnvelopesRecordInfo;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.utils.GsonTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DebugActivity extends BaseActivity implements OnDataCallBack{
    /**
     * This fragment is declared in the layout; its view starts hidden and the audio-setting row
     * shows or hides it.
     */
    public AudioSettingFragment audioSettingFragment = null;

    /**
     * This is assigned near the end of initContent; the red-packet button reads it only on click,
     * which comes after that assignment.
     */
    public SongDataMgr songDataMgr;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_debug);
        TextView actionTitle = (TextView) findViewById(R.id.action_title);
        actionTitle.setText(R.string.debug_mode);
        ((TextView)findViewById(R.id.tv_uuid)).setText(AppApplication.getAppDeviceId());
        TextView signInfo = (TextView)findViewById(R.id.sign_info);
        // A long press on the signature copies the text shown and displays a short toast.
        signInfo.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
               CopyUtil.copyText(v.getContext(), ((TextView) v).getText().toString());
                TipHelper.showToast("已复制");
                return true;
            }
        });

        String message = AppApplication.getAppSignHash();
        StringBuffer sb = new StringBuffer(message);
        // One trailing newline is dropped, so the shown and copied hash ends without a blank line;
        // only a single final newline is removed.
        if(message.endsWith("\n")){
            //删除最末端的回车
            sb.deleteCharAt(message.length()-1);
        }
        signInfo.setText(sb.toString());

        ((Button) findViewById(R.id.btn_open_url)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ((EditText)findViewById(R.id.et_url)).getText().toString();
                // The typed text is passed unchanged as the URL, with no title and with the title
                // header enabled.
                openWebView(null, url, true);
            }
        });

        audioSettingFragment =
                (AudioSettingFragment) getSupportFragmentManager().findFragmentById(R.id.fg_sing_setting);
        // getView can be null if the fragment has no view yet, so both this spot and the click
        // handler check it.
        View fgView = audioSettingFragment.getView();
        if(fgView != null){
            fgView.setVisibility(View.GONE);
        }
        findViewById(R.id.ll_setting_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View fgView = audioSettingFragment.getView();
                if(fgView != null){
                    // isShown also depends on the ancestors being visible; here it decides whether
                    // to hide or reveal the fragment view.
                    if(fgView.isShown()){
                        fgView.setVisibility(View.GONE);
                    }else{
                        fgView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        CheckBox cbOriginal = (CheckBox) findViewById(R.id.cb_use_original);
        boolean useOriginal = Configure.getInstance().prefs.getBoolean("sing_mode", false);
        cbOriginal.setChecked(useOriginal);
        // Clicking anywhere on the row flips the state, and the value written is the inverse of
        // what the checkbox showed; for example, a checked box writes false to "sing_mode".
        findViewById(R.id.ll_use_original_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cbOriginalMode = (CheckBox) findViewById(R.id.cb_use_original);
                boolean useOriginal = cbOriginalMode.isChecked();
                cbOriginalMode.setChecked(!useOriginal);
                Configure.getInstance().prefs.putBoolean("sing_mode", !useOriginal);
            }
        });

        CheckBox cbUseAAC = (CheckBox) findViewById(R.id.cb_use_aac);
        // This defaults to true when nothing is stored, unlike the other two toggles, which
        // default to false.
        boolean enableAAC = Configure.getInstance().prefs.getBoolean("enable_aac", true);
        cbUseAAC.setChecked(enableAAC);
        findViewById(R.id.layout_use_aac).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cbEnableAAC = ((CheckBox)findViewById(R.id.cb_use_aac));
                boolean isCheck = cbEnableAAC.isChecked();
                cbEnableAAC.setChecked(!isCheck);
                Configure.getInstance().prefs.putBoolean("enable_aac", !isCheck);
            }
        });

        CheckBox showRttStatistics = (CheckBox) findViewById(R.id.cb_show_rtt_statistics);
        boolean showRttStatisticsValue = Configure.getInstance().prefs.getBoolean("ktv_send_statistics", false);
        showRttStatistics.setChecked(showRttStatisticsValue);
        findViewById(R.id.ll_show_rtt_statistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox showRttView = (CheckBox) findViewById(R.id.cb_show_rtt_statistics);
                boolean value = showRttView.isChecked();
                showRttView.setChecked(!value);
                Configure.getInstance().prefs.putBoolean("ktv_send_statistics", !value);
            }
        });

        findViewById(R.id.ll_test_web_interface).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestWebInterfaceDialog.newInstance().show(getSupportFragmentManager(), "TestWebInterfaceDialog");
            }
        });

        findViewById(R.id.btn_open_redpack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etRedPacketId = (EditText)findViewById(R.id.et_red_packet_id);
                if(etRedPacketId != null){
                    // Non-numeric input yields -1, and only ids above zero are sent; the record is
                    // requested with the arguments 0 and 100.
                    long redpacketId = Util.tryGetLongData(etRedPacketId.getText().toString(), -1L);
                    if(redpacketId> 0){
                        songDataMgr.packetOpenRecord(redpacketId, 0, 100);
                    }
                }
            }
        });

        songDataMgr = SongDataMgr.getInstance();
        // Only replies for this action reach onSuccess, which still checks the action name again.
        DataFilter filter = BundleAndFilterFactory.filterFor("redpacket.packetOpenRecord");
        songDataMgr.registerListener(new DataResponseListener(this), filter);
        // Nothing in this class sets debug mode back to false.
        IMProtoControler.getInstance().setDebug(true);
    }

    public final void openWebView(String title, String url, boolean enableTitleHeader){
        Intent intent = new Intent(DebugActivity.this, WebViewActivity.class);
        intent.putExtra("ACTION_WEBVIEW_URL", url);
        intent.putExtra("ACTION_WEBVIEW_TITLE", title);
        intent.putExtra("ACTION_WEBVIEW_BACK_TYPE", 1);
        // enableTitleHeader travels under the ACTION_WEBVIEW_FILTER key.
        intent.putExtra("ACTION_WEBVIEW_FILTER", enableTitleHeader);
        startActivity(intent);
    }

    @Override
    public final void onFailure(String action, ResponseError responseError, HashMap requestMap) {

    }

    @Override
    public final void onSuccess(String action, Object data, HashMap requestMap) {
        // TextUtils.isEmpty handles a null action before equals is called.
        if(!TextUtils.isEmpty(action)){
            if(action.equals("redpacket.packetOpenRecord")){
                processOpenRecord(data);
            }
        }
    }

    private void processOpenRecord(Object data){
        // Null data, or data whose text is empty, ends processing silently.
        String jsonStr = (data == null ? null : data.toString());
        if(TextUtils.isEmpty(jsonStr)){
            return;
        }
        // A reply that is not a success shows the status error and stops.
        Response productResp = Response.of(data);
        if (!productResp.isSuccess()) {
            StatusCodeUtils.showResponseError(productResp);
            return;
        }
        JSONObject _data = productResp.json;
        RedEnvelopesInfo2 redEnvelopesInfo = null;
        RedEnvelopesRecordInfo myRecord = null;
        ArrayList<RedEnvelopesRecordInfo> recordList = null;

        String infoStr = _data.optString("packetInfo");
        // optBoolean yields false when isOpen is missing, so myRecord stays null and is passed on
        // as null.
        boolean isOpen = _data.optBoolean("isOpen");
        if(isOpen){
            myRecord = new RedEnvelopesRecordInfo();
            myRecord.itemId = _data.optInt("itemId");
            myRecord.itemQty = _data.optInt("itemQty");
            myRecord.itemName = _data.optString("itemName");
        }
        if(!TextUtils.isEmpty(infoStr)){
            // packetInfo and openRecord arrive as JSON text and are parsed with Gson; optString
            // returns an empty string when a key is absent, and that skips the parsing.
            redEnvelopesInfo = GsonTools.gson.fromJson(infoStr, RedEnvelopesInfo2.class);
        }
        String recordStr = _data.optString("openRecord");
        if(!TextUtils.isEmpty(recordStr)){
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // RedEnvelopesRecordInfo items.
            Type type = new TypeToken<ArrayList<RedEnvelopesRecordInfo>>()
            {}.getType();
            recordList = GsonTools.gson.fromJson(recordStr, type);
        }

        // The screen opens only when the packet info was parsed, and recordList may still be null
        // at that point. It is started from whichever activity is on top, not necessarily this
        // one.
        if(redEnvelopesInfo !=null){
        BaseActivity activity = ActivityManager.getInstance().getTopActivity();
        Intent intent = new Intent(activity, RedEnvelopesGetActivity.class);
        intent.putExtra("KEY_MY_RECORD", myRecord);
        intent.putExtra("RedEnvelopesInfo", redEnvelopesInfo);
        intent.putParcelableArrayListExtra("RedEnvelopesRecordInfo", recordList);
        ActivityManager.startCurrentActivity(intent);}

    }
}
