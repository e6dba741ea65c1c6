package com.renlarix.vast.player;

/**
 * Why a VAST tag or its media could not be used.
 */
public enum VastError {
    XML_PARSING_FAILED,
    VAST_VALIDATION_FAILED,
    NO_VAST_RESPONSE,
    WRAPPER_LIMIT_REACHED,
    URI_UNAVAILABLE_OR_TIMEOUT,
    MEDIAFILE_NOT_FOUND,
    MEDIAFILE_TIMEOUT,
    UNIDENTIFIED
}
