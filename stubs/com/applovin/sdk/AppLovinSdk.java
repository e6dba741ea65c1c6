// Stand-in for the AppLovin MAX SDK 11.3.0, which is not served and whose ad servers cannot be
// reached here: only the members the connectors call, answering on the main looper as the real
// SDK does asynchronously. It shows no ads and has no network of its own.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    private final Context context;
    private final String sdkKey;
    private final AppLovinSdkSettings settings;
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings, Context context) {
        this.sdkKey = sdkKey;
        this.settings = settings;
        this.context = context;
    }

    /**
     * The app's one SDK object; a new one for another app.
     */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppLovinSdk(sdkKey, settings, app);
        }
        return instance;
    }

    public static AppLovinSdk getInstance(Context context) {
        return getInstance(null, new AppLovinSdkSettings(context), context);
    }

    /**
     * Returns at once; the listener hears of the initialized SDK later on the main looper.
     */
    public static void initializeSdk(final Context context, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AppLovinSdk sdk = getInstance(context);
            Log.d("AppLovinSdk", "initialized [sdkKey: " + sdk.sdkKey + ", mediation: " + sdk.mediationProvider + "]");
            if (listener != null) {
                listener.onSdkInitialized(sdk.configuration);
            }
        });
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }
}
