// Stand-in for the AppLovin MAX SDK 11.3.0, which is not served and whose ad servers cannot be
// reached here: only the members the connectors call, answering on the main looper as the real
// SDK does asynchronously. It shows no ads and has no network of its own.
package com.applovin.mediation.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * The load and show cycle the interstitial and rewarded stand-ins share.
 */
abstract class MaxFullscreenAd {
    static final int NO_NETWORK = -1009;
    static final int AD_NOT_READY = -23;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format, Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.context = context.getApplicationContext();
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Loads while the device has a connected network, else fails; the listener hears later.
     */
    public void loadAd() {
        handler.post(() -> {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                loadedAd = new MaxAd(adUnitId, format);
                listener.onAdLoaded(loadedAd);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError(NO_NETWORK, "No network"));
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /**
     * Shows the loaded ad to its end, or fails when none is loaded.
     */
    public void showAd() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        handler.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(null, new MaxError(AD_NOT_READY, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            onAdWatched(ad);
            listener.onAdHidden(ad);
        });
    }

    /**
     * Called between the ad's display and its hiding.
     */
    void onAdWatched(MaxAd ad) {
    }
}
