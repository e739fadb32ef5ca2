/*
 * Base class for the MAX ad wrappers: it receives MAX load, display and reward callbacks, keeps
 * each ad loaded, and forwards every event with its subclass's type tag to an optional AdListener.
 * A reload starts after a hide or a failed display. Failed loads retry after a growing delay, and
 * a successful load resets that delay.
 */
package com.zenbevio.maxsdk;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.concurrent.TimeUnit;

public abstract class MAXAd implements MaxAdListener, MaxRewardedAdListener
{
    protected String adUnitId;
    protected Activity activity;
    protected AdListener adListener;

    public MAXAd(String adUnitId, Activity activity)
    {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    protected abstract void createAd();
    protected abstract String getAdType();
    protected abstract boolean isAdReady();
    protected abstract void loadAd();
    public abstract void setRevenueListener(AdRevenueListener adRevenueListener);
    protected abstract void showAd();

    @Override
    public void onAdClicked(MaxAd ad)
    {
        if (adListener != null) adListener.onAdClicked(ad, getAdType());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error)
    {
        // Reload first, so the next ad starts loading even when no AdListener is set.
        loadAd();
        if (adListener != null) adListener.onAdDisplayFailed(ad, getAdType(), error);
    }

    @Override
    public void onAdDisplayed(MaxAd ad)
    {
        if (adListener != null) adListener.onAdDisplayed(ad, getAdType());
    }

    @Override
    public void onAdHidden(MaxAd ad)
    {
        loadAd();
        if (adListener != null) adListener.onAdHidden(ad, getAdType());
    }

    // MAX Ad Listener
    private int retryAttempt;

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        // retry with exponential backoff, capped at 64 seconds
        retryAttempt++;
        // The delay is 2 to the power of the capped attempt, in seconds: the third failure waits
        // 2^3 = 8 s (8000 ms), and from the sixth failure on it stays at 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long)Math.pow(2, Math.min(6, retryAttempt)));

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                loadAd();
            }
        }, delayMillis);

        // The listener is told at once, before the delayed retry runs.
        if (adListener != null) adListener.onAdLoadFailed(adUnitId, getAdType(), error);
    }

    @Override
    public void onAdLoaded(MaxAd ad)
    {
        retryAttempt = 0;
        if (adListener != null) adListener.onAdLoaded(ad, getAdType());
    }

    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward)
    {
        if (adListener != null) adListener.onUserRewarded(ad, getAdType(), reward);
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }
}
