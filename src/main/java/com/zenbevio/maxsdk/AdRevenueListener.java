package com.zenbevio.maxsdk;

import com.applovin.mediation.MaxAd;

/**
 * A paid impression, with the ad's format label.
 */
public interface AdRevenueListener
{
    void onAdRevenuePaid(MaxAd ad, String adType);
}
