/*
 * Builds a plain-text send intent from the shared DShare request, aims it at the target package
 * for whereShare when there is one, and starts it for a result. A missing target app is reported
 * as a failure right away. Otherwise the returned result code decides between success and cancel,
 * and the activity finishes after reporting.
 */
package app.alravex.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Hands the request in DShare to the app picked by whereShare through a send intent and reports the result.
 */
public class DShareActivity extends Activity {
    private static final int REQUEST_SHARE = 1;

    /**
     * Maps whereShare to the package that should receive the send. Values 1, 2 and 3 share one
     * package, and any unlisted value gives null, which leaves the intent open to every app that
     * handles it.
     */
    public static String packageFor(int where) {
        switch (where) {
            case 1:
            case 2:
            case 3:
                return "com.tencent.mm";
            case 4:
                return "jp.naver.line.android";
            case 5:
                return "com.instagram.android";
            case 6:
                return "com.facebook.katana";
            case 7:
                return "com.twitter.android";
            default:
                return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity already sent the intent before it was destroyed, so sending it
        // again would open a second share; the result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        DShare share = DShare.getInstance();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        StringBuilder text = new StringBuilder();
        // Joins the non-empty parts with newlines; for example, title A, an empty description and
        // link B give A, a newline, then B.
        for (String part : new String[]{share.title, share.description, share.linkToShare}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        send.putExtra(Intent.EXTRA_SUBJECT, share.title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        String pkg = packageFor(share.whereShare);
        if (pkg != null) {
            send.setPackage(pkg);
        }
        try {
            startActivityForResult(send, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            if (share.listener != null) {
                share.listener.onShareFailed(share.whereShare, e.getMessage());
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DShare share = DShare.getInstance();
        OnShareListener listener = share.listener;
        // The listener is removed before the callback, so one share reports at most once and the
        // next request starts without it.
        share.listener = null;
        if (listener != null) {
            // Any result other than RESULT_OK, including no result at all, counts as canceled.
            if (resultCode == RESULT_OK) {
                listener.onShareSuccess(share.whereShare, null);
            } else {
                listener.onShareCanceled(share.whereShare, null);
            }
        }
        finish();
    }
}
