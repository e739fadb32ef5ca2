/*
 * Stand-in for fineboost's data agent init callback (not served here).
 */
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitFailed(String message);

    void onInitSuccess();
}
