/*
 * Stand-in for Adjust's adid callback (see Adjust).
 */
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
