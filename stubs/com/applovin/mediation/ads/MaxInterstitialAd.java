// Stand-in for the AppLovin MAX SDK 11.3.0, which is not served and whose ad servers cannot be
// reached here: only the members the connectors call, answering on the main looper as the real
// SDK does asynchronously. It shows no ads and has no network of its own.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends MaxFullscreenAd {

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, activity);
    }
}
