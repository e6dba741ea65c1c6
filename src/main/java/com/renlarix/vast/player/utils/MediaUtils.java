package com.renlarix.vast.player.utils;

import android.content.Context;

import com.renlarix.vast.player.model.vo.VastMediaFile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaUtils {

    /**
     * A new list of the files, the one whose size is closest to screenSize ({width, height})
     * first. A missing width or height counts as 0; equally close files keep their order.
     */
    public static List<VastMediaFile> enqueueMediaFilesByCompatibility(Context context, List<VastMediaFile> mediaFiles, int[] screenSize) {
        List<VastMediaFile> result = new ArrayList<>(mediaFiles);
        result.sort(Comparator.comparingLong(file -> sizeDistance(file, screenSize)));
        return result;
    }

    private static long sizeDistance(VastMediaFile file, int[] screenSize) {
        int width = file.getWidth() == null ? 0 : file.getWidth();
        int height = file.getHeight() == null ? 0 : file.getHeight();
        return Math.abs((long) width - screenSize[0]) + Math.abs((long) height - screenSize[1]);
    }
}
