/*
 * Adapts an AppLovin MAX rewarded ad unit to the RewardedAdSdk base class, mapping SDK callbacks
 * onto onRewardedAd* events that carry a Placement. The constructor hooks SDK init to fetchAd.
 * initializeSdkImpl builds the reload scheduler, the ad and its listener, and only then sets
 * m_isConfigured. Every load runs through fetchAd, whose guards on m_isReady, m_isStateKnown and
 * m_isShowing allow one request at a time and none while an ad is on screen. The placement passed
 * to showRewardedAd is kept for the display, click and display-failure callbacks, while ready and
 * unavailable events always use Placement.ANY.
 */
package com.sysafen.thirdparty.rewarded;

import android.app.Activity;

import co.enhance.core.DataConsent;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.thirdparty.common.CommonApplovinMediation;
import com.sysafen.thirdparty.common.CommonApplovinMediation.ReloadAdScheduler;

public class RewardedApplovinMediation extends RewardedAdSdk {

    /**
     * adTypeEnabled comes from metadata; when it is false, fetchAd and both load callbacks return.
     * m_isShowing lasts from showAd until the ad is hidden or fails to display, and blocks fetchAd
     * during that time.
     */
    private boolean                                     m_isReady = false,
                                                        m_isConfigured,
                                                        adTypeEnabled,
                                                        m_isShowing;
    private AppLovinSdk.SdkInitializationListener       sdkInitListener;
    private String                                      adUnitId;
    private MaxRewardedAd                               adInstance;
    private MaxRewardedAdListener                       adListener;
    private ReloadAdScheduler                           reloadAdScheduler;
    /**
     * Null until the first showRewardedAd reaches the show branch. Afterwards it keeps the last
     * shown placement, since nothing clears it.
     */
    private Placement                                   m_showingEnhancePlacement;

    /**
     * Starts true so that the first fetchAd can load. It is false only between a request and its
     * load callback, or until a loadAd that threw resets it.
     */
    private boolean                                     m_isStateKnown = true;

