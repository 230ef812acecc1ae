/*
 * Holds the fields that service and policy details share. Because the class is XmlTransient, it
 * maps to no XML type of its own. JAXB places its folderId attribute and its Name and Properties
 * elements inside each subclass's element, which is why the subclasses' propOrder can list the
 * inherited name and properties fields.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * What the details of services and policies share: {@code folderId=""}, {@code <Name/>} and {@code <Properties/>}.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class EntityDetailType {
    /**
     * This is an attribute, so it has no place in the subclasses' propOrder, which orders elements
     * only.
     */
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
