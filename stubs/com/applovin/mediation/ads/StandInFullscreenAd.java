/*
 * Stand-in for AppLovin MAX's full-screen ads (an ad service, not rebuilt here), shared by
 * MaxInterstitialAd and MaxRewardedAd. Everything calls back on the main looper: a load calls
 * onAdLoaded (or onAdLoadFailed while failNextLoads is above 0), and the ad is ready until shown;
 * a show calls displayed, revenue paid, the reward (rewarded ads only) and hidden, or display
 * failed when nothing is loaded. A test clicks the shown ad with click(). Ads are kept by ad unit.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public abstract class StandInFullscreenAd {
    public static final Map<String, StandInFullscreenAd> BY_AD_UNIT = new HashMap<>();
    public static int failNextLoads;
    public static double revenue = 0.0125;

    public int loadCount;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private int creatives;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
        BY_AD_UNIT.put(adUnitId, this);
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        loadCount++;
        main.post(() -> {
            if (failNextLoads > 0) {
                failNextLoads--;
                listener.onAdLoadFailed(adUnitId, error(204, "No fill"));
            } else {
                loaded = new Ad(++creatives);
                listener.onAdLoaded(loaded);
            }
        });
    }

    public void showAd() {
        final MaxAd ad = loaded;
        loaded = null;
        main.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(null, error(-24, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            reward(ad);
            listener.onAdHidden(ad);
        });
    }

    /** What a person's tap on the ad on screen does. */
    public void click() {
        listener.onAdClicked(new Ad(creatives));
    }

    abstract void reward(MaxAd ad);

    MaxAdListener listener() {
        return listener;
    }

    private static MaxError error(int code, String message) {
        return new MaxError() {
            public int getCode() {
                return code;
            }

            public String getMessage() {
                return message;
            }
        };
    }

    private final class Ad implements MaxAd {
        private final int creative;
        private final double paid = revenue;

        Ad(int creative) {
            this.creative = creative;
        }

        public MaxAdFormat getFormat() {
            return format;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public String getNetworkName() {
            return "StandInNetwork";
        }

        public String getCreativeId() {
            return adUnitId + "-creative-" + creative;
        }

        public String getPlacement() {
            return null;
        }

        public String getDspId() {
            return "standin-dsp";
        }

        public double getRevenue() {
            return paid;
        }

        public String getRevenuePrecision() {
            return "exact";
        }
    }
}
