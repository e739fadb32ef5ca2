/*
 * Stand-in for Adjust's attribution data (see Adjust): the fields the code reads.
 */
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String fbInstallReferrer;
}
