package com.renlarix.vast.player.utils;

import java.io.File;

/**
 * The media cache: a folder under the app's cache dir (java.io.tmpdir on Android), one file per
 * media URL.
 */
public class DiskCacheUtil {
    private static final String MEDIA_CACHE_FOLDER = "vast_media_cache";

    /**
     * Where the cached copy of the URL lies; its name is the URL's hex hash code.
     */
    public static File getFileCache(String url) {
        File folder = new File(System.getProperty("java.io.tmpdir"), MEDIA_CACHE_FOLDER);
        return new File(folder, Integer.toHexString(url.hashCode()));
    }

    /**
     * Whether a non-empty cached copy of the URL exists.
     */
    public static boolean containsFileCache(String url) {
        if (url == null) {
            return false;
        }
        File file = getFileCache(url);
        return file.isFile() && file.length() > 0;
    }
}
