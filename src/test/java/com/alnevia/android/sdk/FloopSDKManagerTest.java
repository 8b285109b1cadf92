/*
 * Drives the SDK's boot and analytics under Robolectric against a local server, through a listener
 * that records each callback in order. Each test starts from fresh SDK singletons and a new host
 * activity, and advances time with runUntil, which steps the main looper 100 ms at a time. The
 * cases cover a known key, no listener, an unknown key, an empty key, an unreachable server with
 * pause and resume, and events stored while paused and then posted on resume. tearDown restores
 * the default time zone that the event test changes.
 */
package com.alnevia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alnevia.android.sdk.database.AnalyticsEventDataBaseHelper;
import com.alnevia.android.sdk.utils.FileManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloopSDKManagerTest {

    /**
     * Callback names in arrival order, compared as text such as "[initializing, success]", so both
     * the order and the count of calls matter.
     */
    private final List<String> told = new ArrayList<>();
    private Activity host;

    private final FloopSDKListener listener = new FloopSDKListener() {
        public void onSuccessFloopClient() { told.add("success"); }
        public void onFailureFloopClient(int statusCode, String message) { told.add("failure " + statusCode); }
        public void onInitializingFloopClient() { told.add("initializing"); }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // A null zone makes TimeZone return to the JVM's initial default, which undoes the Tokyo
        // setting before the next test.
        TimeZone.setDefault(null);
    }

    private static FloopSDKManager sdk() {
        return FloopSDKManager.sharedInstance();
    }

    private static FloopSDKStatus status() {
        return FloopSDKStatus.sharedInstance();
    }

    @Test
    public void bootWithAKnownKeyInitializesTheClient() throws Exception {
        sdk().startWithAppKey(host, "demo-app-key", listener, SdkTestSupport.floopHost());
        // The status is already Initializing when startWithAppKey returns; the server's answer
        // arrives only as runUntil advances the looper.
        assertEquals(FloopSDKStatusEnum.FloopSdkStatusInitializing, status().status());
        SdkTestSupport.runUntil(() -> told.contains("success"), Duration.ofSeconds(10));

        assertEquals(FloopSDKStatusEnum.FloopSdkStatusInitializedWithAppKey, status().status());
        String uid = FileManager.get(host, "settings", "uid");
        // The uid stored in settings must match the FP-ClientID header that the API manager sends.
        assertEquals(uid, sdk().floopSDKApiManager().getRequestHeaders().get("FP-ClientID"));
        assertEquals("demo-app", FileManager.get(host, "settings", "appID"));
        assertEquals("true", FileManager.get(host, "settings", "useParentalGate"));
        assertEquals("[initializing, success]", told.toString());
    }

    @Test
    public void aBootWithoutAListenerStillRuns() throws Exception {
        sdk().startWithAppKey(host, "demo-app-key", null, SdkTestSupport.floopHost());
        SdkTestSupport.runUntil(() -> status().isInitialized(), Duration.ofSeconds(10));
    }

    @Test
    public void anUnknownKeyFailsWithoutRetryingAndAnEmptyKeySkipsTheServer() throws Exception {
        sdk().startWithAppKey(host, "no-such-key", listener, SdkTestSupport.floopHost());
        SdkTestSupport.runUntil(() -> told.contains("failure 447"), Duration.ofSeconds(10));
        assertEquals(FloopSDKStatusEnum.FloopSDKStatusFailed, status().status());
        SdkTestSupport.runUntil(() -> true, Duration.ofSeconds(25));
        assertEquals("[initializing, failure 447]", told.toString());

        SdkTestSupport.resetSdk();
        told.clear();
        // With an empty key, success is reported at once, with no initializing call before it.
        sdk().startWithAppKey(host, "", listener, SdkTestSupport.floopHost());
        assertEquals(FloopSDKStatusEnum.FloopSdkStatusInitializedWithNoAppKey, status().status());
        assertEquals("[success]", told.toString());
    }

    @Test
    public void anUnreachableServerIsRetriedEveryTenSecondsWhileTheHostRuns() throws Exception {
        // Nothing answers on port 9 of this machine, so the test expects each attempt to fail with
        // status code 0.
        sdk().startWithAppKey(host, "demo-app-key", listener, "http://127.0.0.1:9");
        SdkTestSupport.runUntil(() -> told.contains("failure 0"), Duration.ofSeconds(10));
        told.clear();

        sdk().pause();
        SdkTestSupport.runUntil(() -> true, Duration.ofSeconds(25));
        assertTrue(told.toString(), told.isEmpty());

        // After resume, a new attempt starts over and reports initializing before it fails again.
        sdk().resume();
        SdkTestSupport.runUntil(() -> told.contains("failure 0"), Duration.ofSeconds(12));
        assertEquals("initializing", told.get(0));
        sdk().destroy();
    }

    /** The date sent under the key, read in UTC, is now. */
    private static void assertSentNowInUtc(String post, String key) throws Exception {
        // Captures the quoted text that follows "key": in the posted JSON.
        Matcher date = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(post);
        assertTrue(post, date.find());
        // The text is parsed as UTC and must lie within 120000 ms of the clock. A date written in
        // Tokyo time, nine hours ahead, is off by 32400000 ms and fails.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(date.group(1), Math.abs(utc.parse(date.group(1)).getTime() - System.currentTimeMillis()) < 120_000);
    }

    @Test
    public void eventsAreStoredThenPostedInABatchAndDeleted() throws Exception {
        List<String> posts = SdkTestSupport.floopPosts();
        // A zone far from UTC makes any date written in local time differ by hours, which
        // assertSentNowInUtc would catch.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        sdk().startWithAppKey(host, "demo-app-key", listener, SdkTestSupport.floopHost());
        SdkTestSupport.runUntil(() -> told.contains("success"), Duration.ofSeconds(10));
        String uid = FileManager.get(host, "settings", "uid");
        // Each post starts with its endpoint name and the client uid, and these prefixes select
        // this client's requests.
        SdkTestSupport.runUntil(() -> posts.stream().anyMatch(p -> p.startsWith("analyticsClients " + uid)), Duration.ofSeconds(5));
        String session = posts.stream().filter(p -> p.startsWith("analyticsSessions " + uid)).findFirst().get();
        assertSentNowInUtc(session, "startDate");

        sdk().pause();
        AnalyticsManager.sharedInstance().trackUserEvent("levelUp", "Game");
        // A non-ASCII name checks that the posted batch keeps its characters intact.
        AnalyticsManager.sharedInstance().trackUserEvent("レベルアップ", "Game");
        AnalyticsEventDataBaseHelper database = new AnalyticsEventDataBaseHelper(host);
        // While the SDK is paused, both events wait in the local database.
        assertEquals(2, database.count());
        SdkTestSupport.runUntil(() -> true, Duration.ofSeconds(2));
        assertEquals(2, database.count());

        sdk().resume();
        // On resume the stored batch is posted and then deleted, so a count of zero marks the
        // send.
        SdkTestSupport.runUntil(() -> database.count() == 0, Duration.ofSeconds(10));
        String events = posts.stream().filter(p -> p.startsWith("analyticsEvents " + uid) && p.contains("levelUp")).findFirst().get();
        assertTrue(events, events.contains("レベルアップ"));
        assertSentNowInUtc(events, "date");
        sdk().destroy();
    }
}
