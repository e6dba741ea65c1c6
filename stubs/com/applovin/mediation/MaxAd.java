// Stand-in for the AppLovin MAX SDK 11.3.0, which is not served and whose ad servers cannot be
// reached here: only the members the connectors call, answering on the main looper as the real
// SDK does asynchronously. It shows no ads and has no network of its own.
package com.applovin.mediation;

/**
 * An ad the stand-in loaded. Revenue and network are plain values: only an ad server could give
 * real ones.
 */
public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public double getRevenue() {
        return 0.0;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getPlacement() {
        return null;
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }
}
