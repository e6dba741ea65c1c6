/*
 * Keeps the framework's state in static fields: the Application, the foreground activity, the
 * registered SDKs in order, and one app event listener. start binds it to an Application and
 * installs an activity tracker and a default-network callback. Those callbacks, like the consent
 * methods, loop over a copy of the SDK list. Consent comes from preferences (startSdks) or from
 * the user (setDataConsent) and goes to every registered SDK; then each SDK whose canInitializeSdk
 * agrees is initialized. Most methods read application, so start must run first.
 */
package com.sysafen.enhance;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import co.enhance.core.DataConsent;
import co.enhance.core.DataLocationInfo;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The framework the SDKs talk to: it keeps the app and its foreground activity, the enabled SDKs
 * in registration order, their data consent, and hands their events to the app.
 */
public class Enhance {
    private static final String TAG = "enhance";
    private static final String DATA_CONSENT_PREFS = "enh_data_consent";
    private static final String WATERFALL_MANAGED_KEY = "co.enhance.waterfall_managed";
    /**
     * The only intent action that emulateBroadcastReceive handles; other intents return at once.
     */
    private static final String INVOKE_ACTION = "com.sysafen.INVOKE";

    /**
     * Hears the SDK events (sdkOnLoading, sdkOnReady, ...) with their extras.
     */
    public interface AppEventListener {
        void onEnhanceEvent(String event, Bundle extras);
    }

    private static Application application;
    private static Activity foregroundActivity;
    /**
     * Registration order is the order in which SDKs receive consent, lifecycle, network and
     * initialization calls.
     */
    private static final List<Sdk> sdks = new ArrayList<>();
    private static AppEventListener appEventListener;

