/*
 * Checks CountryCodeHelper's detection order, its seven-day cache, user overrides and country
 * names. setUp fixes the default locale to Japan and the time zone to Seoul, and tearDown restores
 * both, so detection results are predictable. fresh clears the cache before each lookup so the
 * changed source is read again.
 */
package com.zenbevio.utils;

import static com.zenbevio.utils.CountryCodeHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeHelperTest {
    final Locale loc = Locale.getDefault();
    final TimeZone tz = TimeZone.getDefault();
    Application app = RuntimeEnvironment.getApplication();
    ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));

    @Before
    public void setUp() {
        Locale.setDefault(Locale.JAPAN);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(loc);
        TimeZone.setDefault(tz);
    }

    private String fresh() {
        clearCache(app);
        return getCountryCode(app);
    }

    @Test
    public void detectsFromTelephonyThenLocaleThenTimeZone() {
        tm.setNetworkCountryIso("fr");
        tm.setSimCountryIso("de");
        // Without ACCESS_COARSE_LOCATION the telephony values are ignored and the locale gives JP.
        assertEquals("JP", fresh());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the permission, network country fr wins over sim de and comes back upper-cased.
        assertEquals("FR", fresh());
        tm.setNetworkCountryIso("zz");
        // zz is rejected, so detection falls back to the sim country.
        assertEquals("DE", fresh());
        tm.setSimCountryIso("");
        assertEquals("JP", fresh());
        Locale.setDefault(new Locale("es", "419"));
        // The es-419 locale carries a numeric region rather than a country, so the Asia/Seoul zone
        // gives KR.
        assertEquals("KR", fresh());
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // When neither locale nor time zone gives a country, the result is US.
        assertEquals("US", fresh());
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        // The cache is not cleared here, yet the Paris zone is read, so the US fallback was never
        // cached.
        assertEquals("FR", getCountryCode(app));
    }

    @Test
    public void detectedCodeCachedForSevenDays() {
        assertEquals("JP", getCountryCode(app));
        Locale.setDefault(Locale.GERMANY);
        assertEquals("JP", getCountryCode(app));
        // Just under seven days old the cache still returns JP. Just over seven days, detection
        // runs again and reads the German locale.
        age(7 * 86400000L - 60000);
        assertEquals("JP", getCountryCode(app));
        age(7 * 86400000L + 60000);
        assertEquals("DE", getCountryCode(app));
    }

    @Test
    public void userChoiceReplacesCodeAndInvalidIsIgnored() {
        assertEquals("JP", getCountryCode(app));
        setUserSelectedCountryCode(app, "BR");
        assertEquals("BR", getCountryCode(app));
        // ZZ and null are both ignored, leaving BR in place.
        setUserSelectedCountryCode(app, "ZZ");
        setUserSelectedCountryCode(app, null);
        assertEquals("BR", getCountryCode(app));
    }

    @Test
    public void countryNames() {
        assertEquals("Germany", getCountryName("de"));
        assertEquals("Deutschland", getLocalizedCountryName("DE", Locale.GERMAN));
        // Unknown codes give null, and a lower-case code is accepted.
        assertNull(getCountryName("ZZ"));
        assertNull(getLocalizedCountryName("XX", Locale.GERMAN));
    }

    /**
     * Backdates the cache timestamp in the helper's preferences so the cache looks ms old.
     */
    private void age(long ms) {
        app.getSharedPreferences("country_code_prefs", 0).edit()
                .putLong("cache_time", System.currentTimeMillis() - ms).commit();
    }
}
