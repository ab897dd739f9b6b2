/*
 * Clears a container and puts a new adaptive anchored banner in it, which starts loading at once.
 * The ad width is the container's measured width, or the screen width if the container has not
 * been measured yet, converted from pixels to dp by the display density. Load results are not
 * observed here, and the caller gets the AdView back.
 */
package app.alravex.admob;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obtalin.AppApplication;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;
import com.utils.LogUtils;

public class BannerAdManager {


    /**
     * 使用之前从父节点开始完全去除掉以前的内容
     */
    public static AdView loadBannerAd(ViewGroup parent, String unitId) {
        // An empty unit id returns null before the parent is touched, so the parent's existing
        // content stays.
        if (TextUtils.isEmpty(unitId)) {
            return null;
        }

        parent.removeAllViews();
        LogUtils.logPrint("BannerAdManager", "fillBannerAd parent getMeasuredWidth:" + parent.getMeasuredWidth() + ",getMeasuredHeight:" + parent.getMeasuredHeight());
        // getMeasuredWidth returns pixels, whatever the variable name says, and the value is
        // converted to dp further down.
        final int wDp = parent.getMeasuredWidth();
        AdView adView = new AdView(ResUtils.getNormalFontContext(parent.getContext()));
        parent.addView(adView);
        adView.setAdUnitId(unitId);

        DisplayMetrics metrics = Util.getDisplayMetrics(AppApplication.getAvalibleContext());
        float scale = metrics.density;
        int wPx = wDp;
        if (wDp <= 0) {
            wPx = metrics.widthPixels;
            LogUtils.logPrint("BannerAdManager", "fillBannerAd parent  calculate width:" + wPx);
        }
        // The cast truncates. For example, 1080 px at density 2.75 is 392.7, which gives a 392 dp
        // banner width.
        int adWidth = ((int) (wPx / scale));

        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AppApplication.getAvalibleContext(), adWidth);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

        return adView;
    }
}
