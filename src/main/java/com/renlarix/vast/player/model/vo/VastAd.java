/*
 * Builds one ad from an Ad XML element: it reads the id, sequence and adType attributes, then an
 * InLine or Wrapper child, into a single content field. Ads form a chain through parentAd, and the
 * chain iterator walks up that chain from this ad or from its parent. The lookup helpers read the
 * content's creative list directly and return null when the ad has no content or no creatives.
 */
package com.renlarix.vast.player.model.vo;

import com.renlarix.vast.player.model.VastTag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;

import static com.renlarix.vast.player.model.VastUtils.getIntNodeAttribute;
import static com.renlarix.vast.player.model.VastUtils.getStringNodeAttribute;

public class VastAd {
    private VastTag vastTag;
    private VastAd parentAd;
    private String id;
    private Integer sequence;
    private String adType;
    private VastInline content;

    public VastAd(VastTag vastTag, VastAd parentAd, XPath xPath, Node adNode) throws Exception {
        this.vastTag = vastTag;
        this.parentAd = parentAd;

        id = getStringNodeAttribute("id", adNode);
        sequence = getIntNodeAttribute("sequence", adNode);
        adType = getStringNodeAttribute("adType", adNode);
        // A missing adType attribute falls back to "video".
        if (adType == null) adType = "video";

        Node inlineNode = (Node) xPath.evaluate("InLine", adNode, XPathConstants.NODE);
        if (inlineNode != null) content = new VastInline(this, xPath, inlineNode);
        Node wrapperNode = (Node) xPath.evaluate("Wrapper", adNode, XPathConstants.NODE);
        // Wrapper is checked second, so if both children exist the wrapper replaces the inline
        // content in the same field; hasWrapperContent tells them apart by runtime type.
        if (wrapperNode != null) content = new VastWrapper(this, xPath, wrapperNode);
    }
    
    // ------------------
    // Instance
    // ------------------
    
    public VastLinear getFirstAdLinear() {
        // Returns the Linear of the first creative in list order that has one; gives null for
        // missing content, a null or empty creative list, or no linear at all.
        if (content == null) return null;
        if (content.creativeList == null) return null;
        if (content.creativeList.size() == 0) return null;
        for (VastCreative creative : content.creativeList){
            if (creative.getLinear() != null) return creative.getLinear();
        }
        return null;
    }

    public List<VastCreative> getAllCreativesWithCompanionAds() {
        List<VastCreative> resultList = new ArrayList<>();
        // No content or no creatives gives null, but creatives without companions give an empty
        // list, so callers must handle both results.
        if (content == null) return null;
        if (content.creativeList == null) return null;
        if (content.creativeList.size() == 0) return null;
        for (VastCreative creative : content.creativeList){
            if (creative.getCompanionList() != null)
                resultList.add(creative);
        }
        return resultList;
    }

    public Iterator<VastAd> getAdsChainIterator(boolean onlyParentAds) {
        return new Iterator<VastAd>() {
            // The walk starts at this ad, or at its parent when onlyParentAds is set, and each
            // next() steps one level up until parentAd is null.
            VastAd itAd = onlyParentAds ? parentAd : VastAd.this;
            @Override
            public boolean hasNext() {
                return itAd != null;
            }
            @Override
            public VastAd next() {
                VastAd next = itAd;
                itAd = itAd.getParentAd();
                return next;
            }
        };
    }
    
    // ------------------
    // Getters
    // ------------------

    public String getId() { return id; }

    public Integer getSequence() { return sequence; }

    public String getAdType() { return adType; }

    public VastInline getContent() { return content; }

    public boolean hasWrapperContent() {
        return content instanceof VastWrapper;
    }
    
    public VastTag getVastTag() {
        return vastTag;
    }

    public VastAd getParentAd() {
        return parentAd;
    }
    
}