    /**
     * Registers with the shared CommonApplovinMediation so that SDK init triggers fetchAd. That
     * fetchAd does nothing if init fires before initializeSdkImpl has set m_isConfigured.
     */
    public RewardedApplovinMediation() {

        sdkInitListener = new AppLovinSdk.SdkInitializationListener() {

            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {

                fetchAd();
            }
        };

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

        // Metadata is read through InterstitialAdSdk's helpers under rewarded-specific keys. A
        // missing ad unit id or a false enabled flag skips the whole setup below.
        adUnitId = InterstitialAdSdk.getStringMetadata("co.enhance.applovin_mediation.rewarded.ad_unit_id");
        adTypeEnabled = InterstitialAdSdk.getBooleanMetadata("co.enhance.applovin_mediation.rewarded.enabled");

        if (adUnitId != null &&
            adTypeEnabled  &&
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
                                            logDebug("[Rewarded] ReloadAdScheduler -> reloadAd");
                                            fetchAd();
                                        }

                                        @Override
                                        public void onMaxReloadAttemptsReached() {
                                            logDebug("[Rewarded] ReloadAdScheduler -> maxReloadAttemptsReached");
                                        }
                                    })
                                    .build();


                AppLovinSdk sdk = CommonApplovinMediation.getInstance().getApplovinSdk();
                // The rewarded ad object is obtained through MaxRewardedAd.getInstance for this ad
                // unit, the shared SDK and the foreground activity, rather than constructed
                // directly.
                adInstance = MaxRewardedAd.getInstance(adUnitId, sdk, activity);

                adInstance.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {
                        CommonApplovinMediation.getInstance().onAdRevenuePaid(ad);
                    }
                });

                adListener = new MaxRewardedAdListener() {

                    @Override
                    public void onUserRewarded(MaxAd ad, MaxReward reward) {
                        logDebug("[Rewarded] onUserRewarded");
                        int givenQuantity = 0;
                        onRewardedAdGranted(givenQuantity, RewardType.ITEM);
                    }

                    @Override
                    public void onAdLoaded( MaxAd ad ) {

                        if (!adTypeEnabled)
                        {
                            // #adapter disabled
                            return;
                        }

                        logDebug("[Rewarded] onAdLoaded");

                        // A repeated load callback while an ad is already ready is dropped, so
                        // only one ready event is sent per loaded ad.
                        if(m_isReady) { return; }

                        m_isReady = true;
                        m_isStateKnown = true;
                        // Ready is reported for Placement.ANY because one loaded ad serves every
                        // placement; isAvailable likewise ignores its argument.
                        onRewardedAdReady(Placement.ANY);

                        reloadAdScheduler.reset();
                    }

                    @Override
                    public void onAdLoadFailed( String adUnitId, final MaxError error ) {

                        if (!adTypeEnabled)
                        {
                            // #adapter disabled
                            return;
                        }

                        logDebug("[Rewarded] onAdLoadFailed [errorCode: "+error.getCode()+", errorMessage: "+error.getMessage()+", adLoadFailureInfo: "+error.getAdLoadFailureInfo()+"]");

                        // Marking the state known again lets the scheduled retry's fetchAd pass
                        // its pending guard.
                        m_isReady = false;
                        m_isStateKnown = true;
                        onRewardedAdUnavailable(Placement.ANY);

                        reloadAdScheduler.scheduleNextAttempt();
                    }

                    @Override
                    public void onAdDisplayed( MaxAd ad) {

                        logDebug("[Rewarded] onAdDisplayed");

                        // Uses the placement stored by showRewardedAd just before showAd was
                        // called.
                        onRewardedAdShowing(m_showingEnhancePlacement);
                        CommonApplovinMediation.getInstance().logAdImpressionEvent(ad, "RewardedAd");
                    }

                    @Override
                    public void onAdHidden( MaxAd ad) {

                        logDebug("[Rewarded] onAdHidden");

                        // Cleared before fetchAd, whose showing guard would otherwise drop the
                        // load for the next ad.
                        m_isShowing = false;

                        onRewardedAdCompleted();

                        fetchAd();
                    }

                    @Override
                    public void onAdClicked( MaxAd ad) {

                        logDebug("[Rewarded] onAdClicked");

                        onRewardedAdClicked(m_showingEnhancePlacement);
                    }

                    // Video start and completion events are not used; the reward arrives through
                    // onUserRewarded.
                    @Override
                    public void onRewardedVideoStarted(MaxAd maxAd) {

                    }

                    @Override
                    public void onRewardedVideoCompleted(MaxAd maxAd) {

                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                        logDebug("[Rewarded] onAdDisplayFailed [errorCode: "+error.getCode()+", errorMessage: "+error.getMessage()+", adLoadFailureInfo: "+error.getAdLoadFailureInfo()+"]");

                        // A display failure leaves no usable ad: all flags return to idle, the
                        // caller's placement gets the failure, and a new load starts.
                        m_isReady = false;
                        m_isStateKnown = true;
                        m_isShowing = false;
                        onRewardedAdFailedToShow(m_showingEnhancePlacement);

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

            logDebug("rewarded ad not configured");
        }
    }

    /**
     * Starts one load only when the adapter is configured and enabled, no ad is ready, no load is
     * pending and no ad is showing; each failed guard logs its reason and returns. Setting
     * m_isStateKnown to false before loadAd blocks further requests until a load callback sets it
     * back.
     */
    private void fetchAd() {

        try
        {
            logDebug("[Rewarded] Fetch ad");

            if(!m_isConfigured) {
                // #skip return
                logDebug("[Rewarded] Can't load ad. Reason: Adapter is not configured yet.");
                return;
            }

            if (!adTypeEnabled)
            {
                // #adapter disabled
                logDebug("[Rewarded] Can't load ad. Reason: Adapter is disabled.");
                return;
            }

            if(m_isReady) {
                // #skip return
                logDebug("[Rewarded] Can't load ad. Reason: Ad is already loaded.");
                return;
            }

            if(!m_isStateKnown) {
                // #pending return
                logDebug("[Rewarded] Can't load ad. Reason: Ad was aready requested to load and not finish yet.");
                return;
            }

            if(m_isShowing){
                logDebug("Ad is showing. Ignore ad load call.");
                return;
            }

            m_isStateKnown = false;

            // Loading is announced before the request, so it comes before the ready or unavailable
            // event sent by the load callbacks.
            onRewardedAdLoading();

            adInstance.loadAd();
        }
        catch (Exception e)
        {
            // Clearing the pending flag keeps a loadAd that threw from blocking every later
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
    public boolean isAvailable(Placement placement) {

        if(m_isConfigured && m_isReady && adInstance != null && adInstance.isReady()){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void showRewardedAd(RewardCallback callback, Placement placement) {

        initCallbacks(callback, placement);

        if(m_isConfigured && adInstance != null && m_isReady && adInstance.isReady()){

            try
            {
                // Stored before showAd so the display and click callbacks can report the caller's
                // placement. Unavailability is still announced for Placement.ANY. Clearing
                // m_isReady sends a repeated show to the failure branch.
                m_showingEnhancePlacement = placement;

                m_isShowing = true;

                onRewardedAdUnavailable(Placement.ANY);
                m_isReady = false;

                adInstance.showAd();
            }
            catch (Exception e)
            {
                // A step in the try threw: the showing flag is undone and the failure is reported
                // for the caller's placement.
                e.printStackTrace();
                m_isShowing = false;
                onRewardedAdFailedToShow(placement);
            }
            catch (Error e)
            {
                e.printStackTrace();
                m_isShowing = false;
                onRewardedAdFailedToShow(placement);
            }
        }else{

            logDebug("not configured");
            // A failed show starts a fetch so a later request can succeed. An ad that the SDK no
            // longer holds (expired) is not ready any more.
            m_isReady = false;
            onRewardedAdFailedToShow(placement);
            fetchAd();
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
     * Consent status is read from the shared CommonApplovinMediation, the same source the
     * interstitial adapter uses.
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
    public void networkIsConnected() {

        if(m_isConfigured) {
            logDebug("networkIsConnected: load rewarded ad");
            fetchAd();
        }
    }

    @Override
    public boolean autoConfirmDataConsentOptIn() { return true; }

    @Override
    public void forceHide() { }
}
