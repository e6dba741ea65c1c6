/*
 * Parses one Companion element into its size, slot and rendering attributes, alt text, a
 * click-through, click and tracking events, and one creative resource. Events from the companion
 * node and from its TrackingEvents child go into one shared set, which getAllEvents exposes. All
 * parsing happens in the constructor, so an instance is complete once it is built.
 */
package com.renlarix.vast.player.model.vo;

import com.renlarix.vast.player.model.VastEvent;

import java.util.HashSet;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;

import static com.renlarix.vast.player.model.VastUtils.addVastEvents;
import static com.renlarix.vast.player.model.VastUtils.getIntNodeAttribute;
import static com.renlarix.vast.player.model.VastUtils.getStringNodeAttribute;
import static com.renlarix.vast.player.model.VastUtils.getStringNodeValue;

public class VastCompanion implements VastEvent.VastEventOwner {
    private Set<VastEvent> events = new HashSet<>();

    private String id;
    /**
     * The constructor overwrites these 0 defaults with whatever the attribute helper returns.
     */
    private Integer width = 0;
    private Integer height = 0;
    private Integer assetWidth;
    private Integer assetHeight;
    private Integer expandedWidth;
    private Integer expandedHeight;
    private String apiFramework;
    private String adSlotId;
    private Integer pxratio;
    private String renderingMode;

    private String altText;
    private VastClickThrough clickThrough;
    private VastBaseResource resource;
    private VastResourceType resourceType;

    VastCompanion(XPath xPath, Node node) throws Exception {
        id = getStringNodeAttribute("id", node);
        width = getIntNodeAttribute("width", node);
        height = getIntNodeAttribute("height", node);
        assetWidth = getIntNodeAttribute("assetWidth", node);
        assetHeight = getIntNodeAttribute("assetHeight", node);
        expandedWidth = getIntNodeAttribute("expandedWidth", node);
        expandedHeight = getIntNodeAttribute("expandedHeight", node);
        apiFramework = getStringNodeAttribute("apiFramework", node);
        adSlotId = getStringNodeAttribute("adSlotId", node);
        pxratio = getIntNodeAttribute("pxratio", node);
        renderingMode = getStringNodeAttribute("renderingMode", node);

        altText = getStringNodeValue("AltText", xPath, node);

        Node clickThroughNode = (Node) xPath.evaluate("CompanionClickThrough", node, XPathConstants.NODE);
        if (clickThroughNode != null) clickThrough = new VastClickThrough(clickThroughNode);
        // Click-tracking events are read relative to the companion node itself, not the
        // CompanionClickThrough child.
        addVastEvents(this, events, VastEvent.EventType.CompanionClickTracking, xPath, node);

        Node trackingEventsNode = (Node) xPath.evaluate("TrackingEvents", node, XPathConstants.NODE);
        // Tracking events land in the same events set as click-tracking events, told apart only by
        // their event type.
        if (trackingEventsNode != null) parseTrackingEventsNode(xPath, trackingEventsNode);

        // Resource checks run static, then HTML, then IFrame, so when several are present the last
        // one found wins; for example, static plus IFrame yields an IFrame resource. resource and
        // resourceType are always assigned together.
        Node staticResourceNode = (Node) xPath.evaluate("StaticResource", node, XPathConstants.NODE);
        if (staticResourceNode != null) {
            resource = new VastStaticResource(staticResourceNode);
            resourceType = VastResourceType.STATIC;
        }
        Node htmlResourceNode = (Node) xPath.evaluate("HTMLResource", node, XPathConstants.NODE);
        if (htmlResourceNode != null) {
            resource = new VastHtmlResource(htmlResourceNode);
            resourceType = VastResourceType.HTML;
        }
        Node iFrameResourceNode = (Node) xPath.evaluate("IFrameResource", node, XPathConstants.NODE);
        if (iFrameResourceNode != null) {
            resource = new VastIFrameResource(iFrameResourceNode);
            resourceType = VastResourceType.IFRAME;
        }
    }

    /**
     * Reads tracking events relative to the TrackingEvents node passed in, not the companion node.
     */
    private void parseTrackingEventsNode(XPath xPath, Node node) throws Exception {
        addVastEvents(this, events, VastEvent.EventType.Tracking, xPath, node);
    }

    // ------------------
    // Interface
    // ------------------

    @Override
    public Set<VastEvent> getAllEvents(){
        // Returns the field itself, so changes made by callers affect this companion's events.
        return events;
    }
    
    // ------------------
    // Getters
    // ------------------

    public VastBaseResource getResource() {
        return resource;
    }

    public VastResourceType getResourceType() {
        return resourceType;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getAssetWidth() {
        return assetWidth;
    }

    public Integer getAssetHeight() {
        return assetHeight;
    }

    public VastClickThrough getClickThrough() {
        return clickThrough;
    }
}
