package com.zenbevio.maxsdk;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;

/**
 * The MAX ad callbacks as MAXAd passes them on, each with the ad's format label.
 */
public interface AdListener
{
    void onAdClicked(MaxAd ad, String adType);

    void onAdDisplayFailed(MaxAd ad, String adType, MaxError error);

    void onAdDisplayed(MaxAd ad, String adType);

    void onAdHidden(MaxAd ad, String adType);

    void onAdLoadFailed(String adUnitId, String adType, MaxError error);

    void onAdLoaded(MaxAd ad, String adType);

    void onRewardedVideoCompleted(MaxAd ad, String adType);

    void onRewardedVideoStarted(MaxAd ad, String adType);

    void onUserRewarded(MaxAd ad, String adType, MaxReward reward);
}
