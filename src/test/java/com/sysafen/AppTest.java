/*
 * Robolectric tests that run the app through MainActivity, press its buttons and check the
 * on-screen event text, log messages by tag and SharedPreferences. Before each test, and again
 * mid-test where a second run is needed, restartProcess() clears two static fields by reflection
 * so that a new start behaves like a new process. start() builds and resumes the activity and
 * drains the main looper; press() and screen() find views through LaunchApp.findButton. field()
 * reads or replaces private fields of the ad objects to force expired ads and failing shows.
 */
package com.sysafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;


import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.thirdparty.common.CommonApplovinMediation;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The app's jobs, through MainActivity as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Context app;
    /**
     * Set by start(); press() and screen() read its activity, so they need start() first.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        restartProcess();
    }

    /** What a new process of the app starts with: no Enhance, no AppLovin singleton. */
    private static void restartProcess() throws Exception {
        // The Enhance application and the AppLovin singleton live in statics, which would
        // otherwise carry one test's state into the next in the same JVM.
        setStatic(Enhance.class, "application");
        setStatic(CommonApplovinMediation.class, "m_instance");
    }

    /**
     * Sets a static field to null; the field may be private, but it must not be final, as
     * Field.set refuses to change a static final field.
     */
    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Reads a field, or with a value given sets it, looking through the superclasses. */
    private static Object field(Object owner, String name, Object... value) throws Exception {
        // Walks up from the runtime class to the first class declaring the name; if none does, the
        // walk passes Object, type becomes null and the loop throws a NullPointerException.
        Class<?> type = owner.getClass();
        while (!java.util.Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) {
            type = type.getSuperclass();
        }
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // An empty value array only reads; one element writes it first, even null, which callers
        // pass as (Object) null so that it counts as one element.
        if (value.length > 0) {
            field.set(owner, value[0]);
        }
        return field.get(owner);
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume; idle() then runs whatever
        // those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private void press(String button) {
        LaunchApp.findButton(controller.get().getWindow().getDecorView(), button).performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The event text is the fifth child (index 4) of the layout that holds the Accept button.
     */
    private String screen() {
        TextView events = (TextView) ((android.view.ViewGroup) LaunchApp.findButton(
                controller.get().getWindow().getDecorView(), "Accept").getParent()).getChildAt(4);
        return events.getText().toString();
    }

    private static List<String> log(String tag) {
        // Messages come back in the order they were logged for that tag.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static boolean logged(String tag, String text) {
        return log(tag).stream().anyMatch(message -> message.contains(text));
    }

    private static int count(String text, String fragment) {
        // Splitting with limit -1 keeps trailing empty strings, so a fragment at the very end
        // still counts; for example "x,y," split on "," gives three parts, so 2. quote() makes the
        // fragment literal.
        return text.split(java.util.regex.Pattern.quote(fragment), -1).length - 1;
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // JOBS 1, 10: SDKs created, enabled and given their stored consent and configuration
    @Test
    public void secondStartGivesBackStoredConsentAndConfiguration() throws Exception {
        start();
        // Dolby initializes on the first start, but AppLovin mediation waits for consent.
        assertTrue(logged("enhance.sdk.dolby", "[Sdk AudioDolby] Initialize"));
        assertFalse("no consent yet", logged("enhance.sdk.applovin_mediation", "Initialize"));
        press("Accept");
        // Stored now so the second start can prove it reads the configuration back from disk.
        CommonApplovinMediation.getInstance().onWaterfallSdkConfigReceived(true, new JSONObject("{\"floor\":\"0.5\"}"));
        controller.pause().stop().destroy();

        restartProcess();
        // Clears the first run's logs so only the second start's Initialize lines are counted.
        ShadowLog.clear();
        start();
        CommonApplovinMediation common = CommonApplovinMediation.getInstance();
        assertEquals("0.5", common.getSdkConfiguration("floor"));
        assertTrue(common.isDataConsentOptedIn());
        List<String> initialized = log("enhance.sdk.applovin_mediation").stream()
                .filter(message -> message.contains("] Initialize")).collect(Collectors.toList());
        // On the second start consent is already stored, so all three AppLovin components
        // initialize at once, common first, then interstitial, then rewarded.
        assertEquals(3, initialized.size());
        assertTrue(initialized.get(0).contains("CommonApplovinMediation"));
        assertTrue(initialized.get(1).contains("InterstitialApplovinMediation"));
        assertTrue(initialized.get(2).contains("RewardedApplovinMediation"));
        assertTrue(MainActivity.interstitial.isEnabled());
        assertTrue(MainActivity.rewarded.isAvailable(Placement.ANY));
    }

    // JOB 2: the user's answer reaches every SDK, AppLovin and the store
    @Test
    public void dataConsentIsGivenStoredAndToldToAppLovin() {
        start();
        // Consent is kept per SDK id, as "OPTED_IN" or "OPTED_OUT".
        SharedPreferences stored = app.getSharedPreferences("enh_data_consent", Context.MODE_PRIVATE);
        press("Decline");
        assertEquals("OPTED_OUT", stored.getString("applovin_mediation", null));
        assertTrue(logged("AppLovinSdk", "setHasUserConsent: false"));
        // A later answer overwrites the earlier one, both in storage and in what AppLovin is told.
        press("Accept");
        assertEquals("OPTED_IN", stored.getString("applovin_mediation", null));
        assertEquals("OPTED_IN", stored.getString("dolby", null));
        assertTrue(logged("AppLovinSdk", "setHasUserConsent: true"));
    }

    // JOB 3: MAX set up from the manifest; the ad types hear when it is initialized
    @Test
    public void appLovinSetupTellsAdTypesOnceInitialized() {
        start();
        press("Accept");
        CommonApplovinMediation common = CommonApplovinMediation.getInstance();
        // Configuration and the SDK object exist as soon as Accept returns, but no ad type hears
        // anything until the looper is idled.
        assertTrue(common.isConfigured());
        assertNotNull(common.getApplovinSdk());
        assertFalse("initialization answers later", screen().contains("sdkOnLoading"));
        idle();
        assertTrue(logged("AppLovinSdk", "initialized [sdkKey: sysafen-max-sdk-key, mediation: max]"));
        assertTrue(logged("AppLovinSdk", "creative debugger enabled: false"));
        // Two sdkOnReady lines once initialization has been delivered.
        assertEquals(2, count(screen(), "sdkOnReady"));
    }

    // JOBS 4, 6, 7, 8: an interstitial loads, shows, reports and loads the next
    @Test
    public void interstitialShowsReportsAndLoadsTheNext() {
        start();
        press("Accept");
        idle();
        assertTrue(MainActivity.interstitial.showInterstitialAd());
        idle();
        String screen = screen();
        // Starts from the first "sdkOnUnavailable" line and expects the show, completion, the next
        // load and its readiness right after it.
        String afterShow = screen.substring(screen.indexOf("sdkOnUnavailable"));
        assertTrue(afterShow.startsWith("sdkOnUnavailable [applovin_mediation, release, 11.3.0]\n"
                + "sdkOnShowing [applovin_mediation, release, 11.3.0]\n"
                + "sdkOnCompleted [applovin_mediation, release, 11.3.0]\n"
                + "sdkOnLoading [applovin_mediation, release, 11.3.0]\n"
                + "sdkOnReady [applovin_mediation, release, 11.3.0]\n"));
        assertTrue(logged("enhance", "ad lifecycle sdkOnShowing Applovin Mediation"));
        // The revenue event for the shown interstitial goes to both adjust and firebase.
        assertTrue(logged("enhance", "logEvent ad_revenue_paid {adSource=AppLovin, adUnitId=sysafen-interstitial, "
                + "adRevenue=0.0, adPlacement=null, adPlatform=Applovin, adFormat=INTER, currencyCode=USD} "
                + "to [adjust, firebase]"));
        assertTrue(logged("enhance.event",
                "session event lifecycle_ad_showing [source: applovin.AppLovin, adType: InterstitialAd]"));
    }

    // JOB 5: the reward reaches the callback of the show
    @Test
    public void rewardedShowGrantsTheRewardToItsCallback() {
        start();
        // No rewarded ad before consent, since the mediation SDK has not initialized.
        assertFalse(MainActivity.rewarded.isAvailable(Placement.ANY));
        press("Accept");
        idle();
        assertTrue(MainActivity.rewarded.isAvailable(Placement.ANY));
        List<String> outcome = new ArrayList<>();
        MainActivity.rewarded.showRewardedAd(new RewardCallback() {
            public void onRewardGranted(int rewardValue, RewardType rewardType) {
                outcome.add("granted " + rewardType);
            }

            public void onRewardDeclined() {
                outcome.add("declined");
            }

            public void onServiceNotAvailable() {
                outcome.add("unavailable");
            }
        }, Placement.ANY);
        // Showing uses up the loaded ad; the reward and the next load arrive only when the looper
        // is idled.
        assertFalse(MainActivity.rewarded.isAvailable(Placement.ANY));
        idle();
        assertEquals(List.of("granted ITEM"), outcome);
        assertTrue(MainActivity.rewarded.isAvailable(Placement.ANY));
    }

    // JOB 9: the Dolby session follows the activity while connected
    @Test
    public void dolbySuspendsOnPauseAndRestartsOnResume() {
        start();
        controller.pause();
        // Entries build up across calls: a pause suspends the session, and the next resume
        // restarts it.
        assertEquals(List.of("suspendSession"), log("DolbyAudioProcessing"));
        controller.resume();
        assertEquals(List.of("suspendSession", "restartSession"), log("DolbyAudioProcessing"));
    }

    // JOB 10: a new waterfall configuration is stored for the SDK and kept on disable/enable
    @Test
    public void waterfallConfigurationIsStoredPerSdkAndReloadedOnEnable() throws Exception {
        start();
        CommonApplovinMediation common = CommonApplovinMediation.getInstance();
        // Set locally; the assertion below shows it is never written to the SDK's preferences.
        common.setSdkConfiguration("local", "1");
        common.onWaterfallSdkConfigReceived(true, new JSONObject("{\"floor\":\"0.7\"}"));
        // The preferences file name is "enh_waterfall_config_sdk_" followed by the SDK id.
        SharedPreferences stored = app.getSharedPreferences("enh_waterfall_config_sdk_applovin_mediation", 0);
        assertEquals("0.7", stored.getString("floor", null));
        assertFalse("set locally, not stored", stored.contains("local"));
        // Changing the stored value directly shows that disable() then enable() reloads the
        // configuration from storage.
        stored.edit().putString("floor", "0.9").commit();
        common.disable();
        common.enable();
        assertEquals("0.9", common.getSdkConfiguration("floor"));
        // A failed configuration with null data leaves the stored value in place.
        common.onWaterfallSdkConfigReceived(false, null);
        assertEquals("0.9", common.getSdkConfiguration("floor"));
    }

    // An SDK that needs the waterfall configuration initializes only once a valid one arrives
    @Test
    public void initializationWaitsForARequiredWaterfallConfiguration() throws Exception {
        start();
        List<String> initialized = new ArrayList<>();
        // A throwaway SDK that needs the waterfall configuration; its init records the "key" value
        // it can read at that moment.
        CommonSdk sdk = new CommonSdk() {
            public String getSdkName() {
                return "Waterfall";
            }

            public String getSdkId() {
                return "waterfall";
            }

            public String getSdkVersion() {
                return "1";
            }

            public boolean requiresWaterfallSdkConfigToInit() {
                return true;
            }

            protected void initializeSdkImpl() {
                initialized.add(getSdkConfiguration("key"));
            }
        };
        sdk.enable();
        sdk.initializeSdk();
        // initializeSdk() and a failed configuration both leave it uninitialized.
        sdk.onWaterfallSdkConfigReceived(false, null);
        assertEquals(List.of(), initialized);
        sdk.onWaterfallSdkConfigReceived(true, new JSONObject("{\"key\":\"v\"}"));
        // A valid configuration triggers the deferred init, and the key is readable inside it.
        assertEquals(List.of("v"), initialized);
    }

    // Failed loads retry after 2 s, 4 s, 8 s ... and stop after 5
    @Test
    public void failedLoadsRetryWithGrowingDelaysUpToTheLimit() {
        start();
        press("Accept");
        // With no active network, loads fail, giving one sdkOnUnavailable for each ad type.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        idle();
        assertEquals(2, count(screen(), "sdkOnUnavailable"));
        // At 1999 ms no retry has run yet; one more millisecond reaches the 2000 ms delay and both
        // types load again, raising the count from 2 to 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(2, count(screen(), "sdkOnLoading"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(4, count(screen(), "sdkOnLoading"));
        LaunchApp.runMainLooper();
        // replaceAll("\\D", "") keeps digits only, turning a message such as "[delay: 4000]" into
        // "4000"; distinct() merges the two ad types' equal delays.
        List<String> delays = log("ApplovinMediation").stream().filter(m -> m.contains("[delay:"))
                .map(m -> m.replaceAll("\\D", "")).distinct().collect(Collectors.toList());
        // Each delay doubles the last, 2000 through 32000, five retries in all before both
        // schedulers report their limit.
        assertEquals(List.of("2000", "4000", "8000", "16000", "32000"), delays);
        assertTrue(logged("enhance.sdk.applovin_mediation", "[Interstitial] ReloadAdScheduler -> maxReloadAttemptsReached"));
        assertTrue(logged("enhance.sdk.applovin_mediation", "[Rewarded] ReloadAdScheduler -> maxReloadAttemptsReached"));
    }

    // A network that connects reloads the rewarded ad at once
    @Test
    public void networkConnectingReloadsTheRewardedAd() {
        start();
        press("Accept");
        // The network is saved so it can be restored after the outage.
        android.net.NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        idle();
        assertFalse(MainActivity.rewarded.isAvailable(Placement.ANY));
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Each registered NetworkCallback is called directly with the restored network, and the
        // rewarded ad is expected back after one idle.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity()).getNetworkCallbacks()) {
            callback.onAvailable(connectivity().getActiveNetwork());
        }
        idle();
        assertTrue(MainActivity.rewarded.isAvailable(Placement.ANY));
    }

    // Behind a VPN, a managed waterfall keeps MAX unset
    @Test
    public void vpnWithManagedWaterfallKeepsMaxUnset() {
        // The VPN capability is set before start() so the app sees it from its first check.
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity()).setNetworkCapabilities(connectivity().getActiveNetwork(), vpn);
        start();
        press("Accept");
        idle();
        // Even after consent and an idle, MAX stays unconfigured, has no SDK object and never
        // starts a load.
        assertFalse(CommonApplovinMediation.getInstance().isConfigured());
        assertNull(CommonApplovinMediation.getInstance().getApplovinSdk());
        assertFalse(screen().contains("sdkOnLoading"));
    }

    // A show with no ad ready fails and fetches one
    @Test
    public void showWithNoAdReadyFailsAndFetches() {
        start();
        press("Accept");
        // Pressed before any idle, so no interstitial has loaded and the newest screen text is
        // sdkOnFailedToShow.
        press("Show interstitial");
        assertTrue(screen().startsWith("sdkOnFailedToShow"));
        List<String> outcome = new ArrayList<>();
        MainActivity.rewarded.showRewardedAd(new RewardCallback() {
            public void onRewardGranted(int rewardValue, RewardType rewardType) {
            }

            public void onRewardDeclined() {
            }

            public void onServiceNotAvailable() {
                outcome.add("unavailable");
            }
        }, Placement.ANY);
        // A rewarded show with nothing loaded answers onServiceNotAvailable at once.
        assertEquals(List.of("unavailable"), outcome);
        idle();
        // The failed shows started loads, which one idle completes.
        assertTrue(MainActivity.interstitial.showInterstitialAd());
    }

    // An ad that expired, a show that throws and a load that throws leave later loads possible
    @Test
    public void expiredAdsAndThrowingShowsAndLoadsDoNotStopLaterLoads() throws Exception {
        start();
        press("Accept");
        idle();
        // Nulling loadedAd inside the interstitial's adInstance makes the next show return false,
        // and the idle after it must bring a new ad.
        field(field(MainActivity.interstitial, "adInstance"), "loadedAd", (Object) null);
        assertFalse(MainActivity.interstitial.showInterstitialAd());
        idle();
        assertTrue(MainActivity.interstitial.showInterstitialAd());

        // The rewarded instance's handler is nulled for two shows with a null callback, then put
        // back before a third show, after which an idle must leave an ad available.
        Object ad = field(MainActivity.rewarded, "adInstance");
        Object handler = field(ad, "handler");
        field(ad, "handler", (Object) null);
        MainActivity.rewarded.showRewardedAd(null, Placement.ANY);
        MainActivity.rewarded.showRewardedAd(null, Placement.ANY);
        field(ad, "handler", handler);
        MainActivity.rewarded.showRewardedAd(null, Placement.ANY);
        idle();
        assertTrue(MainActivity.rewarded.isAvailable(Placement.ANY));
    }
}
