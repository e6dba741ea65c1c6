package com.renlarix.vast.player.model;

/**
 * An enum whose constants carry the string written in the VAST document.
 */
public interface EnumWithValue {
    String getStringValue();
}
