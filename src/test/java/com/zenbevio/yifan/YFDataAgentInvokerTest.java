package com.zenbevio.yifan;

import static com.fineboost.sdk.dataacqu.YFDataAgent.TRACKED;
import static org.junit.Assert.*;

import android.app.Activity;
import com.adjust.sdk.*;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class YFDataAgentInvokerTest {
    Activity act;

    @Before
    public void setUp() {
        // A real Activity taken through its lifecycle, which is then handed to onCreate.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        TRACKED.clear();
        Adjust.standInAttribution = null;
    }

    @Test
    public void onCreateTracksAttributionOnce() {
        AdjustAttribution a = new AdjustAttribution();
        a.network = "Google";
        a.trackerName = "G::c1";
        Adjust.standInAttribution = a;
        YFDataAgentInvoker.onCreate(act);
        assertEquals(1, TRACKED.size());
        assertArrayEquals(new Object[] {"trackAttributionUserOnce", "Google", "G::c1"}, TRACKED.get(0));
        TRACKED.clear();
        Adjust.standInAttribution = null;
        // Without an attribution the read never calls back, so nothing is tracked.
        YFDataAgentInvoker.onCreate(act);
        assertTrue(TRACKED.isEmpty());
    }

    @Test
    public void payloadsPassAsMapsWithJsonTypes() {
        YFDataAgentInvoker.trackEvent("lvl", "{'n':1,'s':'x','b':true,'o':{},'a':[]}");
        YFDataAgentInvoker.trackUserAdd("{'k':2}");
        YFDataAgentInvoker.trackUserSet("{'k':2}");
        YFDataAgentInvoker.trackUserSetOnce("{'k':2}");
        assertEquals(4, TRACKED.size());
        assertEquals("trackEvents", TRACKED.get(0)[0]);
        assertEquals("lvl", TRACKED.get(0)[1]);
        Map<?, ?> m = (Map<?, ?>) TRACKED.get(0)[2];
        assertEquals(5, m.size());
        // Numbers, strings and booleans keep their JSON types, while nested objects and arrays
        // arrive as JSONObject and JSONArray.
        assertEquals(1, m.get("n"));
        assertEquals("x", m.get("s"));
        assertEquals(true, m.get("b"));
        assertTrue(m.get("o") instanceof JSONObject);
        assertTrue(m.get("a") instanceof JSONArray);
        String[] names = {"trackUserAdd", "trackUserSet", "trackUserSetOnce"};
        for (int i = 0; i < 3; i++) {
            // Map equality compares entries, so any map that holds just k=2 matches.
            assertArrayEquals(new Object[] {names[i], Collections.singletonMap("k", 2)}, TRACKED.get(i + 1));
        }
    }

    @Test
    public void payloadThatIsNotAJsonObjectIsDropped() {
        // An array, plain text, null and the empty string are each dropped without throwing.
        YFDataAgentInvoker.trackEvent("lvl", "[1]");
        YFDataAgentInvoker.trackUserAdd("k=2");
        YFDataAgentInvoker.trackUserSet(null);
        YFDataAgentInvoker.trackUserSetOnce("");
        assertTrue(TRACKED.isEmpty());
    }
}
