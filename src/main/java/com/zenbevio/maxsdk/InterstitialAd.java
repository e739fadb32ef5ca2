/*
 * Wraps a MaxInterstitialAd behind the MAXAd contract, so MAXAd's shared listener, reload and
 * backoff logic also serve interstitials. createAd assigns the field, registers this object as its
 * listener and starts the first load, so every other method here must run after it.
 */
package com.zenbevio.maxsdk;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class InterstitialAd extends MAXAd
{
    private MaxInterstitialAd interstitialAd;

    public InterstitialAd(String adUnitId, Activity activity)
    {
        super(adUnitId, activity);
    }

    @Override
    protected void createAd()
    {
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }

    @Override
    protected String getAdType()
    {
        return "interstitial";
    }

    @Override
    protected boolean isAdReady()
    {
        return interstitialAd.isReady();
    }

    @Override
    protected void loadAd()
    {
        interstitialAd.loadAd();
    }

    @Override
    public void setRevenueListener(AdRevenueListener adRevenueListener)
    {
        // Adapts the one-argument MAX callback to AdRevenueListener and adds the interstitial type
        // tag.
        interstitialAd.setRevenueListener(new MaxAdRevenueListener()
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
        interstitialAd.showAd();
    }
}
