/*
 * Parses one Creative element into its identifying attributes, a list of UniversalAdId values, an
 * optional Linear and an optional list of companions. Children are found with relative XPath
 * queries against the creative node, and each nested object parses itself in its constructor.
 */
package com.renlarix.vast.player.model.vo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static com.renlarix.vast.player.model.VastUtils.getIntNodeAttribute;
import static com.renlarix.vast.player.model.VastUtils.getStringNodeAttribute;

public class VastCreative {
    private String id;
    private String adId;
    private Integer sequence;
    private String apiFramework;
    private List<VastUniversalAdId> universalAdIdList;
    private VastLinear linear;
    private List<VastCompanion> companionList;
    // companionAds
    private String companionAdsRequiredMode;

    VastCreative(XPath xPath, Node creativeNode) throws Exception {
        id = getStringNodeAttribute("id", creativeNode);
        adId = getStringNodeAttribute("adId", creativeNode);
        sequence = getIntNodeAttribute("sequence", creativeNode);
        apiFramework = getStringNodeAttribute("apiFramework", creativeNode);

        NodeList universalAdIdNodes = (NodeList) xPath.evaluate("UniversalAdId", creativeNode, XPathConstants.NODESET);

        // universalAdIdList is always a list, empty when there are no UniversalAdId children.
        universalAdIdList = new ArrayList<>();
        if (universalAdIdNodes != null) {
            for (int i = 0; i < universalAdIdNodes.getLength(); i++) {
                universalAdIdList.add(new VastUniversalAdId(universalAdIdNodes.item(i)));
            }
        }

        Node linearNode = (Node) xPath.evaluate("Linear", creativeNode, XPathConstants.NODE);
        // linear stays null when the creative has no Linear child; VastAd.getFirstAdLinear skips
        // such creatives.
        if (linearNode != null) linear = new VastLinear(xPath, linearNode);

        Node companionAdsNode = (Node) xPath.evaluate("CompanionAds", creativeNode, XPathConstants.NODE);
        if (companionAdsNode != null) {
            // The required attribute is stored as raw text and is null if absent.
            companionAdsRequiredMode = getStringNodeAttribute("required", companionAdsNode);
            parseCompanionsNode(xPath, companionAdsNode);
        }
    }

    private void parseCompanionsNode(XPath xPath, Node node) throws Exception {
        // companionList is created only when a CompanionAds node exists, so a missing node gives
        // null and a node with no Companion children gives an empty list.
        // VastAd.getAllCreativesWithCompanionAds checks only for null, so a creative with an empty
        // CompanionAds still counts.
        companionList = new ArrayList<>();
        NodeList companionNodes = (NodeList) xPath.evaluate("Companion", node, XPathConstants.NODESET);
        if (companionNodes == null) return;

        for (int i = 0; i < companionNodes.getLength(); i++) {
            VastCompanion vastCompanion = new VastCompanion(xPath, companionNodes.item(i));
            companionList.add(vastCompanion);
        }
    }

    // ------------------
    // Getters
    // ------------------

    public String getId() {
        return id;
    }

    public String getAdId() {
        return adId;
    }

    public VastLinear getLinear() {
        return linear;
    }

    public List<VastCompanion> getCompanionList() {
        return companionList;
    }
}
