/*
 * Extends the inline ad parse with the three attribute flags and the ad tag URI that a wrapper
 * node adds. The tag fetched from that URI is not read here; it is stored later through
 * setWrapperVastTag, so getWrapperVastTag returns null until a caller sets it.
 */
package com.renlarix.vast.player.model.vo;

import com.renlarix.vast.player.model.VastEvent;
import com.renlarix.vast.player.model.VastTag;
import com.renlarix.vast.player.model.VastUtils;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;

public class VastWrapper extends VastInline implements VastEvent.VastEventOwner {

    private String vastAdTagUri;
    private Boolean followAdditionalWrappers;
    private Boolean allowMultipleAds;
    private Boolean fallbackOnNoAd;

    private VastTag wrapperVastTag;

    /**
     * The parent constructor runs first on the same node, so every field the inline parse reads is
     * already set before the wrapper-only fields are read.
     */
    VastWrapper(VastAd vastAd, XPath xpath, Node node) throws Exception {
        super(vastAd, xpath, node);

        this.followAdditionalWrappers = VastUtils.getBoolNodeAttribute("followAdditionalWrappers", node);
        this.allowMultipleAds = VastUtils.getBoolNodeAttribute("allowMultipleAds", node);
        this.fallbackOnNoAd = VastUtils.getBoolNodeAttribute("fallbackOnNoAd", node);

        // The path is relative to this wrapper node, and without a VASTAdTagURI child the URI
        // stays null.
        Node vastAdTagUriNode = (Node) xpath.evaluate("VASTAdTagURI", node, XPathConstants.NODE);
        if (vastAdTagUriNode != null) {
            this.vastAdTagUri = VastUtils.getElementValue(vastAdTagUriNode);
        }
    }

    public Boolean getFollowAdditionalWrappers() {
        return followAdditionalWrappers;
    }

    public Boolean getAllowMultipleAds() {
        return allowMultipleAds;
    }

    public Boolean getFallbackOnNoAd() {
        return fallbackOnNoAd;
    }

    public String getVastAdTagUri() {
        return vastAdTagUri;
    }

    public VastTag getWrapperVastTag() {
        return wrapperVastTag;
    }

    public void setWrapperVastTag(VastTag wrapperVastTag) {
        this.wrapperVastTag = wrapperVastTag;
    }
}
