/*
 * Checks that the privacy dialog from PrivacyHelper.ShowPrivacyPolicyIfNeed keeps appearing until
 * the user accepts, and that its link buttons open pages without closing it. show resets the
 * dialog record first, so a null result means no dialog was shown on that call. Callback values
 * are collected in results.
 */
package com.zenbevio.utils;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PrivacyHelperTest {
    Activity a;
    List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AlertDialog show() {
        ShadowAlertDialog.reset();
        PrivacyHelper.ShowPrivacyPolicyIfNeed(a, results::add);
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dialogShowsUntilAccepted() {
        assertTrue(show().isShowing());
        AlertDialog d = show();
        assertTrue(d.isShowing());
        // The neutral button accepts. The callback gets true once, the dialog closes and
        // isAcceptPrivacyPolicyKey is stored in the data preferences, after which no dialog is
        // shown.
        d.getButton(BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(true), results);
        assertFalse(d.isShowing());
        assertTrue(a.getSharedPreferences("data", 0).getBoolean("isAcceptPrivacyPolicyKey", false));
        assertNull(show());
    }

    @Test
    public void linkButtonsOpenPagesAndKeepDialog() {
        AlertDialog d = show();
        // Positive opens the terms of service and negative the privacy policy, each as an
        // ACTION_VIEW intent. Neither button closes the dialog or calls back.
        d.getButton(BUTTON_POSITIVE).performClick();
        assertView("https://policies.example/view/termsofservice/");
        d.getButton(BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertView("https://policies.example/view/privacypolicy");
        assertTrue(d.isShowing());
        assertTrue(results.isEmpty());
    }

    private void assertView(String url) {
        // This takes the next started intent, so checks must follow the order in which the pages
        // were opened.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }
}
