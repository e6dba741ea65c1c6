package com.renlarix.vast.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.renlarix.vast.player.model.VastEvent;
import com.renlarix.vast.player.model.VastMediaFileDelivery;
import com.renlarix.vast.player.model.VastTag;
import com.renlarix.vast.player.model.VastUtils;
import com.renlarix.vast.player.model.vo.VastAd;
import com.renlarix.vast.player.model.vo.VastCompanion;
import com.renlarix.vast.player.model.vo.VastIcon;
import com.renlarix.vast.player.model.vo.VastInline;
import com.renlarix.vast.player.model.vo.VastLinear;
import com.renlarix.vast.player.model.vo.VastMediaFile;
import com.renlarix.vast.player.model.vo.VastResourceType;
import com.renlarix.vast.player.model.vo.verification.VastJavaScriptResource;
import com.renlarix.vast.player.model.vo.verification.VastVerification;
import com.renlarix.vast.player.network.NetworkType;
import com.renlarix.vast.player.network.NetworkUtils;
import com.renlarix.vast.player.utils.DiskCacheUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The VAST library's jobs; wrapper chains and media probing are served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class VastTest {
    /**
     * Relative to the working directory, so tests must run where this path resolves; read once in
     * serve() and again in sampleAd().
     */
    private static final String SAMPLE = "examples/sample-vast.xml";

    private Context context;
    private HttpServer server;
    private String base;
    /**
     * Written by the handler on the server's thread and read by assertions on the test thread,
     * hence the concurrent map; JUnit makes a new instance per test, so counts start empty each
     * time.
     */
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();

    /** What the listener heard. */
    private static class Outcome {
        /**
         * Set last by the listener in parse(); await() polls this flag, and the other fields are
         * read only after it is true.
         */
        boolean done;
        boolean succeeded;
        VastTag tag;
        VastError error;
    }

    @Before
    public void serve() throws Exception {
        context = RuntimeEnvironment.getApplication();
        String sample = new String(Files.readAllBytes(Paths.get(SAMPLE)), StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, and backlog 0 keeps the default; the real port
        // is read back in base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counts requests per path: the first request stores 1, later ones add 1, so a path
            // never asked for stays absent and get() returns null.
            requests.merge(path, 1, Integer::sum);
            // A null body means an unknown path, answered with 404 below.
            String body = null;
            if (path.equals("/inline")) {
                body = sample;
            } else if (path.equals("/wrapper")) {
                // Adds one more wrapper level in front of the sample, so a document pointing at
                // /wrapper goes outer, /wrapper, /inline.
                body = wrapper(base + "/inline");
            } else if (path.startsWith("/wrap/")) {
                // substring(6) drops "/wrap/" and the number goes up by one, so /wrap/1 points to
                // /wrap/2 and so on without end; only the library's wrapper limit stops this
                // chain.
                body = wrapper(base + "/wrap/" + (Integer.parseInt(path.substring(6)) + 1));
            } else if (path.equals("/media.mp4")) {
                // Found but empty: a 200 with no content, enough for a reachability probe.
                body = "";
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            boolean head = exchange.getRequestMethod().equals("HEAD");
            // A length of -1 sends no body; HEAD requests and the empty media body take it, as 0
            // would mean a chunked body instead.
            exchange.sendResponseHeaders(body == null ? 404 : 200, head || bytes.length == 0 ? -1 : bytes.length);
            // Closing the response stream ends the exchange, including for HEAD, where nothing is
            // written.
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        // Built from the bound port after start(); the handler reads base at request time, so it
        // is set before any wrapper URI is built.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * A minimal VAST 4.1 document with one Wrapper ad whose VASTAdTagURI carries the given URI in
     * CDATA.
     */
    private static String wrapper(String uri) {
        return "<VAST version=\"4.1\"><Ad id=\"wrapper\"><Wrapper><AdSystem>W</AdSystem>"
                + "<VASTAdTagURI><![CDATA[" + uri + "]]></VASTAdTagURI></Wrapper></Ad></VAST>";
    }

    /**
     * Builds an InLine ad whose Linear holds one progressive mp4 MediaFile per URL, in the order
     * given, and no Duration.
     */
    private static String inlineWithMedia(String... urls) {
        StringBuilder files = new StringBuilder();
        for (String url : urls) {
            files.append("<MediaFile delivery=\"progressive\" type=\"video/mp4\">").append(url).append("</MediaFile>");
        }
        return "<VAST version=\"4.1\"><Ad id=\"a\"><InLine><Creatives><Creative><Linear><MediaFiles>"
                + files + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /**
     * The VastTag constructor starts the work and the listener may run later on the main looper,
     * so the result is read only after await() sees done.
     */
    private Outcome parse(String xml) {
        Outcome outcome = new Outcome();
        new VastTag(context, xml, (succeeded, tag, error) -> {
            outcome.done = true;
            outcome.succeeded = succeeded;
            outcome.tag = tag;
            outcome.error = error;
        });
        await(() -> outcome.done);
        return outcome;
    }

    /**
     * Polls for up to 10 s, idling the main looper each round so posted callbacks run and sleeping
     * 10 ms so the server and background threads move on; if the condition is still false at the
     * end, the test fails with "timed out".
     */
    private static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Parses the sample from disk rather than through the server, so no wrapper is involved, and
     * fails unless parsing succeeded.
     */
    private VastAd sampleAd() throws Exception {
        Outcome outcome = parse(new String(Files.readAllBytes(Paths.get(SAMPLE)), StandardCharsets.UTF_8));
        assertTrue(outcome.succeeded);
        return outcome.tag.selectAd();
    }

    /**
     * Sorting makes the comparisons independent of the order in which events were parsed.
     */
    private static List<String> urls(List<VastEvent> events) {
        return events.stream().map(VastEvent::getUrl).sorted().collect(Collectors.toList());
    }

    // JOBS 11, 13: an InLine ad with its creatives, linear, companions, icons and verifications
    @Test
    public void parsesAnInlineAdWithItsContentAndEvents() throws Exception {
        VastAd ad = sampleAd();
        assertEquals("sample-ad-1", ad.getId());
        assertEquals(Integer.valueOf(1), ad.getSequence());
        assertEquals("video", ad.getAdType());
        VastInline inline = ad.getContent();
        assertEquals(List.of("https://ads.example.com/impression"), urls(inline.getEvents(VastEvent.EventType.Impression)));
        // Error events are looked up on the tag, not the ad, with a null id.
        assertEquals(1, ad.getVastTag().getEvents(VastEvent.EventType.Error, null).size());

        VastLinear linear = ad.getFirstAdLinear();
        // Expects the sample's Duration as 30000 ms, i.e. 30 s.
        assertEquals(30000L, (long) linear.getDuration().getMillis());
        assertEquals("00:00:05.000", linear.getSkipOffset().toString());
        assertEquals("https://advertiser.example.com/", linear.getClickThrough().getUrl());
        assertEquals("click-1", linear.getClickThrough().getId());
        assertEquals(List.of("https://ads.example.com/track/start"),
                urls(linear.getEvents(VastEvent.EventType.Tracking, "start")));
        // The progress event's offset is held as a percentage, 25 here, not as a time.
        VastEvent progress = linear.getEvents(VastEvent.EventType.Tracking, "progress").get(0);
        assertEquals(Integer.valueOf(25), progress.getOffset().getPercentage());
        // Four tracking events of every kind on the linear, of which start and progress were
        // checked above.
        assertEquals(4, linear.getEvents(VastEvent.EventType.Tracking).size());
        assertEquals(1, linear.getEvents(VastEvent.EventType.ClickTracking).size());

        VastCompanion companion = ad.getAllCreativesWithCompanionAds().get(0).getCompanionList().get(0);
        assertEquals(VastResourceType.STATIC, companion.getResourceType());
        assertEquals("https://cdn.example.com/companion.png", companion.getResource().getContent());
        assertEquals(Integer.valueOf(300), companion.getWidth());
        assertEquals(2, companion.getAllEvents().size());

        VastVerification verification = inline.getVerificationList().get(0);
        assertEquals("verifier.example.com-omid", verification.getVendor());
        VastJavaScriptResource script = (VastJavaScriptResource) verification.getResource();
        assertEquals(VastJavaScriptResource.ApiFramework.OMID, script.getApiFramework());
        assertTrue(script.isBrowserOptional());
        assertEquals("https://verifier.example.com/omid.js", script.getUri());
        assertEquals(1, verification.getEvents(VastEvent.EventType.Tracking, "verificationNotExecuted").size());
    }

    // JOB 11: the listener's errors
    @Test
    public void reportsDocumentsWithoutPlayableAds() {
        // Text that is not XML fails parsing; a VAST element with no Ad fails as no response
        // instead.
        assertEquals(VastError.XML_PARSING_FAILED, parse("not a VAST document").error);
        assertEquals(VastError.NO_VAST_RESPONSE, parse("<VAST version=\"4.1\"/>").error);
        // A Linear with a Duration but no MediaFiles fails validation, yet the tag still comes
        // back, and its ad yields an empty list of supported files for a 0x0 screen.
        Outcome noMedia = parse("<VAST version=\"4.1\"><Ad id=\"a\"><InLine><Creatives><Creative><Linear>"
                + "<Duration>00:00:10</Duration></Linear></Creative></Creatives></InLine></Ad></VAST>");
        assertFalse(noMedia.succeeded);
        assertEquals(VastError.VAST_VALIDATION_FAILED, noMedia.error);
        assertEquals(List.of(), noMedia.tag.selectAd().getFirstAdLinear().getSupportedMediaFiles(context, new int[]{0, 0}));
    }

    // JOB 12: a wrapper chain is fetched and followed to its content
    @Test
    public void followsAWrapperChainToItsInlineAd() {
        // The outer document wraps /wrapper, which wraps /inline, giving three tags; the one
        // returned is the innermost, at nested level 2.
        Outcome outcome = parse(wrapper(base + "/wrapper"));
        assertTrue(outcome.succeeded);
        assertNull(outcome.error);
        assertEquals(2, outcome.tag.getNestedLevel());
        // Two steps of getParentVast lead from the innermost tag back to the outermost, whose
        // selectAd() reaches the inline ad's id.
        VastTag master = outcome.tag.getParentVast().getParentVast();
        assertEquals("sample-ad-1", master.selectAd().getId());
        assertTrue(master.hasAdContentToPlay());
        // The chain runs from innermost (index 0) to outermost (index 2).
        List<VastTag> chain = master.getVastTagChain();
        assertEquals(3, chain.size());
        assertSame(outcome.tag, chain.get(0));
        assertSame(master, chain.get(2));
        // Two getParentAd steps from the inline ad reach a wrapper ad, both wrappers having the id
        // "wrapper".
        assertEquals("wrapper", master.selectAd().getParentAd().getParentAd().getId());
    }

    // JOB 12: the wrapper limit and a wrapper URI that can't be had
    @Test
    public void stopsAtTheWrapperLimitAndAtAMissingUri() {
        // The outer document is level 0 and /wrap/1 through /wrap/5 are levels 1 to 5; the
        // assertions expect /wrap/5 fetched once and /wrap/6 never asked for, with the level
        // reached equal to VAST_MAX_REDIRECTS_COUNT.
        Outcome limited = parse(wrapper(base + "/wrap/1"));
        assertEquals(VastError.WRAPPER_LIMIT_REACHED, limited.error);
        assertEquals(VastTag.VAST_MAX_REDIRECTS_COUNT, limited.tag.getNestedLevel());
        assertEquals(Integer.valueOf(1), requests.get("/wrap/5"));
        assertNull(requests.get("/wrap/6"));

        // /missing gets a 404, so nothing is added to the chain and the level stays 0.
        Outcome missing = parse(wrapper(base + "/missing"));
        assertFalse(missing.succeeded);
        assertEquals(VastError.URI_UNAVAILABLE_OR_TIMEOUT, missing.error);
        assertEquals(0, missing.tag.getNestedLevel());
    }

    // JOB 14: supported files only, the closest to the screen first
    @Test
    public void supportedMediaFilesAreFilteredAndOrderedBySize() throws Exception {
        // For a 1280x720 screen the 720 file comes first, then the 1080 one, with the webm file
        // last.
        List<VastMediaFile> files = sampleAd().getFirstAdLinear().getSupportedMediaFiles(context, new int[]{1280, 720});
        assertEquals(List.of("https://cdn.example.com/sample-720.mp4", "https://cdn.example.com/sample-1080.mp4",
                        "https://cdn.example.com/sample-360.webm"),
                files.stream().map(VastMediaFile::getUrl).collect(Collectors.toList()));
    }

    /**
     * Uses a 0x0 screen size, so only order of support, not closeness to a size, is at stake in
     * the probe tests.
     */
    private List<VastMediaFile> mediaFiles(String... urls) {
        return parse(inlineWithMedia(urls)).tag.selectAd().getFirstAdLinear().getSupportedMediaFiles(context, new int[]{0, 0});
    }

    /**
     * Each callback adds the file's URL, or null, followed by the error; waiting on a non-empty
     * list takes the first callback only.
     */
    private List<Object> probe(List<VastMediaFile> files) {
        List<Object> result = new ArrayList<>();
        NetworkUtils.probeMediaFiles(context, files, (file, error) -> {
            result.add(file == null ? null : file.getUrl());
            result.add(error);
        });
        await(() -> !result.isEmpty());
        return result;
    }

    // JOB 15: the first cached or reachable file, else the error the server gave
    @Test
    public void probingFindsTheFirstCachedOrReachableFile() throws Exception {
        // /gone.mp4 answers 404 and is passed over; /media.mp4 answers 200 and is returned with no
        // error.
        assertEquals(java.util.Arrays.asList(base + "/media.mp4", null),
                probe(mediaFiles(base + "/gone.mp4", base + "/media.mp4")));
        // With no reachable file, the file is null and the error is MEDIAFILE_NOT_FOUND.
        assertEquals(java.util.Arrays.asList(null, VastError.MEDIAFILE_NOT_FOUND), probe(mediaFiles(base + "/gone.mp4")));

        // A one-byte file written at the cache path for the URL counts as available, and no
        // request reaches the server for it.
        File cached = DiskCacheUtil.getFileCache(base + "/cached.mp4");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        try {
            assertEquals(java.util.Arrays.asList(base + "/cached.mp4", null), probe(mediaFiles(base + "/cached.mp4")));
            assertNull("no request for a cached file", requests.get("/cached.mp4"));
        } finally {
            // Deleted in finally so the cached file cannot leak into other tests even when an
            // assertion fails.
            cached.delete();
        }
    }

    // JOB 16
    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        // The shadow replaces the active network each time: wifi gives WIFI, mobile with an LTE
        // subtype gives MOBILE_4G, and no network gives null.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkType.WIFI, NetworkUtils.getNetworkType(context));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkType.MOBILE_4G, NetworkUtils.getNetworkType(context));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(NetworkUtils.getNetworkType(context));
    }

    // JOB 17: one icon per program, whatever its case; icons without one are all kept
    @Test
    public void iconsAreSelectedOncePerProgram() throws Exception {
        // getIcons adds the programs of the icons it picks to this list, lowercased, as
        // "AdChoices" becomes "adchoices".
        List<String> programs = new ArrayList<>();
        List<VastIcon> icons = sampleAd().getFirstAdLinear().getIcons(programs);
        assertEquals(2, icons.size());
        assertEquals("AdChoices", icons.get(0).getProgram());
        assertEquals(VastResourceType.STATIC, icons.get(0).getResourceType());
        assertEquals(1, icons.get(0).getEvents(VastEvent.EventType.IconClickTracking).size());
        // The second icon, an IFRAME one, adds nothing to the programs list.
        assertEquals(VastResourceType.IFRAME, icons.get(1).getResourceType());
        assertEquals(List.of("adchoices"), programs);
    }

    // JOB 18
    @Test
    public void helpersEncodeAndConvertTimes() {
        // A space becomes %20 and "/" becomes %2F, while "!" is kept as it is.
        assertEquals("a%20b!%2Fc", VastUtils.encodeUriComponent("a b!/c"));
        assertEquals("progressive,streaming",
                VastUtils.enumCollectionToString(List.of(VastMediaFileDelivery.PROGRESSIVE, VastMediaFileDelivery.STREAMING)));
        // 1 min + 30 s + 500 ms gives 60000 + 30000 + 500 = 90500; a string not in hh:mm:ss.mmm
        // form, such as "90s", gives 0.
        assertEquals(90500, VastUtils.formattedTimeToMillis("00:01:30.500"));
        assertEquals(0, VastUtils.formattedTimeToMillis("90s"));
        assertEquals("00:01:30.500", VastUtils.millisToFormattedTime(90500));
        // Millisecond precision and a numeric offset such as +0000 are required.
        assertTrue(VastUtils.getIso8601Timestamp().matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}[+-]\\d{4}"));
    }
}
