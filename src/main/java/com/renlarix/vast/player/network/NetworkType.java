/*
 * Enumerates network kinds: Wi-Fi, four mobile generations, and UNKNOWN.
 */
package com.renlarix.vast.player.network;

public enum NetworkType {
    WIFI,
    MOBILE_2G,
    MOBILE_3G,
    MOBILE_4G,
    MOBILE_5G,
    UNKNOWN
}
