/*
 * Binds a Policy: the id attribute from ManagedObjectType, a versionComment attribute, a
 * PolicyDetail element, then PolicyXml. PolicyXml is a String, so the policy travels as escaped
 * element text rather than as child elements, and Template's text scan can see references inside
 * it.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** {@code <Policy id="" versionComment=""><PolicyDetail folderId=""><Name/><Properties/></PolicyDetail><PolicyXml/></Policy>} */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"policyDetail", "policyXml"})
public class PolicyType extends ManagedObjectType {
    @XmlAttribute
    protected String versionComment;
    @XmlElement(name = "PolicyDetail")
    protected PolicyDetail policyDetail;
    @XmlElement(name = "PolicyXml")
    protected String policyXml;

    public PolicyDetail getPolicyDetail() {
        return policyDetail;
    }

    public void setPolicyDetail(PolicyDetail policyDetail) {
        this.policyDetail = policyDetail;
    }

    public String getPolicyXml() {
        return policyXml;
    }

    public void setPolicyXml(String policyXml) {
        this.policyXml = policyXml;
    }

    // Adds nothing to EntityDetailType; the XmlType fixes the element order to Name, then
    // Properties, with folderId written as an attribute.
    @XmlType(name = "PolicyDetail", propOrder = {"name", "properties"})
    public static class PolicyDetail extends EntityDetailType {
    }
}
