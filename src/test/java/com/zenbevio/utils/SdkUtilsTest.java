/*
 * Checks how SdkUtils parses Adjust attribution, how it falls back when the advertising id is
 * missing, and its device helpers. create builds an AdjustAttribution, hands it to Adjust and
 * calls SdkUtils.onCreate, which reads it; check then compares the three derived strings. setUp
 * clears the attribution and both ids and sets UnityPlayer.currentActivity, which the helpers act
 * on.
 */
package com.zenbevio.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import com.adjust.sdk.*;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {
    /**
     * FB is an install referrer with single-quoted keys: objective APP, ad group ag, campaign
     * group grp and campaign cmp.
     */
    static final String P = "'fb_install_referrer_", FB = "{" + P + "ad_objective_name':'APP',"
            + P + "adgroup_name':'ag'," + P + "campaign_group_name':'grp'," + P + "campaign_name':'cmp'}";
    Activity act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = act;
        Adjust.standInAttribution = null;
        Adjust.standInAdid = null;
        AdvertisingIdClient.standInAdvertisingId = null;
    }

    static void create(String tracker, String network, String campaign, String fb) {
        AdjustAttribution a = new AdjustAttribution();
        a.trackerName = tracker;
        a.network = network;
        a.campaign = campaign;
        a.adgroup = "g1";
        a.fbInstallReferrer = fb;
        Adjust.standInAttribution = a;
        SdkUtils.onCreate();
    }

    static void check(String info, String campaign, String network) {
        assertEquals(info, SdkUtils.getAdjustInfo());
        assertEquals(campaign, SdkUtils.getPlayerSourceCampaign());
        assertEquals(network, SdkUtils.getPlayerSourceNetwork());
    }

    @Test
    public void onCreateReadsAdjustIdAndNetworkAttribution() {
        Adjust.standInAdid = "id1";
        create("G::c1", "Google", "c1", FB);
        assertEquals("id1", SdkUtils.getAdjustAdId());
        // With a network set, the info JSON takes campaign, network and adgroup straight from the
        // attribution, the referrer is unused, and the campaign getter returns the tracker name.
        check("{\"campaign\":\"c1\",\"network\":\"Google\",\"adgroup\":\"g1\"}", "G::c1", "Google");
    }

    @Test
    public void facebookReferrerIsRemappedWhenUnattributed() {
        for (String net : new String[] {"UNATTRIBUTED", ""}) {
            // Both UNATTRIBUTED and an empty network trigger the remap. Campaign group becomes
            // campaign, network becomes facebook plus the objective, campaign becomes adgroup and
            // ad group becomes creative. The network getter still returns the raw network.
            create("Unattributed", net, "c1", FB);
            check("{\"campaign\":\"grp\",\"network\":\"facebookAPP\",\"adgroup\":\"cmp\",\"creative\":\"ag\"}", "grp", net);
        }
        // A lower-case network together with a referrer lacking campaign fields gives empty info
        // and an empty campaign.
        create("Unattributed", "unattributed", "c1", "{" + P + "ad_objective_name':'x'}");
        check("", "", "unattributed");
    }

    @Test
    public void noAttributionGivesEmptyStrings() {
        create(null, null, null, null);
        check("", "", "");
        // A null campaign empties both info and the campaign getter even when a network is
        // present.
        create("G::c1", "Google", null, FB);
        check("", "", "Google");
    }

    @Test
    public void getGaidFallsBackToAdjustId() {
        Adjust.standInAdid = "id2";
        SdkUtils.onCreate();
        // The advertising id is preferred. When it is null, the Adjust id read at onCreate is
        // used, and an empty Adjust id gives an empty string.
        AdvertisingIdClient.standInAdvertisingId = "gaid";
        assertEquals("gaid", SdkUtils.getGAID());
        AdvertisingIdClient.standInAdvertisingId = null;
        assertEquals("id2", SdkUtils.getGAID());
        Adjust.standInAdid = "";
        SdkUtils.onCreate();
        assertEquals("", SdkUtils.getGAID());
    }

    @Test
    public void deviceHelpersReachAndroidAndUnity() {
        SdkUtils.onCreate();
        SdkUtils.rateUs();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + act.getPackageName(), i.getDataString());
        // rateUs opens this package's listing in the Play Store app.
        assertEquals("com.android.vending", i.getPackage());
        SdkUtils.copyToClipboard("badge");
        ClipboardManager cm = act.getSystemService(ClipboardManager.class);
        assertEquals("badge", cm.getPrimaryClip().getItemAt(0).getText().toString());
        CountryCodeHelper.setUserSelectedCountryCode(act, "JP");
        // getGeo returns the code from CountryCodeHelper, here the user's choice.
        assertEquals("JP", SdkUtils.getGeo());
        new SdkUtils().showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        SdkUtils.onBackPressed();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG);
        // onBackPressed sends OnBackButtonClickCallBack to the SdkUtils object with an empty
        // payload.
        assertEquals("SdkUtils.OnBackButtonClickCallBack: ", logs.get(logs.size() - 1).msg);
    }
}