    /**
     * Starts the framework for the app: tracks its activities and its network.
     *
     * @return true when this app was not started before
     */
    public static boolean start(Application app) {
        // The same Application returns false and changes nothing, so recreating an activity does
        // not register the callbacks a second time; a different Application resets the activity
        // and the SDK list.
        if (application == app) {
            return false;
        }
        application = app;
        foregroundActivity = null;
        sdks.clear();
        app.registerActivityLifecycleCallbacks(new ActivityTracker());

        // ConnectivityManager calls the network callback on its own thread, and posting through
        // this main-looper handler makes SDKs hear networkIsConnected on the main thread, like the
        // activity callbacks.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        getConnectivityManager().registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // onAvailable fires for each network that becomes the default, and right after
                // registration if one already is, so SDKs can hear this more than once.
                mainHandler.post(() -> {
                    for (Sdk sdk : getRegisteredSdks()) {
                        sdk.networkIsConnected();
                    }
                });
            }
        });
        return true;
    }

    public static Context getApplicationContext() {
        return application;
    }

    public static Application getApplicationInstance() {
        return application;
    }

    public static Activity getForegroundActivity() {
        return foregroundActivity;
    }

    public static void setAppEventListener(AppEventListener listener) {
        appEventListener = listener;
    }

    /*       +------+
             | SDKs |
             +------+
    */
    public static void registerSdk(Sdk sdk) {
        // contains compares by equals, so an SDK registered twice is kept once, at its first
        // position.
        if (!sdks.contains(sdk)) {
            sdks.add(sdk);
        }
    }

    public static void unregisterSdk(Sdk sdk) {
        sdks.remove(sdk);
    }

    private static List<Sdk> getRegisteredSdks() {
        // A copy, so an SDK that registers or unregisters from inside one of the loops here does
        // not disturb the iteration.
        return new ArrayList<>(sdks);
    }

    /**
     * Gives every registered SDK its stored data consent, then initializes those that may start.
     */
    public static void startSdks() {
        SharedPreferences prefs = getDataConsentPrefs();
        for (Sdk sdk : getRegisteredSdks()) {
            // Preferences map an SDK id to a DataConsent.Status name written by
            // storeSdkDataConsentResult, and an SDK without an entry keeps the status it has.
            String stored = prefs.getString(sdk.getSdkId(), null);
            if (stored != null) {
                // valueOf throws IllegalArgumentException for text that is not a Status name.
                sdk.setDataConsentStatus(DataConsent.Status.valueOf(stored));
            }
        }
        initializeSdks();
    }

    /**
     * The user's data consent answer: given to every registered SDK, then those that may now
     * start are initialized.
     */
    public static void setDataConsent(boolean optedIn) {
        // true becomes OPTED_IN and false becomes OPTED_OUT; UNKNOWN and SDK_DIALOG_WAITING are
        // never set from here.
        DataConsent.Status status = optedIn ? DataConsent.Status.OPTED_IN : DataConsent.Status.OPTED_OUT;
        for (Sdk sdk : getRegisteredSdks()) {
            sdk.setDataConsentStatus(status);
        }
        // The answer is not written to preferences here; only storeSdkDataConsentResult writes
        // them.
        initializeSdks();
    }

    private static void initializeSdks() {
        for (Sdk sdk : getRegisteredSdks()) {
            // Runs after every consent change, so an SDK whose canInitializeSdk refused earlier is
            // asked again with its new status.
            if (sdk.canInitializeSdk()) {
                sdk.initializeSdk();
            }
        }
    }

    public static void storeSdkDataConsentResult(Sdk sdk) {
        // Keyed by SDK id. apply updates the in-memory preferences at once and writes to disk in
        // the background, and startSdks reads the value back on a later launch.
        getDataConsentPrefs().edit().putString(sdk.getSdkId(), sdk.getDataConsentStatus().name()).apply();
    }

    private static SharedPreferences getDataConsentPrefs() {
        return application.getSharedPreferences(DATA_CONSENT_PREFS, Context.MODE_PRIVATE);
    }

    /*       +--------+
             | Events |
             +--------+
    */
    public static void dispatchEventToApp(String event, Bundle extras) {
        // Events sent before setAppEventListener are dropped, not queued.
        if (appEventListener != null) {
            appEventListener.onEnhanceEvent(event, extras);
        }
    }

    public static void onAdLifecycleEvent(String event, Sdk sdk) {
        Log.d(TAG, "ad lifecycle " + event + " " + sdk);
    }

    /**
     * Handles a command intent as if it had been broadcast. The analytics SDKs that logEvent names
     * are not part of this code: the decoded event is written to the log.
     */
    public static void emulateBroadcastReceive(Activity activity, Intent intent) {
        if (!INVOKE_ACTION.equals(intent.getAction())) {
            return;
        }
        String command = intent.getStringExtra("command");
        if (!"logEvent".equals(command)) {
            Log.w(TAG, "unknown command: " + command);
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        // Reads param1Key/param1Value, param2Key/param2Value and so on, and stops at the first
        // missing key, so keys 1, 2 and 4 give two entries; a repeated key keeps its first
        // position with the last value.
        for (int i = 1; intent.hasExtra("param" + i + "Key"); i++) {
            params.put(intent.getStringExtra("param" + i + "Key"), intent.getStringExtra("param" + i + "Value"));
        }
        Log.i(TAG, "logEvent " + intent.getStringExtra("eventType") + " " + params
                + " to " + intent.getStringArrayListExtra("explicitDeliverySdks"));
    }

    /*       +---------------------+
             | Metadata and network |
             +---------------------+
    */
    private static Bundle getMetadata() {
        try {
            // metaData is null when the manifest has no meta-data for the application.
            return application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the manifest meta-data value as a string, or null when absent
     */
    public static String getStringMetadata(String key) {
        Bundle metadata = getMetadata();
        // Bundle.get returns the value as declared, so a numeric or boolean entry comes back
        // through toString, for example true as "true".
        Object value = metadata == null ? null : metadata.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * @return the manifest meta-data boolean, or false when absent
     */
    public static boolean getBooleanMetadata(String key) {
        Bundle metadata = getMetadata();
        // getBoolean returns the false default for a missing key or for one holding another type.
        return metadata != null && metadata.getBoolean(key, false);
    }

    public static boolean isWaterfallManaged() {
        return getBooleanMetadata(WATERFALL_MANAGED_KEY);
    }

    private static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return null while no network is active, else whether the active network is a VPN
     */
    public static DataLocationInfo getDataLocationInfo() {
        ConnectivityManager connectivityManager = getConnectivityManager();
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return null;
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        // Null capabilities, for example when the network went away between the two calls, count
        // as no VPN.
        return new DataLocationInfo(capabilities != null
                && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
    }

    /**
     * Keeps the foreground activity and hands each activity's lifecycle to the registered SDKs.
     */
    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Created, started and resumed each make the activity the foreground one, so the latest
         * activity to reach any of them wins; pause and stop leave it set.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            foregroundActivity = activity;
            for (Sdk sdk : getRegisteredSdks()) {
                sdk.activityOnCreate(activity, bundle);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            foregroundActivity = activity;
            for (Sdk sdk : getRegisteredSdks()) {
                sdk.activityOnStart(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            foregroundActivity = activity;
            for (Sdk sdk : getRegisteredSdks()) {
                sdk.activityOnResume(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (Sdk sdk : getRegisteredSdks()) {
                sdk.activityOnPause(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (Sdk sdk : getRegisteredSdks()) {
                sdk.activityOnStop(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            for (Sdk sdk : getRegisteredSdks()) {
                sdk.activityOnSaveInstanceState(activity, bundle);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (Sdk sdk : getRegisteredSdks()) {
                sdk.activityOnDestroy(activity);
            }
            // Cleared only when the destroyed activity is still the one held, so destroying an
            // older activity keeps the newer one.
            if (foregroundActivity == activity) {
                foregroundActivity = null;
            }
        }
    }
}
