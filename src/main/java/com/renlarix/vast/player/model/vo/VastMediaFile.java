/*
 * Reads one MediaFile XML node into read-only fields when constructed: its text as the URL and its
 * delivery, type, width and height attributes, each through VastUtils. Width and height are
 * Integer objects, and MediaUtils counts a null one as 0 when it ranks files by closeness to the
 * screen size.
 */
package com.renlarix.vast.player.model.vo;

import javax.xml.xpath.XPath;

import org.w3c.dom.Node;

import static com.renlarix.vast.player.model.VastUtils.getElementValue;
import static com.renlarix.vast.player.model.VastUtils.getIntNodeAttribute;
import static com.renlarix.vast.player.model.VastUtils.getStringNodeAttribute;

/**
 * Parsed MediaFile element: the URL in its text and the attributes the player chooses by.
 */
public class VastMediaFile {
    private String url;
    private String delivery;
    private String type;
    private Integer width;
    private Integer height;

    /**
     * Package-private, and any exception from a VastUtils read reaches the caller.
     */
    VastMediaFile(XPath xPath, Node node) throws Exception {
        url = getElementValue(node);
        delivery = getStringNodeAttribute("delivery", node);
        type = getStringNodeAttribute("type", node);
        width = getIntNodeAttribute("width", node);
        height = getIntNodeAttribute("height", node);
    }

    public String getUrl() {
        return url;
    }

    public String getDelivery() {
        return delivery;
    }

    public String getType() {
        return type;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }
}
