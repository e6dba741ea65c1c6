/*
 * Reads a static resource node: its creativeType attribute, and its text as the URL. getContent
 * returns that URL as the resource's content for callers that only know the base type.
 */
package com.renlarix.vast.player.model.vo;

import com.renlarix.vast.player.model.VastUtils;

import org.w3c.dom.Node;

public class VastStaticResource extends VastBaseResource {

    private String url;
    private String creativeType;

    VastStaticResource(Node node) throws Exception {
        this.creativeType = VastUtils.getStringNodeAttribute("creativeType", node);
        this.url = VastUtils.getElementValue(node);
    }

    public String getCreativeType() {
        return creativeType;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getContent() {
        return getUrl();
    }
}
