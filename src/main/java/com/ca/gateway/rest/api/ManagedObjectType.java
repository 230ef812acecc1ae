/*
 * Holds the id attribute shared by folders, services and policies. Because the class is
 * XmlTransient, it adds the attribute to each subclass's element without having an XML type of its
 * own.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Base of the gateway's managed objects: each has an id.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class ManagedObjectType {
    @XmlAttribute
    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
