/*
 * Decides whether a share target type can be used. It maps the type code to an app package name
 * and checks that the package is installed.
 */
package app.alravex.share.internal;

import android.text.TextUtils;

import com.obtalin.AppApplication;
import com.obtalin.util.AppUtils;

public class WhereShare {

    public static boolean isShareTargetAvailable(int type) {
        String packagename;
        switch (type) {
            // Types 1, 2 and 3 share one package, so all three are available or unavailable
            // together.
            case 1:
            case 2:
            case 3:
                packagename = "com.tencent.mm";
                break;
            case 4:
                packagename = "jp.naver.line.android";
                break;
            case 5:
                packagename = "com.instagram.android";
                break;
            case 7:
                packagename = "com.twitter.android";
                break;
            // Unmapped types get an empty name, and the return treats that as available without
            // any install check; for example, type 6 returns true.
            default:
                packagename = "";
                break;
        }
        return TextUtils.isEmpty(packagename) || AppUtils.isPackageInstalled(AppApplication.getAvalibleContext(), packagename);
    }
}
