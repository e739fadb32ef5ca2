/*
 * Callback that PrivacyHelper invokes, with true, once the user accepts the dialog.
 */
package com.zenbevio.utils;

public interface IPrivacyResultListener
{
    public void OnResult(boolean isAccept);
}
