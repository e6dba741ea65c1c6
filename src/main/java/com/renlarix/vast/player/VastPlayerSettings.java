package com.renlarix.vast.player;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VastPlayerSettings {

    /**
     * The MediaFile type values the player can play.
     */
    public static Set<String> getSupportedVideoContainers() {
        return new HashSet<>(Arrays.asList("video/mp4", "video/3gpp", "video/webm"));
    }
}
