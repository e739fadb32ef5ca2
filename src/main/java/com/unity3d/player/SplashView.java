/*
 * Shows a splash layout over the UnityPlayer view, with its star image spinning, and removes it on
 * request. Both methods post their work to the activity's UI thread, so the view fields are only
 * touched there. Closing before any show, or closing twice, does nothing.
 */
package com.unity3d.player;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class SplashView {
    private View splashView;
    private Activity mContext;
    private UnityPlayer mUnityPlayer;
    private ImageView starImg;

    public SplashView(UnityPlayer mUnityPlayer, Activity context) {
        this.mUnityPlayer = mUnityPlayer;
        this.mContext = context;
    }

    public void closeSplashView() {
        this.mContext.runOnUiThread(new Runnable() {

            public void run() {
                if (splashView != null) {
                    if (starImg != null) {
                        starImg.clearAnimation();
                    }
                    mUnityPlayer.removeView(splashView);
                    // Clearing the field turns a later close into a no-op.
                    splashView = null;
                }
            }
        });
    }

    public void showSplashView() {
        this.mContext.runOnUiThread(new Runnable() {

            public void run() {
                splashView = LayoutInflater.from(mContext).inflate(R.layout.layout, null, false);

                // Pivot at 52% of the image's width and 50% of its height, measured on the image
                // itself.
                RotateAnimation rotate = new RotateAnimation (0,360, Animation.RELATIVE_TO_SELF,0.52f,Animation.RELATIVE_TO_SELF,0.5f);
                rotate.setRepeatCount(Animation.INFINITE);
                // One full turn every 3000 ms at constant speed, repeating until closeSplashView
                // clears it.
                rotate.setDuration(3000);
                rotate.setInterpolator(new LinearInterpolator());
                starImg = splashView.findViewById(R.id.star);
                starImg.startAnimation(rotate);

                mUnityPlayer.addView(splashView);
            }
        });
    }
}
