/*
 * Static bridge between a Unity game and the AppLovin MAX SDK. Initialize must run first: it
 * stores the activity, builds the interstitial and rewarded wrappers with one shared AdListener,
 * sets consent and the terms and privacy flow, and starts SDK initialization. The ads are created,
 * revenue listeners attached and isInitialized set only when the SDK's callback fires, so the
 * readiness checks and show calls do nothing until then. Ad events and revenue return to the Unity
 * object AdSdkListener as JSON strings, each tagged with a numeric eventType.
 */
package com.zenbevio.maxsdk;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.zenbevio.adjust.AdjustAgent;
import com.zenbevio.utils.CountryCodeHelper;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MAXSdkAgent
{
    private static Activity _activity;
    private static RewardedAd rewardedAd;
    private static InterstitialAd interstitialAd;
    
    /**
     * One listener instance serves both ad wrappers, and adType tells them apart. Callbacks map to
     * eventType codes: loaded 1, display failed 3, clicked 4, rewarded 5, hidden 6, displayed 7.
     * Load failures and the two rewarded video callbacks send nothing.
     */
    private static AdListener CreateAdListener()
    {
        return new AdListener()
        {
            @Override
            public void onAdClicked(MaxAd ad, String adType)
            {
                MAXSdkAgent.UnitySendMessage(ad, adType, 4);
                //track clicks with Adjust
                AdjustEvent adClickEvent = new AdjustEvent(ADLTVEventToken);
                adClickEvent.addCallbackParameter("ad_pid", ad.getDspId());
                adClickEvent.addCallbackParameter("ad_adtype", adType);
                Adjust.trackEvent(adClickEvent);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, String adType, MaxError error)
            {
                MAXSdkAgent.UnitySendMessage(ad, adType, 3);
            }

            @Override
            public void onAdDisplayed(MaxAd ad, String adType)
            {
                MAXSdkAgent.UnitySendMessage(ad, adType, 7);
            }

            @Override
            public void onAdHidden(MaxAd ad, String adType)
            {
                MAXSdkAgent.UnitySendMessage(ad, adType, 6);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, String adType, MaxError error) { }

            @Override
            public void onAdLoaded(MaxAd ad, String adType)
            {
                MAXSdkAgent.UnitySendMessage(ad, adType, 1);
            }


            @Override
            public void onRewardedVideoCompleted(MaxAd ad, String adType) { }

            @Override
            public void onRewardedVideoStarted(MaxAd ad, String adType){ }

            @Override
            public void onUserRewarded(MaxAd ad, String adType, MaxReward reward)
            {
                MAXSdkAgent.UnitySendMessage(ad, adType, 5);
            }
        };
    }

    public static void Initialize(Activity activity)
    {
        // keep reference of activity
        _activity = activity;

        AdListener adListener = CreateAdListener();
        // The locale's country is only logged; the consent checks use CountryCodeHelper instead.
        String country=activity.getResources().getConfiguration().locale.getCountry();
        Log.i("MaxSdkAgent", "国家代码："+country);
        String interstitialAdUnitId = activity.getString(R.string.max_interstitial_ad_unit_id);
        String videoAdUnitId = activity.getString(R.string.max_video_ad_unit_id);
        ADLTVEventToken = activity.getString(R.string.adjust_adltv_event_token);

        // At this point both wrappers only hold the unit id and activity; their MAX ad objects are
        // not built until the SDK finishes initializing.
        interstitialAd = new InterstitialAd(interstitialAdUnitId, activity);
        interstitialAd.setAdListener(adListener);

        rewardedAd = new RewardedAd(videoAdUnitId, activity);
        rewardedAd.setAdListener(adListener);

        //设置Max Revenue
        Log.i("MaxSdkAgent", "MaxSdk准备初始化……");
        final AdImpressionTracker adImpressionTracker = new AdImpressionTracker(_activity);
        // Revenue goes to AdImpressionTracker (Firebase and Adjust) and then to Unity as eventType
        // 8. This listener is attached to both ads inside the init callback.
        final AdRevenueListener adRevenueListener=new AdRevenueListener(){

            public void onAdRevenuePaid(MaxAd ad, String adType) {
                //将收益上报给统计
                adImpressionTracker.onAdRevenuePaid(ad);

                MAXSdkAgent.UnitySendMessage(ad, adType, 8);
            }
        };

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(activity.getString(R.string.applovin_sdk_key), _activity).setMediationProvider("max").build();
        final AppLovinSdk appLovinSdk= AppLovinSdk.getInstance(_activity);
        // Consent and the terms and privacy flow are set before initialize, which reads them.
        //设置隐私
        if (noPrivacyCountrySet.contains(CountryCodeHelper.getCountryCode(_activity))) {
            AppLovinPrivacySettings.setHasUserConsent(true, _activity);
        }
        final AppLovinSdkSettings settings = appLovinSdk.getSettings();
        // Enables the terms and privacy flow and points it at the two URLs held in string
        // resources.
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled( true );
        String privacy = activity.getString(R.string.PRIVACY_POLICY_URL);
        String terms =  activity.getString(R.string.TERMS_OF_SERVICES);
        settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri( Uri.parse( privacy ) );
        settings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri( Uri.parse( terms) );
        appLovinSdk.initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration sdkConfiguration) {
                // createAd assigns each wrapper's MAX ad object, so it must come before
                // setRevenueListener, which calls into that object.
                interstitialAd.createAd();
                rewardedAd.createAd();
                rewardedAd.setRevenueListener(adRevenueListener);
                interstitialAd.setRevenueListener(adRevenueListener);
                String sdkCountryCode=AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
                Log.i("MaxSdkAgent", "国家代码："+sdkCountryCode);
                // From here on the readiness checks and show calls stop returning early.
                isInitialized = true;
                Log.i("MaxSdkAgent", "MaxSdk完成！");
                final String countryCode = CountryCodeHelper.getCountryCode(_activity);

              Log.i("-Country-",countryCode);
              // After initialization, consent is set again for the same country set, this time
              // without a context.
              if (noPrivacyCountrySet.contains(countryCode)) {
                    Log.i("-Country-","setHasUserConsent = true, " + countryCode);
                    AppLovinPrivacySettings.setHasUserConsent(true);
                }

                // The first argument is 1 only when the SDK places the user in the GDPR geography
                // and 0 otherwise; the other two arguments are always 1.
                AdjustAgent.trackThirdPartySharing(sdkConfiguration.getConsentFlowUserGeography() == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR ? "1" : "0", "1", "1");

                // Unity receives the CountryCodeHelper code, not the SDK's, as the success
                // payload.
                UnityPlayer.UnitySendMessage("AdSdkListener", "OnSdkInitSuccess", countryCode);
            }
        });

        Log.i("MaxSdkAgent", "!!!!!~~~~~~~");
    }

    public static boolean IsInterstitialAdReady()
    {
        Log.i("MaxSdkAgent", "IsInterstitialAdReady");
        // Returns false before the init callback, when interstitialAd has no MAX object to query.
        if (!isInitialized)
        {
            Log.i("MaxSdkAgent", "IsInterstitialAdReady->沒初始化");
            return false;
        }

        boolean ready = interstitialAd.isAdReady();
        Log.i("MaxSdkAgent", "IsInterstitialAdReady->" + ready);
        return ready;
    }

    public static boolean IsRewardedAdReady()
    {
        Log.i("MaxSdkAgent", "IsRewardedAdReady");
        if (!isInitialized)
        {
            Log.i("MaxSdkAgent", "IsRewardedAdReady->沒初始化");
            return false;
        }

        boolean ready = rewardedAd.isAdReady();
        Log.i("MaxSdkAgent", "IsRewardedAdReady->" + ready);
        return ready;
    }

    public static void showMediationDebugger()
    {
        Log.i("MaxSdkAgent", "showMediationDebugger");
        AppLovinSdk.getInstance(_activity).showMediationDebugger();
    }

    public static void SetUserID(final String userID){

        AppLovinSdk.getInstance(_activity).getSettings().setUserIdentifier(userID);
    }

    public static void ShowInterstitialAd()
    {
        Log.i("MaxSdkAgent", "ShowInterstitialAd");
        // Calls made before initialization are dropped without notice, and the caller gets no
        // event back.
        if (!isInitialized) return;

        interstitialAd.showAd();
    }

    public static void ShowRewardedAd()
    {
        Log.i("MaxSdkAgent", "ShowRewardedAd");
        if (!isInitialized) return;

        rewardedAd.showAd();
    }

    /**
     * Runs on the UI thread and builds one JSON object per event from the MaxAd. For example, a
     * rewarded completion sends type video and eventType 5, along with network, creative id,
     * revenue and precision.
     */
    private static void UnitySendMessage(final MaxAd maxAd, final String adType, final int eventType)
    {
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject result = new JSONObject();
                try
                {
                    result.put("name", maxAd.getNetworkName());
                    result.put("adId", maxAd.getCreativeId());
                    result.put("type", adType);
                    // Unity always receives an empty page field.
                    result.put("page", "");
                    result.put("score", maxAd.getRevenue());
                    result.put("revenuePrecision", maxAd.getRevenuePrecision());
                    result.put("eventType", eventType);

                    String message = result.toString();
                    Log.i("MaxSdkAgent", message);
                    UnityPlayer.UnitySendMessage("AdSdkListener", "OnAdEvent", message);
                }
                catch (JSONException e)
                {
                    Log.e("MaxSdkAgent", "UnitySendMessageToExampleSdk转换数据异常");
                    e.printStackTrace();
                }
            }
        });
    }

    // countries where user consent is set without asking
    private static HashSet<String> noPrivacyCountrySet=new HashSet<String>(){{
        // Checked both before and after SDK initialization to decide whether consent is set to
        // true.
        add("BR");
    }};
    /**
     * Written only in the SDK init callback; read by the readiness and show methods.
     */
    private static boolean isInitialized = false;
    /**
     * Adjust event token for click events; null until Initialize reads it.
     */
    private static String ADLTVEventToken;

}
