/*
 * Holds the text of an HTMLResource element, read once in the constructor and returned as the
 * resource's content.
 */
package com.renlarix.vast.player.model.vo;

import org.w3c.dom.Node;

import static com.renlarix.vast.player.model.VastUtils.getElementValue;

public class VastHtmlResource extends VastBaseResource {
    private String htmlContent;

    VastHtmlResource(Node node) throws Exception {
        this.htmlContent = getElementValue(node);
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    @Override
    public String getContent() {
        return getHtmlContent();
    }
}
