/*
 * Checks MAXSdkAgent's startup, consent, ad events, revenue reporting, click tracking and load
 * retries. AppLovinSdk, StandInFullscreenAd, Adjust, FirebaseAnalytics and CountryCodeHelper keep
 * static state across tests. setUp therefore resets all of them and clears the log. Unity messages
 * are read from the log with the AdSdkListener prefix, and events reduces each OnAdEvent to
 * eventType:type so sequences compare as lists.
 */
package com.zenbevio.maxsdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.ads.StandInFullscreenAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration.ConsentFlowUserGeography;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.utils.CountryCodeHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MAXSdkAgentTest {
    private Activity a;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
        // Defaults are country US, geography OTHER, the terms flow disabled and consent false;
        // each test changes only what it needs.
        AppLovinSdk.standInCountryCode = "US";
        AppLovinSdk.standInGeography = ConsentFlowUserGeography.OTHER;
        AppLovinSdk.standInDebuggerShows = 0;
        AppLovinSdk.getInstance(a).getSettings().getTermsAndPrivacyPolicyFlowSettings().setEnabled(false);
        AppLovinPrivacySettings.setHasUserConsent(false);
        StandInFullscreenAd.BY_AD_UNIT.clear();
        StandInFullscreenAd.failNextLoads = 0;
        // revenue is what each impression pays, and the revenue assertions read it back.
        StandInFullscreenAd.revenue = 0.0125;
        Adjust.TRACKED_EVENTS.clear();
        Adjust.TRACKED_AD_REVENUES.clear();
        Adjust.TRACKED_SHARINGS.clear();
        FirebaseAnalytics.LOGGED.clear();
        // Clearing the helper's cache stops a country chosen in one test from carrying into the
        // next.
        CountryCodeHelper.clearCache(a);
        ShadowLog.clear();
    }

    private List<String> unity(String method) {
        List<String> out = new ArrayList<>();
        String p = "AdSdkListener." + method + ": ";
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG))
            if (i.msg.startsWith(p)) out.add(i.msg.substring(p.length()));
        return out;
    }

    private List<String> events() throws Exception {
        List<String> out = new ArrayList<>();
        for (String m : unity("OnAdEvent")) {
            JSONObject j = new JSONObject(m);
            out.add(j.getInt("eventType") + ":" + j.getString("type"));
        }
        return out;
    }

    private void start() {
        MAXSdkAgent.Initialize(a);
        ShadowLooper.idleMainLooper();
    }

    private StandInFullscreenAd ad(int id) {
        return StandInFullscreenAd.BY_AD_UNIT.get(a.getString(id));
    }

    @Test
    public void startupSendsHelperCountryAndLoadsBothAds() throws Exception {
        // The helper's JP wins over the SDK's DE in OnSdkInitSuccess.
        CountryCodeHelper.setUserSelectedCountryCode(a, "JP");
        AppLovinSdk.standInCountryCode = "DE";
        start();
        assertEquals(List.of("JP"), unity("OnSdkInitSuccess"));
        // Startup loads both ads, each reported as event 1.
        assertEquals(List.of("1:interstitial", "1:video"), events());
        assertTrue(MAXSdkAgent.IsInterstitialAdReady());
        assertTrue(MAXSdkAgent.IsRewardedAdReady());
        // At init the flow holds the privacy policy and terms URLs from resources, joined by a
        // comma.
        assertEquals(a.getString(R.string.PRIVACY_POLICY_URL) + ", " + a.getString(R.string.TERMS_OF_SERVICES),
                AppLovinSdk.standInFlowAtInit);
    }

    /**
     * Runs one Initialize with the given country and geography and returns the google_dma options
     * of the latest sharing sent to Adjust. Consent is reset to false first so each run starts
     * alike.
     */
    private Map<String, String> consentRun(String country, ConsentFlowUserGeography geo) {
        CountryCodeHelper.setUserSelectedCountryCode(a, country);
        AppLovinSdk.standInGeography = geo;
        AppLovinPrivacySettings.setHasUserConsent(false);
        MAXSdkAgent.Initialize(a);
        ShadowLooper.idleMainLooper();
        return Adjust.TRACKED_SHARINGS.get(Adjust.TRACKED_SHARINGS.size() - 1).getGranularOptions().get("google_dma");
    }

    @Test
    public void consentOnlyForBrazilAndEeaFromGeography() {
        // GDPR geography gives eea 1 with both grants and sets user consent. OTHER gives eea 0 and
        // clears consent, and UNKNOWN gives eea 0 even for BR, so the country alone does not
        // decide. Each run adds one sharing, three in all.
        assertEquals(Map.of("eea", "1", "ad_personalization", "1", "ad_user_data", "1"),
                consentRun("BR", ConsentFlowUserGeography.GDPR));
        assertTrue(AppLovinPrivacySettings.hasUserConsent(a));
        assertEquals("0", consentRun("US", ConsentFlowUserGeography.OTHER).get("eea"));
        assertFalse(AppLovinPrivacySettings.hasUserConsent(a));
        assertEquals("0", consentRun("BR", ConsentFlowUserGeography.UNKNOWN).get("eea"));
        assertEquals(3, Adjust.TRACKED_SHARINGS.size());
    }

    @Test
    public void showingAdsReportsEventsAndRevenue() throws Exception {
        StandInFullscreenAd.revenue = 0.5;
        start();
        ShadowLog.clear();
        MAXSdkAgent.ShowInterstitialAd();
        ShadowLooper.idleMainLooper();
        // Showing an interstitial sends 7, 8 and 6, then the same 1 as the startup load.
        assertEquals(List.of("7:interstitial", "8:interstitial", "6:interstitial", "1:interstitial"), events());
        JSONObject shown = new JSONObject(unity("OnAdEvent").get(0));
        // The 0.5 revenue reaches Unity as score, Firebase as an ad_impression value in USD, and
        // Adjust with the interstitial unit id.
        assertEquals(0.5, shown.getDouble("score"), 0);
        Pair<String, Bundle> fb = FirebaseAnalytics.LOGGED.get(0);
        assertEquals("ad_impression", fb.first);
        assertEquals(0.5, fb.second.getDouble("value"), 0);
        assertEquals("USD", fb.second.getString("currency"));
        AdjustAdRevenue rev = Adjust.TRACKED_AD_REVENUES.get(0);
        assertEquals(0.5, rev.getRevenue(), 0);
        assertEquals("USD", rev.getCurrency());
        assertEquals(a.getString(R.string.max_interstitial_ad_unit_id), rev.getAdRevenueUnit());

        ShadowLog.clear();
        MAXSdkAgent.ShowRewardedAd();
        ShadowLooper.idleMainLooper();
        // The rewarded ad adds event 5 between 8 and 6.
        assertEquals(List.of("7:video", "8:video", "5:video", "6:video", "1:video"), events());
        // Each show logs one Firebase record and one Adjust revenue, so there are two of each
        // after both shows.
        assertEquals(2, FirebaseAnalytics.LOGGED.size());
        assertEquals(2, Adjust.TRACKED_AD_REVENUES.size());
    }

    @Test
    @Config(instrumentedPackages = "com.zenbevio.maxsdk")
    public void beforeStartupNothingIsReadyOrShown() {
        // Initialize is not followed by idling the looper, so no ad is ready yet and showing sends
        // no event.
        assertFalse(MAXSdkAgent.IsInterstitialAdReady());
        MAXSdkAgent.Initialize(a);
        assertFalse(MAXSdkAgent.IsInterstitialAdReady());
        MAXSdkAgent.ShowInterstitialAd();
        assertTrue(unity("OnAdEvent").isEmpty());
    }

    @Test
    public void clickReportsEventAndAdjust() throws Exception {
        start();
        ShadowLog.clear();
        // A click sends event 4 and an Adjust event with the adltv token, carrying the network's
        // standin-dsp and the ad type.
        ad(R.string.max_interstitial_ad_unit_id).click();
        assertEquals(List.of("4:interstitial"), events());
        AdjustEvent e = Adjust.TRACKED_EVENTS.get(0);
        assertEquals(a.getString(R.string.adjust_adltv_event_token), e.getEventToken());
        assertEquals(Map.of("ad_pid", "standin-dsp", "ad_adtype", "interstitial"), e.getCallbackParameters());
    }

    private void idle(int s) {
        ShadowLooper.idleMainLooper(s, TimeUnit.SECONDS);
    }

    @Test
    public void loadFailureRetriesWithBackoffAndResetsAfterLoad() {
        // The wait between load attempts grows. The second load comes between 1 and 2 s, and the
        // third comes only after 5 s, between 5 and 6 s.
        StandInFullscreenAd.failNextLoads = 3;
        start();
        StandInFullscreenAd i = ad(R.string.max_interstitial_ad_unit_id);
        assertEquals(1, i.loadCount);
        idle(1);
        assertEquals(1, i.loadCount);
        idle(1);
        assertEquals(2, i.loadCount);
        idle(3);
        assertEquals(2, i.loadCount);
        idle(1);
        assertEquals(3, i.loadCount);
        assertTrue(MAXSdkAgent.IsInterstitialAdReady());
        // After a successful load the wait starts short again: the reload that fails after showing
        // is retried within 2 s, at the same pace as the first retry.
        StandInFullscreenAd.failNextLoads = 1;
        MAXSdkAgent.ShowInterstitialAd();
        ShadowLooper.idleMainLooper();
        assertEquals(4, i.loadCount);
        idle(1);
        assertEquals(4, i.loadCount);
        idle(1);
        assertEquals(5, i.loadCount);
    }

    @Test
    public void userIdAndDebuggerReachSdk() {
        start();
        MAXSdkAgent.SetUserID("player-42");
        MAXSdkAgent.showMediationDebugger();
        // SetUserID reaches the SDK settings, and the debugger is opened exactly once.
        assertEquals("player-42", AppLovinSdk.getInstance(a).getSettings().getUserIdentifier());
        assertEquals(1, AppLovinSdk.standInDebuggerShows);
    }
}
