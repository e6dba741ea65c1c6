/*
 * Holds the element text of an IFrameResource as a URL string and returns it as the resource's
 * content.
 */
package com.renlarix.vast.player.model.vo;

import org.w3c.dom.Node;

import static com.renlarix.vast.player.model.VastUtils.getElementValue;

public class VastIFrameResource extends VastBaseResource {
    private String url;

    VastIFrameResource(Node node) throws Exception {
        this.url = getElementValue(node);
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getContent() {
        return getUrl();
    }
}
