/*
 * Models one VAST tracking entry (error, impression, tracking, click or icon beacon) as a URL plus
 * an optional event name, id and offset. An entry is built either from values or from an XML
 * element whose node name picks the EventType. Anything that holds events implements
 * VastEventOwner, whose default getEvents filters getAllEvents by type and, optionally, by name.
 */
package com.renlarix.vast.player.model;

import com.renlarix.vast.player.model.vo.VastTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Node;

public class VastEvent {

    public interface VastEventOwner {
        Set<VastEvent> getAllEvents();

        /**
         * A null name makes the two-argument form return every event of the given type.
         */
        default List<VastEvent> getEvents(VastEvent.EventType eventType) {
            return getEvents(eventType, null);
        }

        /**
         * Builds a new list on each call by scanning getAllEvents in its iteration order. When a
         * name is given, unnamed events are skipped. For example, with eventName "start", a
         * Tracking event named "start" is kept, while one named "complete" or one with no name is
         * dropped.
         */
        default List<VastEvent> getEvents(VastEvent.EventType eventType, String eventName) {

            List<VastEvent> matches = new ArrayList<>();

            for (VastEvent vastEvent : getAllEvents()) {
                if (vastEvent.getEventType() == eventType) {
                    if (eventName == null) {
                        matches.add(vastEvent);
                    } else if (vastEvent.getEventName() != null && vastEvent.getEventName().equals(eventName)) {
                        matches.add(vastEvent);
                    }
                }
            }

            return matches;
        }

    }

    /**
     * The constant names match XML element names, because the XML constructor resolves them with
     * valueOf.
     */
    public enum EventType {
        Error,
        Impression,
        Tracking,
        ClickTracking,
        CustomClick,
        CompanionClickTracking,
        IconViewTracking,
        IconClickTracking,
    }

    private VastEventOwner owner;
    private EventType eventType;
    private String eventName;
    private String id;
    private String url;
    private VastTime offset;

    /**
     * Leaves eventName, id and offset null.
     */
    public VastEvent(VastEventOwner owner, VastEvent.EventType eventType, String url) {
        this(owner, eventType, null, null, url);
    }

    public VastEvent(VastEventOwner owner, VastEvent.EventType eventType, String eventName, String id, String url) {
        this.owner = owner;
        this.eventType = eventType;
        this.eventName = eventName;
        this.id = id;
        this.url = url;
    }

    /**
     * valueOf throws IllegalArgumentException for an element name with no matching constant. The
     * URL is the element's trimmed text content. A missing offset attribute reaches
     * VastTime.create as null.
     */
    public VastEvent(VastEventOwner owner, Node xmlNode) throws Exception {
        this.owner = owner;
        eventType = EventType.valueOf(xmlNode.getNodeName());
        eventName = VastUtils.getStringNodeAttribute("event", xmlNode);
        id = VastUtils.getStringNodeAttribute("id", xmlNode);
        url = VastUtils.getElementValue(xmlNode);
        offset = VastTime.create(VastUtils.getStringNodeAttribute("offset", xmlNode));
    }

    public VastEventOwner getOwner() {
        return owner;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public VastTime getOffset() {
        return offset;
    }
}
