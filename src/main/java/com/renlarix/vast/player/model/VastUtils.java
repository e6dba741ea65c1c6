/*
 * Static helpers for the VAST model. They read trimmed text and attributes from DOM nodes and turn
 * XPath matches into VastEvent objects. They also hold one lazily created Volley request queue,
 * encode URI components, comma-join values, and convert clock-style strings to and from
 * milliseconds in UTC.
 */
package com.renlarix.vast.player.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VastUtils {

    /**
     * getTextContent joins the text of all descendants, and the result is trimmed. A null node
     * gives null.
     */
    public static String getElementValue(Node xmlNode) {
        if (xmlNode == null) {
            return null;
        }

        String value = xmlNode.getTextContent();
        if (value == null) {
            return null;
        }

        return value.trim();
    }

    /**
     * The path is evaluated relative to parent, and only the first matching node is read.
     */
    public static String getStringNodeValue(String path, XPath xPath, Node parent) throws Exception {
        Node node = (Node) xPath.evaluate(path, parent, XPathConstants.NODE);
        if (node == null) {
            return null;
        }

        return getElementValue(node);
    }

    /**
     * A missing attribute gives null. A non-numeric value makes the Integer constructor throw
     * NumberFormatException.
     */
    public static Integer getIntNodeAttribute(String attrName, Node node) throws Exception {
        String value = getStringNodeAttribute(attrName, node);
        return value == null ? null : new Integer(value);
    }

    /**
     * Boolean(String) is true only for "true" in any letter case; any other present value gives
     * false.
     */
    public static Boolean getBoolNodeAttribute(String attrName, Node node) throws Exception {
        String value = getStringNodeAttribute(attrName, node);
        return value == null ? null : new Boolean(value);
    }

    /**
     * node must be non-null; per DOM, getAttributes returns null for nodes that are not elements.
     */
    public static String getStringNodeAttribute(String attrName, Node node) throws Exception {
        return node.getAttributes().getNamedItem(attrName) == null ?
                null : node.getAttributes().getNamedItem(attrName).getNodeValue();
    }

    /**
     * The enum constant's name serves as a relative XPath, so Error selects the child Error
     * elements of parent. The count is the number of matched nodes. An exception from the
     * VastEvent constructor propagates, leaving events added before it in the set.
     */
    public static int addVastEvents(VastEvent.VastEventOwner eventOwner, Set<VastEvent> eventSet, VastEvent.EventType eventType, XPath xPath, Node parent) throws Exception {
        int count = 0;
        NodeList eventNodes = (NodeList) xPath.evaluate(eventType.toString(), parent, XPathConstants.NODESET);
        if (eventNodes != null) {
            for (int i = 0; i < eventNodes.getLength(); i++) {
                VastEvent vastEvent = new VastEvent(eventOwner, eventNodes.item(i));
                eventSet.add(vastEvent);
                count++;
            }
        }
        return count;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////// Volley

    private static RequestQueue volleyRequestQueue;

    /**
     * Created on first use from the application context, then reused by every later request.
     */
    private static RequestQueue getRequestQueue(Context context) {
        if (volleyRequestQueue == null) {
            volleyRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return volleyRequestQueue;
    }

    public static <T> void addToRequestQueue(Context context, Request<T> req) {
        getRequestQueue(context).add(req);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////// URI encoding

    public static String encodeUriComponent(String component) {
        try {
            component = URLEncoder.encode(component, "UTF-8")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\%7E", "~");
        } catch (Exception e) {
        }
        return component;
    }

    /**
     * A null collection gives null. Otherwise each entry is encoded and the results are
     * comma-joined, so ["a b", "c"] gives "a%20b,c".
     */
    public static String encodeUriComponent(Collection<String> components) {
        if (components == null) {
            return null;
        }
        List<String> encodedList = new ArrayList<>();
        for (String component : components) {
            encodedList.add(encodeUriComponent(component));
        }
        return TextUtils.join(",", encodedList);
    }

    /**
     * Comma-joins getStringValue in iteration order, so [PROGRESSIVE, STREAMING] gives
     * "progressive,streaming". A null collection gives null.
     */
    public static String enumCollectionToString(Collection<? extends EnumWithValue> collection) {
        if (collection == null) {
            return null;
        }
        List<String> stringList = new ArrayList<>();
        for (EnumWithValue enumItem : collection) {
            stringList.add(enumItem.getStringValue());
        }
        return TextUtils.join(",", stringList);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////// Time Utils

    public static String getIso8601Timestamp() {
        // Uses the default time zone, and the Z pattern writes a numeric offset such as +0000.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
    }

    /**
     * Accepts only "HH:mm:ss" or "HH:mm:ss.SSS", and any other shape returns 0; formattedTime must
     * be non-null. UTC parsing makes the result a plain duration, so "00:01:30.500" gives 90500.
     */
    public static long formattedTimeToMillis(String formattedTime) {
        DateFormat f;
        if (formattedTime.matches("([0-9]{2}):([0-9]{2}):([0-9]{2}).([0-9]{3})")) {
            f = new SimpleDateFormat("HH:mm:ss.SSS");
        } else if (formattedTime.matches("([0-9]{2}):([0-9]{2}):([0-9]{2})")) {
            f = new SimpleDateFormat("HH:mm:ss");
        } else {
            return 0;
        }
        f.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            return f.parse(formattedTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Inverse of formattedTimeToMillis. Only time of day is shown, so 90500 gives "00:01:30.500"
     * and 86400000 wraps to "00:00:00.000".
     */
    public static String millisToFormattedTime(long millis) {
        DateFormat f = new SimpleDateFormat("HH:mm:ss.SSS");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(millis);
    }
}
