/*
 * Parses the shared content of an InLine ad: descriptive text fields, impression and error events,
 * the list of creatives and the ad verifications. VastAd reads its protected fields directly for
 * creative lookups, and it keeps a back-reference to the owning ad. Everything is parsed in the
 * constructor.
 */
package com.renlarix.vast.player.model.vo;

import com.renlarix.vast.player.model.VastEvent;
import com.renlarix.vast.player.model.vo.verification.VastVerification;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static com.renlarix.vast.player.model.VastUtils.addVastEvents;
import static com.renlarix.vast.player.model.VastUtils.getStringNodeValue;

public class VastInline implements VastEvent.VastEventOwner {
    /**
     * These fields are protected so that same-package code such as VastAd can read creativeList
     * directly.
     */
    protected String adSystem;
    protected String adTitle;
    protected String adServingId;
    protected String description;
    protected String advertiser;
    protected List<VastVerification> verificationList; // AdVerifications
    protected Set<VastEvent> events;
    protected List<VastCreative> creativeList;
    private VastAd ad;

    VastInline(VastAd ad, XPath xPath, Node node) throws Exception {
        this.ad = ad;
        // The set must exist before the addVastEvents calls below, which add into it.
        events = new HashSet<>();

        adSystem = getStringNodeValue("AdSystem", xPath, node);
        adTitle = getStringNodeValue("AdTitle", xPath, node);
        adServingId = getStringNodeValue("AdServingId", xPath, node);
        description = getStringNodeValue("Description", xPath, node);
        advertiser = getStringNodeValue("Advertiser", xPath, node);

        addVastEvents(this, events, VastEvent.EventType.Impression, xPath, node);
        // Impression and Error events share one set and are told apart by event type.
        addVastEvents(this, events, VastEvent.EventType.Error, xPath, node);

        Node creativesNode = (Node) xPath.evaluate("Creatives", node, XPathConstants.NODE);
        // Without a Creatives node, creativeList stays null rather than empty.
        if (creativesNode != null) parseCreatives(xPath, creativesNode);

        // The union matches AdVerifications both as a direct child and inside an Extension of type
        // AdVerifications. Each match is parsed in turn, so verifications from both places are
        // appended to one list.
        NodeList adVerificationsNodeList = (NodeList) xPath.evaluate("AdVerifications|Extensions/Extension[@type='AdVerifications']/AdVerifications",
                node, XPathConstants.NODESET);
        // verificationList is always non-null, even when the query matches nothing.
        verificationList = new ArrayList<>();
        if (adVerificationsNodeList != null)
            for (int i = 0; i < adVerificationsNodeList.getLength(); i++)
                parseAdVerifications(xPath, adVerificationsNodeList.item(i));
    }

    private void parseCreatives(XPath xPath, Node node) throws Exception {
        // Once a Creatives node exists the list is non-null, and it is empty if there are no
        // Creative children.
        creativeList = new ArrayList<>();
        NodeList creativeNodeList = (NodeList)xPath.evaluate("Creative", node, XPathConstants.NODESET);
        if (creativeNodeList == null) return;

        for (int i = 0; i < creativeNodeList.getLength(); i++) {
            VastCreative vastCreative = new VastCreative(xPath, creativeNodeList.item(i));
            creativeList.add(vastCreative);
        }
    }

    private void parseAdVerifications(XPath xPath, Node node) throws Exception {
        // Appends to verificationList, so the constructor must create that list before this runs.
        NodeList verificationTagNodeList = (NodeList)xPath.evaluate("Verification", node, XPathConstants.NODESET);
        if (verificationTagNodeList == null) return;
        for (int i = 0; i < verificationTagNodeList.getLength(); i++) {
            VastVerification vastVerificationTag = new VastVerification(xPath, verificationTagNodeList.item(i));
            verificationList.add(vastVerificationTag);
        }
    }

    public String getAdTitle() {
        return adTitle;
    }

    public List<VastVerification> getVerificationList() {
        return verificationList;
    }

    // ------------------
    // Interface
    // ------------------

    @Override
    public Set<VastEvent> getAllEvents(){
        return events;
    }
    
    // ------------------

    public VastAd getAd() {
        return ad;
    }
}
