/*
 * Starts the AppLovin SDK for MAX mediation and shares it with the per-format ad code. Setup runs
 * only if location info allows it, a key exists and at least one ad format is enabled. The SDK's
 * single init callback hands its configuration to every listener registered through
 * addAdTypeSdkInitListener, so a listener must be added before that callback runs. The first
 * instance built becomes a static singleton, and logAdImpressionEvent reaches the SDK through it.
 * Consent changes set the AppLovin user-consent flag, and revenue events go out as an emulated
 * broadcast intent. ReloadAdScheduler is a separate retry timer, set up through a builder, that
 * waits longer before each reload.
 */
package com.sysafen.thirdparty.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.enhance.core.DataConsent;
import co.enhance.core.DataLocationInfo;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.sdks.implementation.OverlayAdSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.tracking.EnhanceEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CommonApplovinMediation extends CommonSdk {
    public static final String SDK_ID = "applovin_mediation";
    public static final String SDK_NAME = "Applovin Mediation";
    public static final String SDK_VERSION = "11.3.0";
    public static final String INTERSTITIAL_AD_TYPE = "InterstitialAd";
    public static final String REWARDED_AD_TYPE = "RewardedAd";
    public static final String BANNER_AD_TYPE = "BannerAd";
    private String sdkKey;
    /**
     * Set once initializeSdk returns without throwing, which can be before the init callback has
     * run.
     */
    boolean m_configured;
    private boolean interstitialEnabled;
    private boolean rewardedEnabled;
    private boolean bannerEnabled;
    private boolean creativeDebuggerEnabled;
    /**
     * Being a set, the same listener added twice is notified once. Listeners added after the
     * callback has run are never notified.
     */
    private Set<AppLovinSdk.SdkInitializationListener> adTypeSdkInitListeners = new HashSet<>();
    private AppLovinSdk applovinSdk;
    /**
     * this method is called to request the SDK initialize itself
     */
    protected void initializeSdkImpl() {
        DataLocationInfo location = Enhance.getDataLocationInfo();
        // A null location always skips setup. Otherwise setup is blocked only when the user is on
        // a VPN and the waterfall is managed. For example, VPN on with an unmanaged waterfall
        // still proceeds.
        if (location != null && (!location.isVpn() || !Enhance.isWaterfallManaged())) {
            sdkKey = Enhance.getStringMetadata("co.enhance.applovin_mediation.sdk_key");
            interstitialEnabled = InterstitialAdSdk.getBooleanMetadata("co.enhance.applovin_mediation.interstitial.enabled");
            rewardedEnabled = RewardedAdSdk.getBooleanMetadata("co.enhance.applovin_mediation.rewarded.enabled");
            bannerEnabled = OverlayAdSdk.getBooleanMetadata("co.enhance.applovin_mediation.banner.enabled");
            creativeDebuggerEnabled = InterstitialAdSdk.getBooleanMetadata("co.enhance.applovin_mediation.ad_review.creative_debugger.enabled");
            Activity context = Enhance.getForegroundActivity();
            // Needs a key and at least one of the three formats; the creative-debugger flag alone
            // is not enough.
            if ((sdkKey != null) && (interstitialEnabled || rewardedEnabled || bannerEnabled)) {
                try {
                    logDebug("initialize SDK");

                    logDebug("Applovin MAX AdReview's Creative Debugger enabled: " + creativeDebuggerEnabled);

                    applovinSdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(context), context);
                    // The mediation provider is set on the instance before initializeSdk starts.
                    applovinSdk.setMediationProvider("max");

                    AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                            logDebug("onSdkInitialized");
                            // The debugger is turned off only when its metadata flag is false, and
                            // only once initialization has finished.
                            if (!creativeDebuggerEnabled) {
                                try {
                                    applovinSdk.getSettings().setCreativeDebuggerEnabled(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (Error e) {
                                    e.printStackTrace();
                                }
                            }

                            // Every listener receives the same configuration object; null entries
                            // are skipped.
                            for (AppLovinSdk.SdkInitializationListener listener: adTypeSdkInitListeners) {
                                if (listener != null) {
                                    listener.onSdkInitialized(configuration);
                                }
                            }
                        }
                    });

                    m_configured = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            } else {
                logDebug("not configured");
            }
        } else {
            // Logs the VPN flag and the waterfall-managed flag, separated by "::".
            logDebug("Can't use Applovin MAX [" + (location != null && location.isVpn()) + "::" + Enhance.isWaterfallManaged() + "]");
        }
    }

    /**
     * this method gives implementation classes the opportunity to respond to changes in data consent status
     * (consent type was already validated before this is called)
     */
    protected void onDataConsentStatusChange(DataConsent.Status oldStatus, DataConsent.Status newStatus) {
        try {
            // Any status other than OPTED_IN, opted-out included, records no consent.
            if (newStatus == DataConsent.Status.OPTED_IN) {
                AppLovinPrivacySettings.setHasUserConsent( true, Enhance.getApplicationInstance() );
            } else {
                AppLovinPrivacySettings.setHasUserConsent( false, Enhance.getApplicationInstance() );
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /************************************************
     * instance accessor
     ***********************************************/
    // member variables
    static CommonApplovinMediation m_instance;

    // constructor
    public CommonApplovinMediation() {
        // Only the first constructed instance is kept, and getInstance returns null until one
        // exists.
        if(m_instance == null) {
            m_instance = this;
        }
    }

    // access to singleton
    public static CommonApplovinMediation getInstance() { return m_instance; }

    /************************************************
     * SDK methods
     ***********************************************/
    public String getSdkId() { return SDK_ID; }
    public String getSdkName() { return SDK_NAME; }
    public String getSdkVersion() { return SDK_VERSION; }
    public boolean requiresWaterfallSdkConfigToInit() { return false; }
    public boolean requiresDataConsent() { return true; }
    public DataConsent.Type getRecommendedDataConsentType() { return DataConsent.Type.API; }
    public boolean autoConfirmDataConsentOptIn() { return true; }
    public boolean isConfigured() { return m_configured; }

    // Method for converting density-independent pixels to pixels
    public static float pxFromDp(final float dp) {
        // Scales by screen density; for example, 16 dp at density 2.0 gives 32 px.
        return dp * Enhance.getApplicationContext().getResources().getDisplayMetrics().density;
    }

    public void onAdRevenuePaid(MaxAd ad) {
        double revenue = ad.getRevenue(); // In USD
        String countryCode = AppLovinSdk.getInstance(Enhance.getApplicationContext()).getConfiguration().getCountryCode();
        String networkName = ad.getNetworkName();
        String adUnitId = ad.getAdUnitId();
        MaxAdFormat format = ad.getFormat();
        String placement = ad.getPlacement();
        String networkPlacement = ad.getNetworkPlacement();
        Double adRevenue = ad.getRevenue();

        // The intent names the logEvent command, an event type, two explicit delivery SDK ids and
        // seven numbered key/value pairs.
        Intent intent = new Intent("com.sysafen.INVOKE");
        intent.putExtra("command", "logEvent");
        intent.putExtra("eventType", "ad_revenue_paid");
        ArrayList<String> deliverySdks = new ArrayList<>();
        deliverySdks.add("adjust");
        deliverySdks.add("firebase");
        intent.putStringArrayListExtra("explicitDeliverySdks", deliverySdks);
        intent.putExtra("param1Key", "adSource");
        intent.putExtra("param1Value", networkName);
        intent.putExtra("param2Key", "adUnitId");
        intent.putExtra("param2Value", adUnitId);
        intent.putExtra("param3Key", "adRevenue");
        // Concatenating with the empty string turns the boxed revenue into text, so 0.0123 becomes
        // "0.0123".
        intent.putExtra("param3Value", "" + adRevenue);
        intent.putExtra("param4Key", "adPlacement");
        intent.putExtra("param4Value", placement);
        intent.putExtra("param5Key", "adPlatform");
        intent.putExtra("param5Value", "Applovin");
        intent.putExtra("param6Key", "adFormat");
        intent.putExtra("param6Value", format.getLabel());
        intent.putExtra("param7Key", "currencyCode");
        intent.putExtra("param7Value", "USD");
        // With no foreground activity the event is dropped without being queued.
        if (Enhance.getForegroundActivity() != null) {
            Enhance.emulateBroadcastReceive(Enhance.getForegroundActivity(), intent);
        }
    }

    public void logAdImpressionEvent(MaxAd ad, String adType) {
        try {
            double revenue = ad.getRevenue(); // In USD
            // If the singleton or its SDK is null, this throws; the catch below then swallows it
            // and nothing is logged.
            String countryCode = getInstance().getApplovinSdk().getConfiguration().getCountryCode();
            String networkName = ad.getNetworkName();
            String adUnitId = ad.getAdUnitId();
            MaxAdFormat format = ad.getFormat();
            String placement = ad.getPlacement();

            // Prefixes the network name, so a network "Foo" gives the source "applovin.Foo".
            String adSource = "applovin." + networkName;
            // log impression session event
            EnhanceEvent.getInstance().logSessionEvent("lifecycle_ad_showing",adSource,adType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAdTypeSdkInitListener(AppLovinSdk.SdkInitializationListener sdkInitListener) {
        adTypeSdkInitListeners.add(sdkInitListener);
    }

    public AppLovinSdk getApplovinSdk() {
        return applovinSdk;
    }

    public static class ReloadAdScheduler {
        public static class Builder {
            private ReloadAdScheduler instance;

            public Builder() {
                instance = new ReloadAdScheduler();
            }

            public Builder setMaxReloads(int max) {
                this.instance.maxReloads = max;
                return this;
            }

            public Builder setStartReloadDelay(int millis) {
                this.instance.startReloadDelay = millis;
                return this;
            }

            public Builder setReloadDelay(int millis) {
                this.instance.reloadDelay = millis;
                return this;
            }

            public Builder setNextDelayMultiplier(int multiplier) {
                this.instance.nextDelayMultiplier = multiplier;
                return this;
            }

            public Builder setListener(ReloadAdSchedulerListener listener) {
                this.instance.listener = listener;
                return this;
            }

            /**
             * Hands over the instance and forgets it. A second build returns null, and a setter
             * called after build throws NullPointerException.
             */
            public ReloadAdScheduler build() {
                ReloadAdScheduler r = this.instance;
                this.instance = null;
                return r;
            }
        }

        private final String TAG = "ApplovinMediation";
        private ReloadAdSchedulerListener listener;
        private int maxReloads;
        private long startReloadDelay; // millis. Base delay added to every reload attempt
        private long reloadDelay; // millis. The first attempt waits startReloadDelay + reloadDelay
        /**
         * Multiplies only the part of the previous delay above startReloadDelay; the base is added
         * back unscaled.
         */
        private int nextDelayMultiplier;
        private long lastStartedAttemptTimestamp;
        private int currentAttempts = 0;
        private long nextAttemptDelay = 0;
        private Runnable scheduledRunnable = null;
        /**
         * Bound to the main looper, so reload callbacks run on the main thread whatever thread
         * schedules them.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        public ReloadAdScheduler() {
            // Runs before the builder sets any field, so nextAttemptDelay starts at 0. The first
            // attempt ignores that value anyway.
            this.reset();
        }

        /**
         * After a reset, the next scheduleNextAttempt counts as attempt 1 again and any pending
         * reload is cancelled.
         */
        public void reset() {
            currentAttempts = 0;
            nextAttemptDelay = startReloadDelay;
            try {
                if (scheduledRunnable != null) {
                    handler.removeCallbacks(scheduledRunnable);
                    scheduledRunnable = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void scheduleNextAttempt() {
            // The count and timestamp advance even on the call that exceeds maxReloads.
            currentAttempts++;
            lastStartedAttemptTimestamp = System.currentTimeMillis();
            if (currentAttempts <= maxReloads) {
                // Example with start 1000, reload 2000 and multiplier 2: attempt 1 waits 3000 ms,
                // attempt 2 waits 1000+(3000−1000)×2 = 5000 ms, attempt 3 waits 9000 ms. With
                // maxReloads 3, the fourth call reports the limit instead.
                nextAttemptDelay = startReloadDelay + (currentAttempts == 1 ? reloadDelay : (nextAttemptDelay - startReloadDelay) * nextDelayMultiplier);

                try {
                    Log.d(TAG, "ReloadAdScheduler::scheduleNextAttempt [delay: " + nextAttemptDelay + "]");
                    // Cancels any pending reload first, so at most one is waiting at a time.
                    if (scheduledRunnable != null) {
                        handler.removeCallbacks(scheduledRunnable);
                        scheduledRunnable = null;
                    }
                    scheduledRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before the listener runs, so a reset or new schedule made
                            // from inside the listener finds nothing stale to cancel.
                            scheduledRunnable = null;
                            listener.onReloadAd();
                        }
                    };
                    handler.postDelayed(scheduledRunnable, nextAttemptDelay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Runs synchronously on the caller's thread and needs a listener to have been set.
                listener.onMaxReloadAttemptsReached();
            }
        }

        public boolean isActive() {
            // True from the first scheduleNextAttempt until reset.
            return currentAttempts > 0;
        }

        public long getMillisFromStartedLastAttempt() {
            // Before any attempt the timestamp is 0, so this returns the current epoch millis.
            return System.currentTimeMillis() - lastStartedAttemptTimestamp;
        }

        public long getReloadDelay() {
            return reloadDelay;
        }

        public interface ReloadAdSchedulerListener {
            void onReloadAd();

            void onMaxReloadAttemptsReached();
        }
    }
}
