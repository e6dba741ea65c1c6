/*
 * Enumerates three resource kinds: STATIC, HTML and IFRAME.
 */
package com.renlarix.vast.player.model.vo;

public enum VastResourceType {
    STATIC,
    HTML,
    IFRAME
}
