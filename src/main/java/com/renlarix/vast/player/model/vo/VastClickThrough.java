/*
 * Holds a click-through read from one XML node: its id attribute and the node's text, both taken
 * through VastUtils by a package-private constructor.
 */
package com.renlarix.vast.player.model.vo;

import com.renlarix.vast.player.model.VastUtils;

import org.w3c.dom.Node;

/**
 * A click-through URL (the element text) with its id attribute.
 */
public class VastClickThrough {
    private String id;
    private String url;

    VastClickThrough(Node node) throws Exception {
        this.id = VastUtils.getStringNodeAttribute("id", node);
        this.url = VastUtils.getElementValue(node);
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
