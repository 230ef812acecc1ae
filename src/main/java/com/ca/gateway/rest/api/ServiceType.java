/*
 * Binds a Service: the id attribute from ManagedObjectType, a versionComment attribute, a
 * ServiceDetail element, then PolicyXml as escaped text. ServiceDetail adds a UrlPattern element
 * to the shared detail fields and orders its elements Name, UrlPattern, Properties, with folderId
 * written as an attribute.
 */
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
    // No accessor is declared for this field in this class; the binding reads and writes it
    // directly.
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
    public static class ServiceDetail extends EntityDetailType {
        // Null until set, and a null value is left out of the XML.
        @XmlElement(name = "UrlPattern")
        protected String urlPattern;

        public String getUrlPattern() {
            return urlPattern;
        }

        public void setUrlPattern(String urlPattern) {
            this.urlPattern = urlPattern;
        }
    }
}
