/*
 * Loads a VAST document and follows wrapper redirects. parseVastXml builds the DOM, collects the
 * top-level Error events and one VastAd per Ad node, then examines only the first ad. If that ad
 * is a wrapper, a child VastTag fetches the wrapper's tag URI through the shared Volley queue and
 * parses it the same way, up to VAST_MAX_REDIRECTS_COUNT levels deep. Otherwise the listener
 * learns whether the ad has a playable linear media file. Each child's result is forwarded up to
 * the root's listener, and selectAd and hasAdContentToPlay descend through childVast to the
 * innermost tag.
 */
package com.renlarix.vast.player.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlarix.vast.player.VastError;
import com.renlarix.vast.player.model.vo.VastAd;
import com.renlarix.vast.player.model.vo.VastLinear;
import com.renlarix.vast.player.model.vo.VastWrapper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class VastTag implements VastEvent.VastEventOwner {
    /**
     * A tag at nestedLevel n creates a child only while n < 5. The root is 0, so at most five
     * wrapper fetches happen, and a level-5 tag whose first ad is a wrapper reports
     * WRAPPER_LIMIT_REACHED.
     */
    public static final int VAST_MAX_REDIRECTS_COUNT = 5;

    public interface Listener {

    }

    public interface LoadListener {
        /**
         * On success parseVastXml passes a null errorCode.
         */
        void onComplete(boolean succeeded, VastTag vastTag, VastError errorCode);
    }

    private List<VastAd> adList = new ArrayList<>();
    private VastTag parentVast;
    private VastTag childVast;
    /**
     * The wrapper ad in the parent tag that led to this tag; it is handed to every VastAd built
     * here, and it is null for the root.
     */
    private VastAd parentAd;
    /**
     * Set by selectAd on its first call, then kept.
     */
    private VastAd currentAd;
    private Context context;
    /**
     * 0 for the root, parent level + 1 for each wrapper child.
     */
    private int nestedLevel;
    private String vastVersion;
    private LoadListener loadListener;
    /**
     * Holds only the top-level VAST Error elements, and serves as this owner's entire event set.
     */
    private Set<VastEvent> vastErrorEvents;

    /**
     * Chain of VAST tags starting with the parent VAST
     */
    private List<VastTag> vastTagChain;

    /**
     * Shared by both public constructors; initializes the event set and the tag chain.
     */
    private VastTag(Context context, LoadListener listener) {
        this.context = context;
        this.loadListener = listener;
        vastErrorEvents = new HashSet<>();
        vastTagChain = new ArrayList<>();
    }

    /**
     * Create VAST object (master)
     *
     * @param vastContent XML as a string
     */
    public VastTag(final Context context, final String vastContent, final LoadListener loadListener) {
        this(context, loadListener);
        this.nestedLevel = 0;

        this.vastErrorEvents = new HashSet<VastEvent>();
        this.vastTagChain = new ArrayList<VastTag>();

        // Parsing runs synchronously here, so the listener is called before this constructor
        // returns.
        parseVastXml(vastContent);
    }

    /**
     * Create VAST wrapper object
     */
    public VastTag(final Context context, final String vastXml, final VastTag parentVast, final VastAd parentAd, final LoadListener loadListener) {
        this(context, loadListener);
        this.parentVast = parentVast;
        this.parentAd = parentAd;
        // Registers this tag at the front of the parent's chain and every ancestor's chain before
        // any fetch starts.
        parentVast.addTagToChain(this);
        this.nestedLevel = parentVast.getNestedLevel() + 1;

        // Here vastXml is a URL fetched with GET; the body is parsed only when the response
        // arrives.
        StringRequest vastReq = new StringRequest(Request.Method.GET, vastXml, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseXml) {
                parseVastXml(responseXml);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout is reported with parentVast as the tag, not with
                // this one.
                if (loadListener != null) {
                    loadListener.onComplete(false, parentVast, VastError.URI_UNAVAILABLE_OR_TIMEOUT);
                }
            }
        });
        // Ten-second timeout, zero retries, backoff multiplier 1.0.
        vastReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        VastUtils.addToRequestQueue(context, vastReq);
    }

    /**
     * Returns false for an empty ad list. Once a child exists, the answer comes from the innermost
     * tag. Otherwise only the first ad's first linear is checked for a media file.
     */
    public boolean hasAdContentToPlay() {

        if (adList == null || adList.isEmpty()) {
            return false;
        }

        if (childVast != null) {
            return childVast.hasAdContentToPlay();
        }

        VastLinear vastLinear = adList.get(0).getFirstAdLinear();
        return vastLinear != null && vastLinear.hasAnyMediaFile();
    }

    /**
     * Returns the first ad, remembered after the first call. For a wrapper ad it delegates to
     * childVast, so it needs a completed load in which childVast was set.
     */
    public VastAd selectAd() {
        if (adList == null || adList.isEmpty()) {
            return null;
        }

        if (currentAd == null) {
            currentAd = adList.get(0);
        }

        if (currentAd.hasWrapperContent()) {
            return childVast.selectAd();
        } else {
            return currentAd;
        }
    }

    /**
     * Public for the wrapper response callback. Each tag adds itself to its own chain first, so a
     * lone root's chain is just [root].
     */
    public void parseVastXml(String vastXml) {
        Log.d("VastTag", "parseVastXml");
        vastTagChain.add(this);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities; parsers lacking these features are left as they are
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db;
        Document doc;
        try {
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(vastXml));
            doc = db.parse(is);
        } catch (Exception e) {
            e.printStackTrace();
            loadListener.onComplete(false, this, VastError.XML_PARSING_FAILED);
            return;
        }

        // parseAdNodes swallows its own exceptions. A document without a VAST root leaves adList
        // empty and ends in NO_VAST_RESPONSE.
        parseAdNodes(doc);
        // Only the first Ad decides the outcome; later ads are parsed but never followed or
        // validated.
        final VastAd vastAd = getFirstAd();
        if (vastAd != null) {
            if (vastAd.hasWrapperContent()) {
                final VastWrapper vastWrapper = (VastWrapper) vastAd.getContent();
                if (nestedLevel < VAST_MAX_REDIRECTS_COUNT) {
                    // The child's listener forwards to this tag's listener, so every level's
                    // result reaches the root listener along with the tag that produced it.
                    // childVast is assigned once the constructor returns, while the child's parse
                    // waits for its response.
                    childVast = new VastTag(context, vastWrapper.getVastAdTagUri(), this, vastAd, new LoadListener() {
                        @Override
                        public void onComplete(boolean loadSucceeded, VastTag tag, VastError errorCode) {
                            loadListener.onComplete(loadSucceeded, tag, errorCode);
                        }
                    });
                    // Links the wrapper ad to the tag that resolves it.
                    vastWrapper.setWrapperVastTag(childVast);
                } else {
                    loadListener.onComplete(false, this, VastError.WRAPPER_LIMIT_REACHED);
                }
            } else {
                // childVast is still null on this path, so this checks this tag's own first ad.
                if (hasAdContentToPlay()) {
                    loadListener.onComplete(true, this, null);
                } else {
                    loadListener.onComplete(false, this, VastError.VAST_VALIDATION_FAILED);
                }
            }
        } else {
            loadListener.onComplete(false, this, VastError.NO_VAST_RESPONSE);
        }
    }

    private void parseAdNodes(final Document doc) {
        // Parse all <Ad> nodes given current DOM
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            // Yields null when the root element is not VAST. The attribute read below then throws,
            // and the catch leaves adList empty.
            Node vastNode = (Node) xpath.evaluate("/VAST", doc, XPathConstants.NODE);

            // VAST version
            vastVersion = VastUtils.getStringNodeAttribute("version", vastNode);

            // global error events
            VastUtils.addVastEvents(this, vastErrorEvents, VastEvent.EventType.Error, xpath, vastNode);

            NodeList adNodes = (NodeList) xpath.evaluate("/VAST/Ad", doc, XPathConstants.NODESET);
            if (adNodes == null) return;

            for (int i = 0; i < adNodes.getLength(); i++) {
                Node adNode = adNodes.item(i);
                // Every Ad node becomes a VastAd tied to this tag and to the wrapper ad above it.
                VastAd vastAd = new VastAd(this, this.parentAd, xpath, adNode);
                this.adList.add(vastAd);
            }
        } catch (Exception e) {
            Log.e("VastTag", e.getMessage(), e);
        }
    }

    /**
     * Inserts at index 0 here and then recursively in each ancestor. For example, root, then
     * child1, then child2 leaves the root's chain as [child2, child1, root].
     */
    private void addTagToChain(VastTag vast) {
        vastTagChain.add(0, vast);
        if (parentVast != null) {
            parentVast.addTagToChain(vast);
        }
    }

    public VastAd getFirstAd() {
        if (adList == null || adList.isEmpty()) return null;
        return adList.get(0);
    }

    public VastTag getChildVast() {
        return childVast;
    }

    public VastTag getParentVast() {
        return parentVast;
    }

    public VastAd getCurrentAd() {
        return currentAd;
    }

    public int getNestedLevel() {
        return nestedLevel;
    }

    public List<VastTag> getVastTagChain() {
        return vastTagChain;
    }

    public Context getContext() {
        return context;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////// Events

    @Override
    public Set<VastEvent> getAllEvents() {
        return vastErrorEvents;
    }

    @Override
    public List<VastEvent> getEvents(VastEvent.EventType eventType, String eventName) {
        if (eventType != VastEvent.EventType.Error) {
            return new ArrayList<>();
        }
        return new ArrayList<>(vastErrorEvents);
    }
}
