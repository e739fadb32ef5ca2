package com.zenbevio.adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustThirdPartySharing;

/**
 * Adjust calls shared by the plug-in's bridges.
 */
public class AdjustAgent
{
    /**
     * Sends Adjust third-party sharing with the Google DMA granular options; each value is "1" or
     * "0".
     */
    public static void trackThirdPartySharing(String eea, String adPersonalization, String adUserData)
    {
        AdjustThirdPartySharing sharing = new AdjustThirdPartySharing(null);
        sharing.addGranularOption("google_dma", "eea", eea);
        sharing.addGranularOption("google_dma", "ad_personalization", adPersonalization);
        sharing.addGranularOption("google_dma", "ad_user_data", adUserData);
        Adjust.trackThirdPartySharing(sharing);
    }
}
