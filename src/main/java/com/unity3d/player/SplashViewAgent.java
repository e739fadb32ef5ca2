/*
 * Static entry point: each show builds a new SplashView and replaces the stored one, and close
 * forwards to the most recent, doing nothing before any show.
 */
package com.unity3d.player;

import android.app.Activity;

public class SplashViewAgent {
    protected static SplashView splashView;

    public static void closeSplashView(){
        if (splashView != null){
            splashView.closeSplashView();
        }
    }

    public static void showSplashView(UnityPlayer mUnityPlayer, Activity mContext){
        splashView = new SplashView(mUnityPlayer, mContext);
        splashView.showSplashView();
    }

}
