/*
 * Caches one native ad per ad unit key and hands it to listeners registered on that key, loading
 * through AdLoader whenever no fresh ad is cached. requestAd adds the listener to the key's cache
 * entry, refreshes the entry's retry settings, and then either answers at once from the cache or
 * calls loadAdInternal. loadAdInternal uses loadingKeys to allow only one load per key at a time.
 * After a failure it schedules itself again on the main handler while the retry window is open.
 * After a success it replaces the cached ad and calls every listener on the entry.
 * bindNativeAdView is separate and fills a NativeAdView's child views from a loaded ad.
 */
package app.alravex.admob;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.alravex.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.obtalin.AppApplication;
import com.utils.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeAdManager {

    public interface Listener {
        public void onAdLoaded(String key, NativeAd ad);
    }

    /**
     * Per-key state shared by requestAd and the loader callbacks. No code in this class removes a
     * listener, so each listener that ever asked for this key is called again for every new ad.
     */
    public final static class AdCacheEntry {
        public NativeAd nativeAd;
        public CopyOnWriteArrayList<Listener> listeners;
        /**
         * A value of 0 means the current ad has not been handed out yet. The first serve sets it,
         * and the ad then counts as fresh for maxAgeMillis.
         */
        public long lastServedTime = 0;
        public String key;
        /**
         * requestAd sets this to 15000 ms when it creates the entry.
         */
        public long maxAgeMillis = 0;
        public long lastRequestTime = 0;

        /**
         * if fail when loading an ad, we should retry for a period before
         * views bind to it
         */
        public long retryWindowSeconds = 1000 * 60;
        /**
         * Both retry fields are multiplied by 1000 where they are used, so they are read as
         * seconds. requestAd overwrites these defaults on every call.
         */
        public long retryDelaySeconds = 1000 * 10;

        /**
         * A value of 0 keeps the loader's default. Any other value is passed to
         * NativeAdOptions.setMediaAspectRatio.
         */
        public int mediaAspectRatio;
    }

    public static class Options {
        /**
         * When true, bindNativeAdView puts the icon image in media_icon before it considers media
         * content.
         */
        public boolean preferIcon;
    }

    /**
     * Keyed by the ad unit id that loadAdInternal passes to AdLoader. Only requestAd adds entries,
     * and no code in this class removes them.
     */
    public final HashMap<String, AdCacheEntry> cache = new HashMap<>();
    /**
     * Holds keys that have a load in flight. A key is added before loadAd and removed in both
     * callbacks.
     */
    public final HashSet<String> loadingKeys = new HashSet<>();
    public static NativeAdManager instance;

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * Adds the listener to the key's entry once (contains uses equals). It then serves the cached
     * ad if it is fresh, and otherwise starts a load. An ad that was never served counts as fresh
     * and starts its age now; a served ad stays fresh for maxAgeMillis. Example: an ad first
     * served at t=0 is returned to a request at t=10000. A request at t=15000 starts a reload
     * instead, and the listener is called when that load arrives.
     */
    public final void requestAd(String key, int mediaAspectRatio, long retryWindowSeconds, long retryDelaySeconds, final Listener listener) {
        AdCacheEntry entry = cache.get(key);
        if (entry == null) {
            entry = new AdCacheEntry();
            entry.key = key;
            entry.maxAgeMillis = 15 * 1000;
            entry.lastServedTime = 0;
            entry.lastRequestTime = 0;
            entry.listeners = new CopyOnWriteArrayList<>();
            entry.listeners.add(listener);
            cache.put(key, entry);
        } else {
            if (!entry.listeners.contains(listener)) {
                entry.listeners.add(listener);
            }
        }

        long curTime = System.currentTimeMillis();
        // Each request moves the start of the retry window to now and replaces the retry settings
        // and aspect ratio that the next load will use.
        entry.lastRequestTime = curTime;
        entry.retryWindowSeconds = retryWindowSeconds;
        entry.retryDelaySeconds = retryDelaySeconds;
        entry.mediaAspectRatio = mediaAspectRatio;

        if (entry.nativeAd != null && (entry.lastServedTime <= 0 || curTime - entry.lastServedTime < entry.maxAgeMillis)) {
            if (entry.lastServedTime <= 0) {
                entry.lastServedTime = curTime;
            }
            // Only the requesting listener is called here. The other listeners on the entry are
            // not called again.
            listener.onAdLoaded(key, entry.nativeAd);
            return;
        }

        loadAdInternal(entry);
    }

    public final void loadAdInternal(final AdCacheEntry entry) {
        if (TextUtils.isEmpty(entry.key)) {
            return;
        }
        // onAdFailedToLoad removes the key before it schedules a retry. A request that arrives
        // during the retry delay can therefore start its own load, and if that load is still
        // running when the delayed retry fires, the retry returns here.
        if (loadingKeys.contains(entry.key)) {
            return;
        }
        loadingKeys.add(entry.key);
        LogUtils.logPrint("NativeAdManager", "loadAdInternal:" + entry.key);

        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(AppApplication.getAvalibleContext(), entry.key);

        // Only a nonzero ratio adds NativeAdOptions.
        if (entry.mediaAspectRatio != 0) {
            NativeAdOptions options = new NativeAdOptions.Builder().setMediaAspectRatio(entry.mediaAspectRatio).build();
            adLoaderBuilder.withNativeAdOptions(options);
        }

        AdLoader adLoader = adLoaderBuilder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        loadingKeys.remove(entry.key);

                        LogUtils.logPrint("NativeAdManager", "onAdFailedToLoad:" + entry.key + ",error:" + adError.getMessage());
                        long curTime = System.currentTimeMillis();
                        // Retries only while lastRequestTime plus the window in milliseconds is
                        // still ahead. For example, with a 60 s window and a request at t=0,
                        // failures before t=60000 are retried and later ones are not.
                        if (entry.lastRequestTime + entry.retryWindowSeconds * 1000 > curTime) {
                            // retries the load on the main thread
                            Runnable run = () -> loadAdInternal(entry);
                            // A delay of zero or less posts the retry at once instead of delaying
                            // it.
                            if (entry.retryDelaySeconds * 1000 > 0)
                                AppApplication.getMainHandler().postDelayed(run, entry.retryDelaySeconds * 1000);
                            else
                                AppApplication.getMainHandler().post(run);
                        }
                    }
                })
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        LogUtils.logPrint("NativeAdManager", "onNativeAdLoaded:" + entry.key);

                        loadingKeys.remove(entry.key);

                        final String key = entry.key;
                        // Looks the entry up again by key, and this local shadows the captured
                        // entry. If the cache holds no entry for the key, the new ad is neither
                        // stored nor delivered.
                        AdCacheEntry entry = cache.get(key);

                        if (entry != null) {
                            if (entry.nativeAd != null) {
                                // The previous ad is destroyed before the new one is stored and
                                // handed to listeners.
                                entry.nativeAd.destroy();
                            }
                            entry.nativeAd = nativeAd;
                            entry.lastServedTime = 0;
                            // Setting this to zero closes any retry window until requestAd sets it
                            // again.
                            entry.lastRequestTime = 0;
                            if (entry.listeners != null && !entry.listeners.isEmpty()) {
                                // If the entry has no listeners, lastServedTime stays 0, so the
                                // next requestAd is served this ad with a full maxAgeMillis
                                // window. If it has listeners, the ad's age starts now.
                                entry.lastServedTime = System.currentTimeMillis();
                                for (Listener listener : entry.listeners) {
                                    listener.onAdLoaded(key, entry.nativeAd);
                                }
                            }
                        }
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Finds child views by resource id. media_view, media_icon, icon, advertiser and rating_bar
     * may be missing from the layout, but headline, body and cta are used without null checks, so
     * the layout must contain them. Most assets the ad lacks hide their view, so text or images
     * from an ad bound earlier do not stay visible.
     */
    public static void bindNativeAdView(NativeAdView adView, NativeAd nativeAd, Options options) {
        MediaContent mediaContent = nativeAd.getMediaContent();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String callToAction = nativeAd.getCallToAction();
        NativeAd.Image icon = nativeAd.getIcon();
        String body = nativeAd.getBody();
        Double starRating = nativeAd.getStarRating();

        MediaView mediaView = adView.findViewById(R.id.media_view);
        ImageView mediaIcon = adView.findViewById(R.id.media_icon);
        TextView headlineView = adView.findViewById(R.id.headline);
        TextView bodyView = adView.findViewById(R.id.body);
        ImageView iconView = adView.findViewById(R.id.icon);
        TextView advertiserView = adView.findViewById(R.id.advertiser);
        TextView ctaView = adView.findViewById(R.id.cta);
        RatingBar ratingBar = adView.findViewById(R.id.rating_bar);

        // Set the media view.
        if (options.preferIcon) {
            if (mediaIcon == null || icon == null || icon.getDrawable() == null) {
                if (mediaIcon != null) {
                    mediaIcon.setVisibility(View.GONE);
                }
                if (mediaView != null) {
                    if (mediaContent != null) {
                        mediaView.setMediaContent(mediaContent);
                        mediaView.setVisibility(View.VISIBLE);
                        adView.setMediaView(mediaView);
                    } else {
                        mediaView.setVisibility(View.GONE);
                    }
                }
            } else {
                mediaIcon.setImageDrawable(icon.getDrawable());
                mediaIcon.setVisibility(View.VISIBLE);
                adView.setIconView(mediaIcon);
                if (mediaView != null) {
                    mediaView.setVisibility(View.GONE);
                }
            }
        } else {
            if (mediaContent != null && mediaView != null) {
                mediaView.setMediaContent(mediaContent);
                mediaView.setVisibility(View.VISIBLE);
                adView.setMediaView(mediaView);
                if (mediaIcon != null) {
                    mediaIcon.setVisibility(View.GONE);
                }
            } else {
                if (mediaView != null) {
                    mediaView.setVisibility(View.GONE);
                }
                if (mediaIcon != null) {
                    if (icon != null && icon.getDrawable() != null) {
                        mediaIcon.setImageDrawable(icon.getDrawable());
                        mediaIcon.setVisibility(View.VISIBLE);
                        adView.setIconView(mediaIcon);
                    } else {
                        mediaIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Set other ad assets.
        if (headline != null) {
            headlineView.setText(headline);
            headlineView.setVisibility(View.VISIBLE);
            adView.setHeadlineView(headlineView);
        } else {
            headlineView.setVisibility(View.GONE);
        }

        if (body != null) {
            bodyView.setText(body);
            bodyView.setVisibility(View.VISIBLE);
            adView.setBodyView(bodyView);
        } else {
            bodyView.setVisibility(View.GONE);
        }

        // iconView is filled only when media_icon has not already become the registered, visible
        // icon view, so the icon is not set up in two places.
        if (!(mediaIcon != null && adView.getIconView() == mediaIcon && mediaIcon.getVisibility() == View.VISIBLE) && iconView != null) {
            // Without an icon asset the view is hidden, so no data from a previous ad remains in it.
            if (icon != null && icon.getDrawable() != null) {
                iconView.setImageDrawable(icon.getDrawable());
                iconView.setVisibility(View.VISIBLE);
                adView.setIconView(iconView);
            } else {
                iconView.setVisibility(View.GONE);
            }

        }


        if (advertiserView != null) {
            if (advertiser != null) {
                advertiserView.setText(advertiser);
                advertiserView.setVisibility(View.VISIBLE);
                adView.setAdvertiserView(advertiserView);
            } else {
                advertiserView.setVisibility(View.GONE);
            }
        }

        // The check uses the advertiser view registered on adView, not the local advertiser
        // string. The rating also needs a value above zero.
        if (adView.getAdvertiserView() == null && ratingBar != null) {
            // The rating is only shown when no advertiser is shown.
            if (starRating != null && starRating > 0) {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(starRating.floatValue());
                adView.setStarRatingView(ratingBar);
            }
        }

        if (callToAction != null) {
            ctaView.setText(callToAction);
            ctaView.setVisibility(View.VISIBLE);
            adView.setCallToActionView(ctaView);
        } else {
            ctaView.setVisibility(View.GONE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }
}
