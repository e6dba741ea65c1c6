package com.sysafen.enhance.sdks.implementation.rewarded;

/**
 * Hears how a rewarded ad show ended.
 */
public interface RewardCallback {
    void onRewardGranted(int rewardValue, RewardType rewardType);

    void onRewardDeclined();

    void onServiceNotAvailable();
}
