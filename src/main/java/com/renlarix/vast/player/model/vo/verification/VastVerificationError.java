/*
 * Lists verification failure reasons, each carrying a fixed integer code from 1 to 3 that
 * getErrorCode returns.
 */
package com.renlarix.vast.player.model.vo.verification;

public enum VastVerificationError {

    RESOURCE_REJECTED(1),
    NOT_SUPPORTED(2),
    LOAD_ERROR(3);

    private int errorCode;

    VastVerificationError(int code) {
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
