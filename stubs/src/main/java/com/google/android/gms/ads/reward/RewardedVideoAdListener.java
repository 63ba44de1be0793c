// Stand-in for Google Play services' com.google.android.gms.ads.reward.RewardedVideoAdListener.
// Plain stand-in: the rewarded-video callbacks; RewardedVideoAd only ever calls the load failure.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
