/*
 * Enumerates verification resource kinds, with JAVASCRIPT the only constant.
 */
package com.renlarix.vast.player.model.vo.verification;

public enum VastVerificationResourceType {
    JAVASCRIPT
}
