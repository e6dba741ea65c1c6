/*
 * Base for interstitial ad SDKs. Subclasses implement showing and force-hiding, and report each
 * stage through the final onInterstitial methods, which forward one to one to the matching onSdk
 * events of Sdk. getSdkType returns "release" and autoEnable returns true, so MainActivity enables
 * such an adapter as soon as it is created.
 */
package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

/**
 * An SDK that shows full-screen interstitial ads.
 */
public abstract class InterstitialAdSdk extends Sdk {

    @Override
    public String getSdkType() {
        return "release";
    }

    @Override
    public boolean autoEnable() {
        return true;
    }

    public abstract boolean showInterstitialAd();

    public abstract boolean showInterstitialAd(String placement);

    public abstract void forceHide();

    protected final void onInterstitialLoading() {
        onSdkLoading();
    }

    protected final void onInterstitialReady() {
        onSdkReady();
    }

    protected final void onInterstitialUnavailable() {
        onSdkUnavailable();
    }

    protected final void onInterstitialShowing() {
        onSdkShowing();
    }

    protected final void onInterstitialClicked() {
        onSdkClicked();
    }

    protected final void onInterstitialCompleted() {
        onSdkCompleted();
    }

    protected final void onInterstitialFailedToShow() {
        onSdkFailedToShow();
    }
}
