/*
 * Reports the revenue of each paid MAX ad impression to two analytics sinks. onAdRevenuePaid first
 * logs a Firebase ad_impression event, then sends an Adjust ad revenue record. Both read network,
 * ad unit and revenue from the same MaxAd, and both tag the amount as USD.
 */
package com.zenbevio.maxsdk;

import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdImpressionTracker implements MaxAdRevenueListener
{
  private FirebaseAnalytics mFirebaseAnalytics;
  private Context mContext;

  public AdImpressionTracker(Context context) {
    this.mContext=context;
    mFirebaseAnalytics=FirebaseAnalytics.getInstance(this.mContext);
  }

  /**
   * Fills the Bundle with the parameter names of the Firebase ad_impression event; value carries
   * the raw revenue double.
   */
  private void trackAdImpression(MaxAd ad)
  {
    double revenue = ad.getRevenue();
    mFirebaseAnalytics= FirebaseAnalytics.getInstance(this.mContext);
    final Bundle params = new Bundle();
    params.putString( "ad_platform", "appLovin" );
    params.putString( "ad_source", ad.getNetworkName() );
    params.putString( "ad_format", ad.getFormat().getLabel() );
    params.putString( "ad_unit_name", ad.getAdUnitId() );
    params.putDouble( "value", revenue );
    params.putString( "currency", "USD");
    mFirebaseAnalytics.logEvent("ad_impression", params);
  }
  private void trackAdjustSDKtoSDK(MaxAd ad){
    // Adjust also receives the placement, which the Firebase event leaves out.
    AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
    adRevenue.setRevenue(ad.getRevenue(), "USD");
    adRevenue.setAdRevenueNetwork(ad.getNetworkName());
    adRevenue.setAdRevenueUnit(ad.getAdUnitId());
    adRevenue.setAdRevenuePlacement(ad.getPlacement());
    Adjust.trackAdRevenue(adRevenue);
  }


    @Override
    public void onAdRevenuePaid(MaxAd ad)
    {
      this.trackAdImpression(ad);
      this.trackAdjustSDKtoSDK(ad);
    }
}
