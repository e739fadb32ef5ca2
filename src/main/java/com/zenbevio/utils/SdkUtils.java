/*
 * Static bridge between a Unity game and Android services. onCreate must run first: it captures
 * Unity's current activity into _activity, which the store, clipboard, advertising-ID and country
 * helpers use, and starts two asynchronous Adjust lookups whose callbacks fill adjustId and
 * adjustAttribution. The getters only read those fields, so until the callbacks arrive they return
 * empty strings. getAdjustInfo and getPlayerSourceCampaign derive campaign data either from the
 * attribution fields or from a JSON install referrer. onBackPressed reports back to Unity by
 * message.
 */
package com.zenbevio.utils;

import android.app.Activity;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import org.json.JSONObject;

public class SdkUtils {

    private final static String LogTag = "SdkUtils";
    /**
     * Set only by onCreate. While it is null, rateUs, copyToClipboard and getGeo throw
     * NullPointerException.
     */
    private static Activity _activity;
    /**
     * Empty until the Adjust id callback fires, and read as is by getAdjustAdId and by getGAID's
     * fallback.
     */
    private static String adjustId = "";

    /**
     * Although this is an instance method, it uses the static _activity, so it also depends on
     * onCreate.
     */
    public void showToast(final String tip) {
        Toast.makeText(_activity, tip, Toast.LENGTH_SHORT).show();
    }
    public static void onCreate() {
        Log.i(LogTag,"setup start");
        _activity = UnityPlayer.currentActivity;
        // Both calls return at once and their results arrive later through callbacks, so getters
        // called right after onCreate may still see empty values.
        initAdjustId();
        initAdjustAttribution();
    }

    public static void onResume(Activity activity) {

    }

