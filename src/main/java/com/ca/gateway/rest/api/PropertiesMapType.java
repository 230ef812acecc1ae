/*
 * Binds a Properties element as a list of Property entries. The list starts empty and its getter
 * returns it live; an empty list writes no Property children.
 */
package com.ca.gateway.rest.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** {@code <Properties><Property/>...</Properties>} */
@XmlAccessorType(XmlAccessType.FIELD)
public class PropertiesMapType {
    @XmlElement(name = "Property")
    protected List<PropertiesMapEntryType> property = new ArrayList<>();

    public List<PropertiesMapEntryType> getProperty() {
        return property;
    }
}
