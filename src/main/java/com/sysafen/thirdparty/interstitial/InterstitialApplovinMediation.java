/*
 * Adapts an AppLovin MAX interstitial ad unit to the InterstitialAdSdk base class by turning SDK
 * callbacks into onInterstitial* events. The constructor registers with the shared
 * CommonApplovinMediation so that the first load starts once the SDK reports it has initialized.
 * initializeSdkImpl reads the ad unit id and enabled flag from metadata, then builds the reload
 * scheduler, the ad object and its listener. Every load goes through fetchAd, which the init
 * listener, the scheduler, the hide callback and failed shows all call. The flags m_isReady,
 * m_isStateKnown and m_isShowing are shared by these paths; they keep one load in flight at a time
 * and none while an ad is on screen.
 */
package com.sysafen.thirdparty.interstitial;

import android.app.Activity;

import co.enhance.core.DataConsent;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.thirdparty.common.CommonApplovinMediation;
import com.sysafen.thirdparty.common.CommonApplovinMediation.ReloadAdScheduler;

public class InterstitialApplovinMediation extends InterstitialAdSdk {

    /**
     * m_isReady means a loaded ad is waiting to be shown. m_isConfigured becomes true only after
     * initializeSdkImpl has built everything. m_isShowing lasts from showAd until the ad is hidden
     * or fails to display.
     */
    private boolean                                     m_isReady = false,
                                                        m_isConfigured,
                                                        m_isShowing;
    private AppLovinSdk.SdkInitializationListener       sdkInitListener;
    private String                                      adUnitId;
    private MaxInterstitialAd                           adInstance;
    /**
     * Read from metadata. When false, fetchAd and both load callbacks return without changing any
     * state.
     */
    private boolean                                     adTypeEnabled;
    private MaxAdListener adListener;
    private ReloadAdScheduler reloadAdScheduler;

    /**
     * Starts true so the first fetchAd may issue a load. fetchAd clears it before loadAd, and the
     * load callbacks, or a loadAd that throws, set it back.
     */
    private boolean                                     m_isStateKnown = true;