    public static void onPause(Activity activity) {

    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed() {
        // Sends an empty message to the Unity object named "SdkUtils", method
        // OnBackButtonClickCallBack, and leaves the back press to the game side.
        UnityPlayer.UnitySendMessage("SdkUtils","OnBackButtonClickCallBack","");
    }

    public static void rateUs() {
        String str = "https://play.google.com/store/apps/details?id=" + _activity.getPackageName();
        Uri uri = Uri.parse(str);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // Pinning the package makes the intent resolve only inside the store app, so the page
        // opens there rather than in a browser.
        intent.setPackage("com.android.vending");
        startActivity(_activity, intent);
    }

    public static void startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Null until the attribution callback fires. Every source getter below treats null as no data
     * and returns an empty string.
     */
    private static AdjustAttribution adjustAttribution;
    private static void initAdjustAttribution()
    {
        Adjust.getAttribution(new OnAttributionReadListener()
        {
            @Override
            public void onAttributionRead(AdjustAttribution attribution) {
                //attribution contains the current attribution information of this device
                adjustAttribution = attribution;
            }
        });
    } //end initAdjustAttribution

    private static void initAdjustId()
    {
        Adjust.getAdid(new OnAdidReadListener(){
            @Override
            public void onAdidRead(String adid)
            {
                // Overwrites the empty default, so getAdjustAdId and getGAID's fallback see the
                // Adjust id from now on.
                adjustId = adid;
                Log.i("adjustid","获取id成功 - " + adjustId);
            }
        });
    } //end initAdjustId

    public static String getAdjustAdId()
    {
        Log.i("adjustid", "adjustAttribution.adId");
        return adjustId;
    }

    public static String getAdjustInfo()
    {
        try
        {
            // A missing campaign counts as no attribution even when a network is set. The numbered
            // log tags 1 to 8 identify which exit was taken.
            if(adjustAttribution == null || adjustAttribution.campaign == null)
            {
                Log.i(LogTag,"getAdjustInfo - 1");
                return "";
            }
            String campaign = "";
            String network = "";
            String adgroup = "";
            String creative = "";
            JSONObject dic = new JSONObject();
            // The network branch wins when network is non-empty and not "unattributed" in any
            // letter case. The four fields are copied as they are, and org.json's put removes a
            // key whose value is null, so a null creative gives JSON with three keys.
            if(adjustAttribution.network != null && adjustAttribution.network.isEmpty() == false && adjustAttribution.network.equalsIgnoreCase("unattributed") == false)
            {
                dic.put("campaign", adjustAttribution.campaign);
                dic.put("network", adjustAttribution.network);
                dic.put("adgroup", adjustAttribution.adgroup);
                dic.put("creative", adjustAttribution.creative);
                String jsonString = dic.toString();
                Log.i(LogTag,"getAdjustInfo - 2" + jsonString);
                return jsonString;
            }
            else if(adjustAttribution.fbInstallReferrer != null && adjustAttribution.fbInstallReferrer.isEmpty() == false)
            {
                String fbInstallReferrer = adjustAttribution.fbInstallReferrer == null ? "" : adjustAttribution.fbInstallReferrer;
                // Referrers of 10 characters or fewer give an empty result. Longer ones must parse
                // as JSON containing all four keys.
                if(fbInstallReferrer.length() > 10)
                {
                    try
                    {
                        JSONObject referrer = new JSONObject(fbInstallReferrer);

                        // getString throws when a key is missing. That jumps to the catch below
                        // and ends at the final empty return.
                        String fb_install_referrer_ad_objective_name = referrer.getString("fb_install_referrer_ad_objective_name");
                        String fb_install_referrer_adgroup_name = referrer.getString("fb_install_referrer_adgroup_name");
                        String fb_install_referrer_campaign_group_name = referrer.getString("fb_install_referrer_campaign_group_name");
                        String fb_install_referrer_campaign_name = referrer.getString("fb_install_referrer_campaign_name");

                        // The fields are remapped. With objective "Conv", campaign group "G",
                        // campaign "C" and ad group "A", the result is network = literal prefix +
                        // "Conv", campaign "G", adgroup "C", creative "A".
                        network = "facebook" + fb_install_referrer_ad_objective_name;
                        adgroup = fb_install_referrer_campaign_name;
                        campaign = fb_install_referrer_campaign_group_name;
                        creative = fb_install_referrer_adgroup_name;

                        dic.put("campaign",campaign);
                        dic.put("network",network);
                        dic.put("adgroup",adgroup);
                        dic.put("creative",creative);

                        String jsonString = dic.toString();

                        Log.i(LogTag,"getAdjustInfo - 4" + jsonString);
                        return jsonString;
                    }
                    catch(Exception e)
                    {
                        Log.i(LogTag,"getAdjustInfo - 5");
                        e.printStackTrace();
                    }
                }
                else
                {
                    Log.i(LogTag,"getAdjustInfo - 6");
                    return "";
                }
            }
            else
            {
                Log.i(LogTag,"getAdjustInfo - 7");
                return "";
            }
            // Reached only when referrer parsing failed.
            return "";
        }
        catch(Exception e)
        {
            Log.i(LogTag,"getAdjustInfo - 8");
            return "";
        }
    }

    public static void setPolicyResult(boolean policyResult)
    {
    }

    public static String getPlayerSourceCampaign()
    {
        try
        {
            //返回campaign
            if(adjustAttribution == null || adjustAttribution.campaign == null)
            {
                return "";
            }

            //普通Campaign
            if(adjustAttribution.trackerName != null && adjustAttribution.trackerName.length() > 0 && adjustAttribution.trackerName.contains("Unattributed") == false)
            {
                return adjustAttribution.trackerName;
            }
            //FBCampaign
            else if(adjustAttribution.fbInstallReferrer != null && adjustAttribution.fbInstallReferrer.length() > 0)
            {
                String fbInstallReferrer = adjustAttribution.fbInstallReferrer == null ? "" : adjustAttribution.fbInstallReferrer;
                // Same referrer rules as getAdjustInfo: more than 10 characters and all four keys
                // present, otherwise an empty result. Only the campaign group name is returned.
                if(fbInstallReferrer.length() > 10)
                {
                    try {
                        JSONObject dic = new JSONObject(fbInstallReferrer);
                        String fb_install_referrer_ad_objective_name = dic.getString("fb_install_referrer_ad_objective_name");
                        String fb_install_referrer_adgroup_name = dic.getString("fb_install_referrer_adgroup_name");
                        String fb_install_referrer_campaign_group_name = dic.getString("fb_install_referrer_campaign_group_name");
                        String fb_install_referrer_campaign_name = dic.getString("fb_install_referrer_campaign_name");

                        String campaign = fb_install_referrer_campaign_group_name;

                        return campaign;
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                return "";
            }
        }
        catch(Exception e)
        {
            return "";
        }
        // Reached when the tracker name fails its test and the referrer is empty.
        return "";
    }

    public static String getPlayerSourceNetwork()
    {
        //返回network
        if(adjustAttribution != null && adjustAttribution.network != null)
        {
            return adjustAttribution.network;
        }
        return "";
    }

    public static String getGAID()
    {
        AdvertisingIdClient.Info idInfo = null;
        try
        {
            // This call blocks and throws IllegalStateException on the main thread. Any failure
            // leaves idInfo null, and the method then falls back to the Adjust id.
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(_activity);
        }
        catch (IOException e)
        {
            Log.e("getGAID","IOException");
        }
        catch (GooglePlayServicesNotAvailableException e)
        {
            Log.e("getGAID","GooglePlayServicesNotAvailableException");
        }
        catch(Exception e)
        {
            Log.e("getGAID","Exception:" + e.toString());
        }

        String gaid = "";
        // This local shadows the static field. It is filled only when no advertising-ID info was
        // obtained, so the order of preference is advertising ID, then Adjust id, then an empty
        // string.
        String adjustId = "";
        try
        {
            if(idInfo != null)
            {
                gaid = idInfo.getId();
            }
            else
            {
                adjustId = SdkUtils.adjustId;
            }
        }
        catch(Exception e)
        {
            Log.e("getGAID","Exception:" + e.toString());
        }

        if(gaid != "")
        {
            Log.i("getGAID","return:gaid");
            return gaid;
        }
        else if(adjustId != "")
        {
            Log.i("getGAID","return:adjustId");
            return adjustId;
        }
        else
        {
            Log.i("getGAID","return:");
            return "";
        }
    }

    public static String getOnlineParameters(String key)
    {
        return "";
    }

    public static void showPolicy()
    {

    }

    public static boolean isEu()
    {
        return false;
    }

    public static void copyToClipboard(String badgeName) {
        // Needs _activity from onCreate. The clip label is fixed, and only the text carries the
        // data.
        ClipboardManager clipboard = (ClipboardManager) _activity.getSystemService(Service.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", badgeName);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Returns a cached or detected two-letter code, or "US" when detection fails, so the result is
     * never null. It needs onCreate to have set _activity.
     */
    public static String getGeo()
    {
        // 通过 CountryCodeHelper 获取用户国家码
        return CountryCodeHelper.getCountryCode(_activity);
    }
}
