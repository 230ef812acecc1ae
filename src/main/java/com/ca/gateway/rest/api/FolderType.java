/*
 * Binds a Folder managed object: the id attribute from ManagedObjectType, a folderId attribute
 * naming the parent folder, and a Name element. StringPropertyType's XmlValue makes Name plain
 * element text, the same shape a String field would give.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/** {@code <Folder id="" folderId="parent id"><Name/></Folder>} */
@XmlAccessorType(XmlAccessType.FIELD)
public class FolderType extends ManagedObjectType {
    @XmlAttribute
    protected String folderId;
    @XmlElement(name = "Name")
    protected StringPropertyType name;

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public StringPropertyType getName() {
        return name;
    }

    public void setName(StringPropertyType name) {
        this.name = name;
    }
}
