/*
 * A share sheet for a web page: it reads the url and title from its arguments, lists share and
 * page actions, and runs the one picked. Logged-in users see five share targets plus copy link and
 * refresh; everyone else sees only the last two. Action ids 8, 10 and 1001 are handled here. Any
 * other id goes to the DShare singleton as the share target, and the outcome comes back through
 * the three OnShareListener callbacks, which only log.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.alravex.share.DShare;
import app.alravex.share.OnShareListener;
import app.alravex.share.internal.WhereShare;

import com.obtalin.R;
import com.obtalin.activity.WebViewActivity;
import com.obtalin.controller.LoginController;
import com.obtalin.util.ShareUtils;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import java.util.ArrayList;

public class WebActionDialogFragment extends BaseShareActionDialogFragment implements OnShareListener {
    private static final String TAG = "WebActionDialogFragment";
    /**
     * 要分享的链接
     */
    public String url;
    /**
     * 要分享的标题
     */
    public String title;

    @Override
    public void onShareSuccess(int where, String message) {
        LogUtils.logPrint(TAG, "onShareSuccess:" + where + ",msg:" + message);
    }

    @Override
    public void onShareFailed(int where, String message) {
        LogUtils.logPrint(TAG, "onShareFailed:" + where + ",msg:" + message);
    }

    @Override
    public void onShareCanceled(int where, String message) {
        LogUtils.logPrint(TAG, "onShareCanceled:" + where + ",msg:" + message);
    }

    @Override
    public Action[] getActions() {
        ArrayList<Action> arrayList = new ArrayList<>();
        // 未登陆的话，不能分享
        if (LoginController.getInstance().hasLoggedIn()) {
            // onActionSelected passes these ids unchanged as whereShare, except 8, which opens the
            // contacts share.
            arrayList.add(new Action(R.drawable.share_line_icon, R.string.share_line, 4));
            arrayList.add(new Action(R.drawable.share_fb_icon, R.string.share_facebook, 6));
            arrayList.add(new Action(R.drawable.share_wechat_icon, R.string.share_wechat, 2));
            arrayList.add(new Action(R.drawable.share_friends_icon, R.string.share_wechat_moment, 1));
            arrayList.add(new Action(R.drawable.share_obtalin_friends, R.string.share_to_friend, 8));
        }
        arrayList.add(new Action(R.drawable.share_uri_icon, R.string.share_link, 10));
        arrayList.add(new Action(R.drawable.refresh_web, R.string.refresh, 1001));
        // The order of adding is the order returned, so copy link and refresh always come last.
        return arrayList.toArray(new Action[arrayList.size()]);
    }

    @Override
    public void onActionSelected(Action action) {
        if (action.actionId == 8) {
            // share to chat
            FragmentActivity activity = getActivity();
            // The contact share and refresh both need a WebViewActivity host; under any other host
            // they do nothing.
            if (activity != null && activity instanceof WebViewActivity) {
                ((WebViewActivity) activity).shareToContacts(title, url);
            }
        } else if (action.actionId == 10) {
            // copy link
            ShareUtils.copyToClipboard(url);
        } else if (action.actionId == 1001) {
            // refresh
            FragmentActivity activity = getActivity();
            if (activity instanceof WebViewActivity) {
                ((WebViewActivity) activity).webView.reload();
            }
        } else {
            // All share fields are set on the singleton before startShare, with shareType 2 and
            // this fragment as listener. When the target is reported unavailable, a short
            // app_not_installed toast shows instead.
            if (WhereShare.isShareTargetAvailable(action.actionId)) {
                DShare share = DShare.getInstance();
                share.whereShare = action.actionId;
                share.shareType = 2;
                share.linkToShare = url;
                share.title = title;
                share.listener = this;
                share.startShare();
            } else {
                TipHelper.showStringRes(R.string.app_not_installed, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, url and title stay null and the actions receive them as null.
        if (bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
        }
    }
}