    /**
     * If the SDK reports init before initializeSdkImpl has run, the fetchAd it triggers returns
     * early because m_isConfigured is still false.
     */
    public InterstitialApplovinMediation() {

        sdkInitListener = new AppLovinSdk.SdkInitializationListener() {

            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {

                fetchAd();
            }
        };

        // Both Exception and Error are caught and printed, so the constructor completes even when
        // registration fails.
        try {

            CommonApplovinMediation.getInstance().addAdTypeSdkInitListener(sdkInitListener);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initializeSdkImpl() {

        adUnitId = getStringMetadata("co.enhance.applovin_mediation.interstitial.ad_unit_id");
        adTypeEnabled = getBooleanMetadata("co.enhance.applovin_mediation.interstitial.enabled");

        // All four conditions must hold. Otherwise nothing is built, m_isConfigured stays false,
        // and every later fetchAd or show returns early.
        if (adUnitId != null &&
            adTypeEnabled &&
            CommonApplovinMediation.getInstance() != null &&
            CommonApplovinMediation.getInstance().isConfigured()) {

            try
            {
                final Activity activity = Enhance.getForegroundActivity();

                // Values handed to the scheduler: no start delay, a first reload delay of 2 * 1000
                // = 2000, maxReloads of 5 and a delay multiplier of 2.
                int startReloadDelay = 0;
                int firstReloadDelay = 2 * 1000;
                int maxReloads = 5;
                int nextDelayMultiplier = 2;

                reloadAdScheduler = new ReloadAdScheduler.Builder()
                        .setMaxReloads(Integer.MAX_VALUE)
                        .setStartReloadDelay(startReloadDelay)
                        .setReloadDelay(firstReloadDelay)
                        .setMaxReloads(maxReloads)
                        .setNextDelayMultiplier(nextDelayMultiplier)
                        .setListener(new ReloadAdScheduler.ReloadAdSchedulerListener() {
                            @Override
                            public void onReloadAd() {
                                logDebug("[Interstitial] ReloadAdScheduler -> reloadAd");
                                fetchAd();
                            }

                            @Override
                            public void onMaxReloadAttemptsReached() {
                                logDebug("[Interstitial] ReloadAdScheduler -> maxReloadAttemptsReached");
                            }
                        })
                        .build();


                AppLovinSdk sdk = CommonApplovinMediation.getInstance().getApplovinSdk();
                adInstance = new MaxInterstitialAd(adUnitId, sdk, activity );

                adInstance.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {
                        CommonApplovinMediation.getInstance().onAdRevenuePaid(ad);
                    }
                });


                adListener = new MaxAdListener() {

                    @Override
                    public void onAdLoaded( MaxAd ad ) {

                        if (!adTypeEnabled)
                        {
                            // #adapter disabled
                            return;
                        }

                        logDebug("[Interstitial] onAdLoaded");

                        // A repeated load callback while an ad is already ready is dropped, so
                        // listeners hear one ready event per loaded ad.
                        if(m_isReady) { return; }

                        m_isReady = true;
                        m_isStateKnown = true;
                        onInterstitialReady();

                        reloadAdScheduler.reset();
                    }

                    @Override
                    public void onAdLoadFailed( String adUnitId, final MaxError error ) {

                        if (!adTypeEnabled)
                        {
                            // #adapter disabled
                            return;
                        }

                        logDebug("[Interstitial] onAdLoadFailed [errorCode: "+error.getCode()+", errorMessage: "+error.getMessage()+", adLoadFailureInfo: "+error.getAdLoadFailureInfo()+"]");

                        // Setting m_isStateKnown back to true is what lets the scheduled retry's
                        // fetchAd pass its pending guard.
                        m_isReady = false;
                        m_isStateKnown = true;
                        onInterstitialUnavailable();

                        reloadAdScheduler.scheduleNextAttempt();
                    }

                    @Override
                    public void onAdDisplayed( MaxAd ad) {

                        logDebug("[Interstitial] onAdDisplayed");

                        onInterstitialShowing();
                        CommonApplovinMediation.getInstance().logAdImpressionEvent(ad, "InterstitialAd");
                    }

                    @Override
                    public void onAdHidden( MaxAd ad) {

                        logDebug("[Interstitial] onAdHidden");

                        // m_isShowing must be cleared before fetchAd, because its showing guard
                        // would otherwise drop the load for the next ad.
                        m_isShowing = false;

                        onInterstitialCompleted();

                        fetchAd();
                    }

                    @Override
                    public void onAdClicked( MaxAd ad) {

                        logDebug("[Interstitial] onAdClicked");

                        onInterstitialClicked();
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                        logDebug("[Interstitial] onAdDisplayFailed [errorCode: "+error.getCode()+", errorMessage: "+error.getMessage()+", adLoadFailureInfo: "+error.getAdLoadFailureInfo()+"]");

                        // A display failure leaves no usable ad, so all three flags return to idle
                        // and a new load starts at once.
                        m_isReady = false;
                        m_isStateKnown = true;
                        m_isShowing = false;
                        onInterstitialFailedToShow();

                        fetchAd();
                    }
                };

                adInstance.setListener(adListener);

                m_isConfigured = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            catch (Error e)
            {
                e.printStackTrace();
            }
        }else{

            logDebug("interstitials not configured");
        }
    }

    /**
     * Starts one load only when the adapter is configured and enabled, no ad is ready, no load is
     * pending and no ad is showing; each failed guard logs its reason and returns. Setting
     * m_isStateKnown to false before loadAd blocks a second request until a load callback sets it
     * back.
     */
    private void fetchAd() {

        try
        {
            logDebug("[Interstitial] Fetch ad");

            if(!m_isConfigured) {
                // #error return
                logDebug("[Interstitial] Can't load ad. Reason: Adapter is not configured yet.");
                return;
            }

            if (!adTypeEnabled)
            {
                // #adapter disabled
                logDebug("[Interstitial] Can't load ad. Reason: Adapter is disabled.");
                return;
            }

            if(m_isReady) {
                // #ready return
                logDebug("[Interstitial] Can't load ad. Reason: Ad is already loaded.");
                return;
            }

            if(!m_isStateKnown) {
                // #pending return
                logDebug("[Interstitial] Can't load ad. Reason: Ad was aready requested to load and not finish yet.");
                return;
            }

            if(m_isShowing){
                logDebug("Ad is showing. Ignore ad load call.");
                return;
            }

            m_isStateKnown = false;

            onInterstitialLoading();

            adInstance.loadAd();
        }
        catch (Exception e)
        {
            // Clearing the pending flag here keeps a loadAd that threw from blocking every later
            // fetchAd.
            e.printStackTrace();
            m_isStateKnown = true;
        }
        catch (Error e)
        {
            e.printStackTrace();
            m_isStateKnown = true;
        }
    }

    @Override
    public boolean showInterstitialAd() {
        return showInterstitialAd(null);
    }

    @Override
    public boolean showInterstitialAd(String placement) {

        if(m_isConfigured && adInstance != null && m_isReady && adInstance.isReady()){

            try
            {
                logDebug("show");

                // m_isShowing is set first so that any fetchAd reached during display is ignored.
                // Clearing m_isReady before showAd sends a second show call during display to the
                // failure branch.
                m_isShowing = true;

                onInterstitialUnavailable();
                m_isReady = false;
                adInstance.showAd();

                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            catch (Error e)
            {
                e.printStackTrace();
            }

            // Reached only when a step inside the try threw: the showing flag is undone and the
            // failure is reported.
            m_isShowing = false;
            onInterstitialFailedToShow();

            return false;
        }else{

            // A failed show also starts a fetch, so a later show can succeed. An ad that the SDK
            // no longer holds (expired) is not ready any more.
            logDebug("not configured");
            m_isReady = false;
            onInterstitialFailedToShow();
            fetchAd();

            return false;
        }
    }

    @Override
    public boolean requiresWaterfallSdkConfigToInit() { return false; }

    @Override
    public String getSdkId() {
        return "applovin_mediation";
    }

    @Override
    public String getSdkVersion() {
        return "11.3.0";
    }

    @Override
    public String getSdkName() {
        return "Applovin Mediation";
    }

    /**
     * Consent status comes from the shared CommonApplovinMediation, the same source the rewarded
     * adapter reads.
     */
    @Override
    public DataConsent.Status getDataConsentStatus() {

        return CommonApplovinMediation.getInstance().getDataConsentStatus();
    }

    @Override
    protected void onDataConsentStatusChange(DataConsent.Status oldConsentStatus, DataConsent.Status newConsentStatus) {
        // Nothing to do
    }

    @Override
    public boolean requiresDataConsent() { return true; }

    @Override
    public DataConsent.Type getRecommendedDataConsentType() { return DataConsent.Type.API; }

    @Override
    public boolean autoConfirmDataConsentOptIn() { return true; }

    @Override
    public void forceHide() { }

}
