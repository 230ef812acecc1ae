package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** {@code <Service id="" versionComment=""><ServiceDetail folderId=""><Name/><UrlPattern/><Properties/></ServiceDetail><PolicyXml/></Service>} */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"serviceDetail", "policyXml"})
public class ServiceType extends ManagedObjectType {
    @XmlAttribute
    protected String versionComment;
    @XmlElement(name = "ServiceDetail")
    protected ServiceDetail serviceDetail;
    @XmlElement(name = "PolicyXml")
    protected String policyXml;

    public ServiceDetail getServiceDetail() {
        return serviceDetail;
    }

    public void setServiceDetail(ServiceDetail serviceDetail) {
        this.serviceDetail = serviceDetail;
    }

    public String getPolicyXml() {
        return policyXml;
    }

    public void setPolicyXml(String policyXml) {
        this.policyXml = policyXml;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "ServiceDetail", propOrder = {"name", "urlPattern", "properties"})
    public static class ServiceDetail {
        @XmlAttribute
        protected String folderId;
        @XmlElement(name = "Name")
        protected String name;
        @XmlElement(name = "UrlPattern")
        protected String urlPattern;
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

        public String getUrlPattern() {
            return urlPattern;
        }

        public void setUrlPattern(String urlPattern) {
            this.urlPattern = urlPattern;
        }

        public PropertiesMapType getProperties() {
            return properties;
        }

        public void setProperties(PropertiesMapType properties) {
            this.properties = properties;
        }
    }
}
