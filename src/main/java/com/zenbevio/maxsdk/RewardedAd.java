/*
 * Wraps a MaxRewardedAd behind the MAXAd contract, so MAXAd handles reload, backoff and reward
 * callbacks. createAd obtains the MAX object for the ad unit, registers this wrapper as its
 * listener, and loads it; the other methods need that to have run.
 */
package com.zenbevio.maxsdk;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.ads.MaxRewardedAd;

public class RewardedAd extends MAXAd
{
    private MaxRewardedAd rewardedAd;

    public RewardedAd(String adUnitId, Activity activity)
    {
        super(adUnitId, activity);
    }

    @Override
    protected void createAd()
    {
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }

    @Override
    protected String getAdType()
    {
        // Rewarded events carry the tag video in both AdListener and revenue callbacks, and Unity
        // receives it as the type field.
        return "video";
    }

    @Override
    protected boolean isAdReady()
    {
        return rewardedAd.isReady();
    }

    @Override
    protected void loadAd()
    {
        rewardedAd.loadAd();
    }

    @Override
    public void setRevenueListener(AdRevenueListener adRevenueListener)
    {
        rewardedAd.setRevenueListener(new MaxAdRevenueListener()
        {
            @Override
            public void onAdRevenuePaid(MaxAd ad)
            {
                adRevenueListener.onAdRevenuePaid(ad, getAdType());
            }
        });
    }

    @Override
    protected void showAd()
    {
        rewardedAd.showAd();
    }
}
