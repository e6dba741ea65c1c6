/*
 * Holds a node's idRegistry attribute and its text value as the identifier, both read once in the
 * constructor and exposed read-only.
 */
package com.renlarix.vast.player.model.vo;

import com.renlarix.vast.player.model.VastUtils;

import org.w3c.dom.Node;

public class VastUniversalAdId {

    private String idRegistry;
    private String identifier;

    VastUniversalAdId(Node node) throws Exception {
        this.idRegistry = VastUtils.getStringNodeAttribute("idRegistry", node);
        this.identifier = VastUtils.getElementValue(node);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getIdRegistry() {
        return idRegistry;
    }
}
