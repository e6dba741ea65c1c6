/*
 * Parses one Icon element into its program name, size, offset and duration times, a click-through,
 * view and click tracking events, and one creative resource. View events come from the icon node
 * and click events from its IconClicks child, and both go into one events set. Each instance also
 * gets a sequential uid that is shared across the process.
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

public class VastIcon implements VastEvent.VastEventOwner {
    /**
     * Shared by all instances and incremented once per construction; it is never reset.
     */
    private static int NEXT_ICON_ID = 1;

    private Set<VastEvent> events = new HashSet<>();

    private String program;
    private Integer width;
    private Integer height;
    private VastTime offset;
    private VastTime duration;

    private VastClickThrough clickThrough;
    private VastBaseResource resource;
    private VastResourceType resourceType;
    /**
     * Field initializers run before the constructor body, so the first icon built gets "icon-1",
     * the second "icon-2", and so on.
     */
    private String uid = "icon-"+ (NEXT_ICON_ID++);

    VastIcon(XPath xPath, Node node) throws Exception {
        program = getStringNodeAttribute("program", node);
        width = getIntNodeAttribute("width", node);
        height = getIntNodeAttribute("height", node);
        // Offset and duration are parsed by VastTime.create from the raw attribute strings.
        offset = VastTime.create(getStringNodeAttribute("offset", node));
        duration = VastTime.create(getStringNodeAttribute("duration", node));

        // View-tracking events are read relative to the icon node itself.
        addVastEvents(this, events, VastEvent.EventType.IconViewTracking, xPath, node);

        Node clicksNode = (Node) xPath.evaluate("IconClicks", node, XPathConstants.NODE);
        if (clicksNode != null) parseIconClicksNode(xPath, clicksNode);

        // Resource checks run static, then HTML, then IFrame, and a later match overwrites an
        // earlier one, which keeps resource and resourceType paired.
        Node staticResourceNode = (Node) xPath.evaluate("StaticResource", node, XPathConstants.NODE);
        if (staticResourceNode != null){
            resource = new VastStaticResource(staticResourceNode);
            resourceType = VastResourceType.STATIC;
        }
        Node htmlResourceNode = (Node) xPath.evaluate("HTMLResource", node, XPathConstants.NODE);
        if (htmlResourceNode != null){
            resource = new VastHtmlResource(htmlResourceNode);
            resourceType = VastResourceType.HTML;
        }
        Node iFrameResourceNode = (Node) xPath.evaluate("IFrameResource", node, XPathConstants.NODE);
        if (iFrameResourceNode != null){
            resource = new VastIFrameResource(iFrameResourceNode);
            resourceType = VastResourceType.IFRAME;
        }
    }

    /**
     * Both the click-through and the IconClickTracking events are read relative to the IconClicks
     * node.
     */
    private void parseIconClicksNode(XPath xPath, Node node) throws Exception {
        Node clickThroughNode = (Node) xPath.evaluate("IconClickThrough", node, XPathConstants.NODE);
        if (clickThroughNode != null) clickThrough = new VastClickThrough(clickThroughNode);

        addVastEvents(this, events, VastEvent.EventType.IconClickTracking, xPath, node);
    }

    // ------------------
    // Getters
    // ------------------

    public VastClickThrough getClickThrough() {
        return clickThrough;
    }

    public VastBaseResource getResource() {
        return resource;
    }

    public VastResourceType getResourceType() {
        return resourceType;
    }

    public String getUid() {
        return uid;
    }
    
    public String getProgram() {
        return program;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public VastTime getOffset() {
        return offset;
    }

    public VastTime getDuration() {
        return duration;
    }
    
    // ------------------
    // Interface
    // ------------------

    @Override
    public Set<VastEvent> getAllEvents(){
        // Returns the set that parsing filled, not a copy.
        return events;
    }
}
