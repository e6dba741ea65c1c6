/*
 * Lists the two delivery modes of a media file, each tied to the lowercase string returned by both
 * getters.
 */
package com.renlarix.vast.player.model;

public enum VastMediaFileDelivery implements EnumWithValue {
    PROGRESSIVE("progressive"),
    STREAMING("streaming");

    private String value;

    VastMediaFileDelivery(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getStringValue() {
        return value;
    }
}
