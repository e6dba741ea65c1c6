/*
 * Runs as a Robolectric test that reads the VAST file named by the vast property, builds a VastTag
 * from it and waits for the tag's callback by driving the main looper. On success it prints the
 * selected ad's id and title, its first linear's duration and skip offset, the supported media
 * files for the size in the screen property, the impression URLs along the ad chain, and the
 * tracking events. An error or a timeout only prints the outcome and returns.
 */
package com.renlarix.vast.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renlarix.vast.player.model.VastEvent;
import com.renlarix.vast.player.model.VastTag;
import com.renlarix.vast.player.model.vo.VastAd;
import com.renlarix.vast.player.model.vo.VastLinear;
import com.renlarix.vast.player.model.vo.VastMediaFile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example: `mvn test -Dtest=VastExample -Dvast=examples/sample-vast.xml -Dscreen=1280x720`
 * parses the file (following wrappers over HTTP) and prints what a player would use of it.
 */
@RunWith(RobolectricTestRunner.class)
public class VastExample {
    private VastTag result;
    private VastError error;
    private boolean done;

    @Test
    public void run() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get(System.getProperty("vast", "examples/sample-vast.xml"))),
                StandardCharsets.UTF_8);
        // "1280x720" splits into "1280" and "720", which are parsed to ints for the media file
        // ranking below.
        String[] screen = System.getProperty("screen", "1280x720").split("x");
        VastTag master = new VastTag(RuntimeEnvironment.getApplication(), xml, (succeeded, tag, errorCode) -> {
            result = tag;
            error = errorCode;
            done = true;
        });
        // Robolectric runs posted main-looper work only when the looper is idled, and 1500 rounds
        // of at least 10 ms give the parse about 15 seconds.
        for (int i = 0; i < 1500 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // done still false means the wait ran out; otherwise a null error counts as success.
        System.out.println("outcome: " + (!done ? "no answer" : error == null ? "success" : error));
        if (!done || error != null) {
            return;
        }
        VastAd ad = master.selectAd();
        if (ad == null) {
            return;
        }
        System.out.println("ad: " + ad.getId() + " \"" + ad.getContent().getAdTitle() + "\"");
        VastLinear linear = ad.getFirstAdLinear();
        System.out.println("duration: " + linear.getDuration() + ", skip offset: " + linear.getSkipOffset());
        System.out.println("media files for " + screen[0] + "x" + screen[1] + ":");
        for (VastMediaFile file : linear.getSupportedMediaFiles(RuntimeEnvironment.getApplication(),
                new int[]{Integer.parseInt(screen[0]), Integer.parseInt(screen[1])})) {
            System.out.println("  " + file.getType() + " " + file.getWidth() + "x" + file.getHeight() + " " + file.getUrl());
        }
        System.out.println("impressions:");
        // Impressions are printed for every ad the chain iterator yields, not only for the
        // selected ad.
        for (Iterator<VastAd> chain = ad.getAdsChainIterator(false); chain.hasNext(); ) {
            for (VastEvent event : chain.next().getContent().getEvents(VastEvent.EventType.Impression)) {
                System.out.println("  " + event.getUrl());
            }
        }
        System.out.println("tracking:");
        for (VastEvent event : linear.getEvents(VastEvent.EventType.Tracking)) {
            System.out.println("  " + event.getEventName() + " " + event.getUrl());
        }
    }
}
