// Stand-in for Google Mobile Ads (AdMob) OnUserEarnedRewardListener: the SDK is not served at a usable version.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
