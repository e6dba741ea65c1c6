/*
 * Enumerates reward kinds; ITEM is the only constant here.
 */
package com.sysafen.enhance.sdks.implementation.rewarded;

public enum RewardType {
    ITEM
}
