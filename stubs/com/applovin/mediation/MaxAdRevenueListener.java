// Stand-in for the AppLovin MAX SDK 11.3.0, which is not served and whose ad servers cannot be
// reached here: only the members the connectors call, answering on the main looper as the real
// SDK does asynchronously. It shows no ads and has no network of its own.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
