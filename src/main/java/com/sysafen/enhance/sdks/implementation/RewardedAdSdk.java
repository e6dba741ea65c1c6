/*
 * Base for rewarded ad SDKs that holds the callback of one show at a time. A subclass calls
 * initCallbacks as a show starts and onRewardedAdGranted when the reward is earned. It ends the
 * show with onRewardedAdCompleted or onRewardedAdFailedToShow, and both of these drop the
 * callback. The other lifecycle methods forward to the matching generic onSdk events.
 */
package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;

/**
 * An SDK that shows rewarded ads. The callback of the show in progress hears its outcome.
 */
public abstract class RewardedAdSdk extends Sdk {
    private RewardCallback rewardCallback;
    private Placement placement;
    private boolean rewardGranted;

    @Override
    public String getSdkType() {
        return "release";
    }

    @Override
    public boolean autoEnable() {
        return true;
    }

    public abstract boolean isAvailable(Placement placement);

    public abstract void showRewardedAd(RewardCallback callback, Placement placement);

    public abstract void forceHide();

    /**
     * Keeps the callback and placement of the show that starts now.
     */
    protected final void initCallbacks(RewardCallback callback, Placement placement) {
        this.rewardCallback = callback;
        this.placement = placement;
        // Reset for each show, so a reward from the previous show cannot hide this show's decline.
        this.rewardGranted = false;
    }

    protected final void onRewardedAdGranted(int quantity, RewardType type) {
        // Set even when there is no callback, so a grant after the show has ended only logs.
        rewardGranted = true;
        logDebug("[Rewarded] reward granted [quantity: " + quantity + ", type: " + type + ", placement: " + placement + "]");
        if (rewardCallback != null) {
            rewardCallback.onRewardGranted(quantity, type);
        }
    }

    protected final void onRewardedAdLoading() {
        onSdkLoading();
    }

    protected final void onRewardedAdReady(Placement placement) {
        onSdkReady();
    }

    protected final void onRewardedAdUnavailable(Placement placement) {
        onSdkUnavailable();
    }

    protected final void onRewardedAdShowing(Placement placement) {
        onSdkShowing();
    }

    protected final void onRewardedAdClicked(Placement placement) {
        onSdkClicked();
    }

    /**
     * The show ended: a callback that was granted nothing hears that the reward was declined.
     */
    protected final void onRewardedAdCompleted() {
        onSdkCompleted();
        // Granted and then completed: the callback hears onRewardGranted once and no decline.
        // Completed without a grant: it hears onRewardDeclined.
        if (rewardCallback != null && !rewardGranted) {
            rewardCallback.onRewardDeclined();
        }
        // Dropped so that a repeated end event for the same show reaches no one.
        rewardCallback = null;
    }

    protected final void onRewardedAdFailedToShow(Placement placement) {
        onSdkFailedToShow();
        // A failed show reports onServiceNotAvailable whether or not a reward was granted.
        if (rewardCallback != null) {
            rewardCallback.onServiceNotAvailable();
        }
        rewardCallback = null;
    }
}
