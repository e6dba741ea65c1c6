/*
 * Parses one verification node into its vendor, tracking events, script resource and parameters,
 * each read from an optional child found by XPath relative to the node. The object is its own
 * event owner: VastUtils.addVastEvents receives this and the events set, and getAllEvents hands
 * back that same set. Fields whose child is missing stay null, and the events set stays empty.
 */
package com.renlarix.vast.player.model.vo.verification;

import com.renlarix.vast.player.model.VastEvent;
import com.renlarix.vast.player.model.VastUtils;

import java.util.HashSet;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;

public class VastVerification implements VastEvent.VastEventOwner {

    /**
     * Created at declaration so that it exists before the constructor parses tracking events into
     * it, and so that getAllEvents never returns null.
     */
    private Set<VastEvent> events = new HashSet<>();

    private String vendor;
    private VastBaseVerificationResource resource;
    private VastVerificationResourceType resourceType;
    private String verificationParameters;

    public VastVerification(XPath xpath, Node node) throws Exception {
        this.vendor = VastUtils.getStringNodeAttribute("vendor", node);

        Node trackingEventsNode = (Node) xpath.evaluate("TrackingEvents", node, XPathConstants.NODE);
        if (trackingEventsNode != null) {
            parseTrackingEventsNode(xpath, trackingEventsNode);
        }

        Node javaScriptResourceNode = (Node) xpath.evaluate("JavaScriptResource", node, XPathConstants.NODE);
        // Only JavaScriptResource is recognised, so resourceType is JAVASCRIPT whenever resource
        // is set and null otherwise.
        if (javaScriptResourceNode != null) {
            this.resource = new VastJavaScriptResource(javaScriptResourceNode);
            this.resourceType = VastVerificationResourceType.JAVASCRIPT;
        }

        Node verificationParametersNode = (Node) xpath.evaluate("VerificationParameters", node, XPathConstants.NODE);
        if (verificationParametersNode != null) {
            this.verificationParameters = VastUtils.getElementValue(verificationParametersNode);
        }
    }

    private void parseTrackingEventsNode(XPath xpath, Node node) throws Exception {
        VastUtils.addVastEvents(this, events, VastEvent.EventType.Tracking, xpath, node);
    }

    @Override
    public Set<VastEvent> getAllEvents() {
        return events;
    }

    public String getVendor() {
        return vendor;
    }

    public VastBaseVerificationResource getResource() {
        return resource;
    }

    public VastVerificationResourceType getResourceType() {
        return resourceType;
    }

    public String getVerificationParameters() {
        return verificationParameters;
    }
}
