/*
 * Checks that SplashViewAgent adds a single child with a turning star to a UnityPlayer and that
 * closing removes it. splashView is static, so setUp nulls it to stop one test's splash leaking
 * into the next.
 */
package com.unity3d.player;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashViewAgentTest {
    Activity a;
    UnityPlayer p;

    @Before
    public void setUp() {
        SplashViewAgent.splashView = null;
        a = Robolectric.buildActivity(Activity.class).setup().get();
        p = new UnityPlayer(a);
    }

    @Test
    public void showPutsTurningStarOnPlayer() {
        SplashViewAgent.showSplashView(p, a);
        ShadowLooper.idleMainLooper();
        assertEquals(1, p.getChildCount());
        Animation an = p.findViewById(R.id.star).getAnimation();
        assertTrue(an instanceof RotateAnimation);
        // The star makes one turn every 3000 ms and repeats without end.
        assertEquals(3000, an.getDuration());
        assertEquals(Animation.INFINITE, an.getRepeatCount());
    }

    @Test
    public void closeRemovesSplashAndStopsStar_closeBeforeShowDoesNothing() {
        // Closing before any show must leave the player with no children.
        SplashViewAgent.closeSplashView();
        ShadowLooper.idleMainLooper();
        assertEquals(0, p.getChildCount());
        SplashViewAgent.showSplashView(p, a);
        ShadowLooper.idleMainLooper();
        android.view.View star = p.findViewById(R.id.star);
        SplashViewAgent.closeSplashView();
        // A second close must not throw.
        SplashViewAgent.closeSplashView();
        ShadowLooper.idleMainLooper();
        assertEquals(0, p.getChildCount());
        // Closing clears the star's animation, so it stops turning.
        assertNull(star.getAnimation());
    }
}
