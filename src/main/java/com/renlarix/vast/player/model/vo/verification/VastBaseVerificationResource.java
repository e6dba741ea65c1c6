package com.renlarix.vast.player.model.vo.verification;

/**
 * Common type of the resources a verification entry can carry.
 */
public abstract class VastBaseVerificationResource {
}
