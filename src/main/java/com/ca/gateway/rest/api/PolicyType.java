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

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PolicyDetail", propOrder = {"name", "properties"})
    public static class PolicyDetail {
        @XmlAttribute
        protected String folderId;
        @XmlElement(name = "Name")
        protected String name;
        @XmlElement(name = "Properties")
        protected PropertiesMapType properties;

        public String getFolderId() {
            return folderId;
        }

        public void setFolderId(String folderId) {
            this.folderId = folderId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public PropertiesMapType getProperties() {
            return properties;
        }

        public void setProperties(PropertiesMapType properties) {
            this.properties = properties;
        }
    }
}
