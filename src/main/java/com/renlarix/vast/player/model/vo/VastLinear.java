/*
 * Parses a Linear element into a skip offset, a duration, a click-through, click and tracking
 * events, media files and icons. Media files are filtered once, during parsing, into a verified
 * list that playback selection uses, while hasAnyMediaFile looks at the unfiltered list.
 * getSupportedMediaFiles orders the verified files for a device, and getIcons returns icons
 * deduplicated by program name.
 */
package com.renlarix.vast.player.model.vo;

import android.content.Context;

import com.renlarix.vast.player.VastPlayerSettings;
import com.renlarix.vast.player.model.VastEvent;
import com.renlarix.vast.player.model.VastMediaFileDelivery;
import com.renlarix.vast.player.utils.MediaUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static com.renlarix.vast.player.model.VastUtils.addVastEvents;
import static com.renlarix.vast.player.model.VastUtils.getStringNodeAttribute;
import static com.renlarix.vast.player.model.VastUtils.getStringNodeValue;

public class VastLinear implements VastEvent.VastEventOwner {
    /**
     * Raw parsed files, which stay null when there is no MediaFiles node.
     */
    private List<VastMediaFile> mediaFiles;
    /**
     * Starts empty and is rebuilt by verifyMediaFiles, so it is never null.
     */
    private List<VastMediaFile> verifiedMediaFiles = new ArrayList<>();
    private VastTime skipoffset;
    private VastTime duration;

    private VastClickThrough clickThrough;
    private Set<VastEvent> events = new HashSet<>();
    /**
     * Initialized here, so it is empty rather than null when the linear has no Icons node.
     */
    private List<VastIcon> icons = new ArrayList<>();

    VastLinear(XPath xPath, Node node) throws Exception {
        // skipoffset comes from an attribute and duration from the Duration child.
        skipoffset = VastTime.create(getStringNodeAttribute("skipoffset", node));
        duration = VastTime.create(getStringNodeValue("Duration", xPath, node));

        Node videoClicksNode = (Node) xPath.evaluate("VideoClicks", node, XPathConstants.NODE);
        if (videoClicksNode != null) parseVideoClicksNode(xPath, videoClicksNode);

        Node trackingEventsNode = (Node) xPath.evaluate("TrackingEvents", node, XPathConstants.NODE);
        if (trackingEventsNode != null) parseTrackingEventsNode(xPath, trackingEventsNode);

        Node mediaFilesNode = (Node) xPath.evaluate("MediaFiles", node, XPathConstants.NODE);
        if (mediaFilesNode != null) parseMediaFilesNode(xPath, mediaFilesNode);

        Node iconsNode = (Node) xPath.evaluate("Icons", node, XPathConstants.NODE);
        if (iconsNode != null) parseIconsNode(xPath, iconsNode);
    }

    private void parseVideoClicksNode(XPath xPath, Node node) throws Exception {
        Node clickThroughNode = (Node) xPath.evaluate("ClickThrough", node, XPathConstants.NODE);
        if (clickThroughNode != null) clickThrough = new VastClickThrough(clickThroughNode);

        // Click-tracking and custom-click events are read relative to VideoClicks and share the
        // events set with tracking events.
        addVastEvents(this, events, VastEvent.EventType.ClickTracking, xPath, node);
        addVastEvents(this, events, VastEvent.EventType.CustomClick, xPath, node);
    }

    private void parseTrackingEventsNode(XPath xPath, Node node) throws Exception {
        // Tracking events are read relative to TrackingEvents and join the same events set.
        addVastEvents(this, events, VastEvent.EventType.Tracking, xPath, node);
    }

    private void parseIconsNode(XPath xPath, Node node) throws Exception {
        NodeList iconNodes = (NodeList) xPath.evaluate("Icon", node, XPathConstants.NODESET);
        if (iconNodes == null) return;

        for (int i = 0; i < iconNodes.getLength(); i++) {
            VastIcon vastIcon = new VastIcon(xPath, iconNodes.item(i));
            icons.add(vastIcon);
        }
    }

    private void parseMediaFilesNode(XPath xPath, Node node) throws Exception {
        mediaFiles = new ArrayList<>();
        NodeList mediaFileNodes = (NodeList)xPath.evaluate("MediaFile", node, XPathConstants.NODESET);
        if (mediaFileNodes == null) return;

        for (int i = 0; i < mediaFileNodes.getLength(); i++) {
            VastMediaFile vastMediaFile = new VastMediaFile(xPath, mediaFileNodes.item(i));
            mediaFiles.add(vastMediaFile);
        }

        // Filtering runs only when a MediaFiles node exists; otherwise verifiedMediaFiles stays
        // empty.
        verifyMediaFiles();
    }

    /**
     * Keeps a file only if its URL is non-null and non-empty, its delivery equals the PROGRESSIVE
     * value, and its type is among the supported containers. For example, a progressive file with
     * a supported type but an empty URL is dropped.
     */
    private void verifyMediaFiles() {
        verifiedMediaFiles = new ArrayList<>();
        // The filter runs only during parsing, so the supported container set in effect at that
        // time decides the verified list.
        Set<String> supportedVideoContainers = VastPlayerSettings.getSupportedVideoContainers();

        for (VastMediaFile mediaFile : mediaFiles) {
            if (mediaFile.getUrl() != null
                    && !mediaFile.getUrl().isEmpty()
                    && VastMediaFileDelivery.PROGRESSIVE.getValue().equals(mediaFile.getDelivery())
                    && supportedVideoContainers.contains(mediaFile.getType())
                    ) {
                verifiedMediaFiles.add(mediaFile);
            }
        }
    }

    public List<VastMediaFile> getSupportedMediaFiles(Context context, int[] screenSize) {
        // Copies the verified files into a new list before the compatibility ordering, and returns
        // the list that the ordering gives back.
        List<VastMediaFile> result = new ArrayList<>();
        result.addAll(verifiedMediaFiles);

        // order by compatibility
        result = MediaUtils.enqueueMediaFilesByCompatibility(context, result, screenSize);
        return result;
    }

    public boolean hasAnyMediaFile() {
        // Checks the unfiltered list, so it can be true even when getSupportedMediaFiles returns
        // nothing.
        return mediaFiles != null && mediaFiles.size()>0;
    }

    // ------------------

    public List<VastIcon> getIcons(List<String> resultProgramNames) {
        // An icon with a program is returned only if its lowercased program is not yet in
        // resultProgramNames, and the method adds to that list, so the caller's list builds up
        // across calls. Icons without a program are always returned, and every icon is returned
        // when the list is null. For example, programs AdChoices, adchoices and none with an empty
        // list return the first and third icons and leave the list as [adchoices].
        List<VastIcon> result = new ArrayList<>();
        for (VastIcon icon : icons) {
            if (icon.getProgram() != null && resultProgramNames != null) {
                if (icon.getProgram() != null && !resultProgramNames.contains(icon.getProgram().toLowerCase())) {
                    result.add(icon);
                    resultProgramNames.add(icon.getProgram().toLowerCase());
                }
            } else {
                // without program attribute or without program names list
                result.add(icon);
            }
        }
        return result;
    }
    
    // ------------------
    // Interface
    // ------------------

    @Override
    public Set<VastEvent> getAllEvents(){
        // Returns the set filled during parsing, not a copy.
        return events;
    }
    
    // ------------------
    // Getters
    // ------------------

    public VastTime getSkipOffset() {
        return skipoffset;
    }

    public VastTime getDuration() {
        return duration;
    }

    public VastClickThrough getClickThrough() {
        return clickThrough;
    }

}
