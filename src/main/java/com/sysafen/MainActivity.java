/*
 * Builds the only screen in code: four buttons and a text view that grows by one line for each SDK
 * event or reward outcome. onCreate starts Enhance before anything else. Only when that start is
 * the first for this Application does it create the four SDK adapters, enable those that ask for
 * it and call Enhance.startSdks. The consent buttons pass the answer to every registered SDK, and
 * the ad buttons use the adapters kept in the static fields.
 */
package com.sysafen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.core.Sdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.thirdparty.audio.AudioDolby;
import com.sysafen.thirdparty.common.CommonApplovinMediation;
import com.sysafen.thirdparty.interstitial.InterstitialApplovinMediation;
import com.sysafen.thirdparty.rewarded.RewardedApplovinMediation;

/**
 * The app's start: it starts Enhance, creates and enables the SDKs once, and offers data consent
 * and the two ads. The screen lists each event the app receives.
 */
public class MainActivity extends Activity {
    /**
     * Static so that a later activity instance, which skips SDK creation, still reaches the
     * adapters created by the first one.
     */
    static InterstitialApplovinMediation interstitial;
    static RewardedApplovinMediation rewarded;

    private TextView eventsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Started before super.onCreate so that Enhance sees this activity created
        boolean firstStart = Enhance.start(getApplication());
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, "Accept", () -> Enhance.setDataConsent(true));
        addButton(layout, "Decline", () -> Enhance.setDataConsent(false));
        addButton(layout, "Show interstitial", () -> interstitial.showInterstitialAd());
        addButton(layout, "Show rewarded", () -> rewarded.showRewardedAd(new RewardCallback() {
            @Override
            public void onRewardGranted(int rewardValue, RewardType rewardType) {
                showLine("reward granted: " + rewardValue + " " + rewardType);
            }

            @Override
            public void onRewardDeclined() {
                showLine("reward declined");
            }

            @Override
            public void onServiceNotAvailable() {
                showLine("reward unavailable");
            }
        }, Placement.ANY));
        eventsView = new TextView(this);
        layout.addView(eventsView);
        setContentView(layout);

        // Set before the SDKs are created below, so events dispatched while they are created,
        // enabled and started are shown; eventsView already exists by then.
        Enhance.setAppEventListener((event, extras) -> showLine(event + " [" + extras.getString("sdkId") + ", "
                + extras.getString("sdkType") + ", " + extras.getString("sdkVersion") + "]"));

        // Enhance.start returns false for an Application it already knows, so recreating this
        // activity does not build a second set of SDKs.
        if (firstStart) {
            // The ad-type adapters join the common SDK in their constructors
            Sdk[] sdks = {
                    new CommonApplovinMediation(),
                    interstitial = new InterstitialApplovinMediation(),
                    rewarded = new RewardedApplovinMediation(),
                    new AudioDolby()
            };
            for (Sdk sdk : sdks) {
                // Of the shown bases, CommonSdk, InterstitialAdSdk and RewardedAdSdk return true
                // here, and AudioSdk does not override autoEnable.
                if (sdk.autoEnable()) {
                    sdk.enable();
                }
            }
            // Called last, so that stored consent and initialization reach the SDKs created above.
            Enhance.startSdks();
        }
    }

    private void addButton(LinearLayout layout, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(view -> action.run());
        layout.addView(button);
    }

    private void showLine(String line) {
        eventsView.append(line + "\n");
    }
}
