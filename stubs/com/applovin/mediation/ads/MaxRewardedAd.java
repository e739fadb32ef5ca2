/*
 * Stand-in for AppLovin MAX's rewarded ad (see StandInFullscreenAd): one per ad unit, and a shown
 * ad rewards its viewer.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends StandInFullscreenAd {
    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        StandInFullscreenAd ad = BY_AD_UNIT.get(adUnitId);
        // Activity ignored, unlike MAX.
        return ad instanceof MaxRewardedAd ? (MaxRewardedAd) ad : new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        setAdListener(listener);
    }

    void reward(MaxAd ad) {
        ((MaxRewardedAdListener) listener()).onUserRewarded(ad, new MaxReward() {
            public String getLabel() {
                return "coins";
            }

            public int getAmount() {
                return 1;
            }
        });
    }
}
