/*
 * Keeps a rotating list of rewarded ad unit ids, loads at most one rewarded ad at a time, and
 * caches each loaded ad by unit id. addRewardAd registers an id and calls loadNextAd, which picks
 * the next id after the last one tried that is neither loaded nor loading. RewardVideoLoadCallback
 * clears the loading mark, and after a success it stores the ad and calls loadNextAd again, so
 * successful loads keep starting the next load.
 */
package app.alravex.admob;

import android.text.TextUtils;

import app.alravex.admob.executors.RewardVideoActionExecutor;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.obtalin.AppApplication;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class RewardVideoAdManager {
    public final ArrayList<String> unitIds = new ArrayList<>();
    public final HashSet<String> loadingUnitIds = new HashSet<>();
    public final HashMap<String, RewardedAd> loadedAds = new HashMap<>();
    /**
     * Index of the last unit tried. Starting at -1 makes the first search begin at index 0.
     */
    public int rotationIndex = -1; // start from -1, means the start position
    public static RewardVideoAdManager instance;

    public RewardVideoActionExecutor actionExecutor;

    public static synchronized RewardVideoAdManager getInstance() {
        if (instance == null) instance = new RewardVideoAdManager();
        return instance;
    }

    public void setActionExecutor(RewardVideoActionExecutor executor) {
        actionExecutor = executor;
    }

    public boolean containsAd(String unitId) {
        return loadedAds.containsKey(unitId);
    }

    public ArrayList<String> getUnitIds() {
        return unitIds;
    }

    public void addRewardAd(String unitId) {
        // A duplicate id is not added again, but it still triggers a load attempt.
        if (!unitIds.contains(unitId)) unitIds.add(unitId);
        loadNextAd();
    }

    public final void loadNextAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        int unitCount = unitIds.size();
        int loadingCount = loadingUnitIds.size();
        // Nothing loads unless the app is ready, no load is in flight and fewer ads are loaded
        // than units are registered. Because loadingCount is 0 inside this branch, the sum equals
        // loadedAds.size().
        if (AppApplication.ready && loadingCount == 0 && unitCount > 0 && loadedAds.size() + loadingCount < unitCount) {
            String unitId = null;
            for (int i = 0; i < unitIds.size(); ++i) {
                // Example: with three units and rotationIndex 1, the loop tries 2, then 0, then 1,
                // and stops at the first free one. If none is free, the index goes through every
                // unit and ends back where it started.
                rotationIndex = (rotationIndex + 1) % unitIds.size();
                String next = unitIds.get(rotationIndex);
                if (!loadedAds.containsKey(next) && !loadingUnitIds.contains(next)) {
                    unitId = next;
                    break;
                }
            }

            if (!TextUtils.isEmpty(unitId)) {

                LogUtils.logDebug("RewardVideoAdManager", "loadAd: " + unitId);
                // The id is marked as loading before the request starts, so the next call sees
                // loadingCount 1 and does nothing until the callback clears the mark.
                loadingUnitIds.add(unitId);
                RewardedAd.load(AppApplication.getAvalibleContext(), unitId, adRequest, new RewardVideoLoadCallback(this, unitId));
            } else {
                LogUtils.logPrint("RewardVideoAdManager", "no more reward ad to load");
            }
        }

        if (AppApplication.ready) {
            adRequest.isTestDevice(AppApplication.getAvalibleContext());
        }
    }

    public interface Listener {
    }
}
