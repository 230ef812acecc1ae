/*
 * Binds one Item: Name, Id and Type elements, written in that order, then a Resource wrapper that
 * holds any single element. setResource stores a JAXBElement in the wrapper, and getResource
 * unwraps it, so callers see the bound object rather than its element.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** {@code <Item><Name/><Id/><Type/><Resource>one managed object</Resource></Item>} */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"name", "id", "type", "resource"})
public class ItemReferenceType {
    @XmlElement(name = "Name")
    protected String name;
    @XmlElement(name = "Id")
    protected String id;
    @XmlElement(name = "Type")
    protected String type;
    @XmlElement(name = "Resource")
    protected Resource resource;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** @return the resource's object (a managed object or a MappingsType), or null */
    public Object getResource() {
        // Because of the lax any-element binding, a root element declared in ObjectFactory reads
        // back as a JAXBElement, which is unwrapped here. An element JAXB does not know stays a
        // DOM Element and is returned as it is.
        Object value = resource == null ? null : resource.content;
        return value instanceof JAXBElement ? ((JAXBElement<?>) value).getValue() : value;
    }

    public void setResource(JAXBElement<?> content) {
        // Replaces any earlier Resource rather than changing it.
        resource = new Resource();
        resource.content = content;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "Resource")
    public static class Resource {
        @XmlAnyElement(lax = true)
        protected Object content;
    }
}
