/*
 * Binds the Bundle document: an optional References wrapper of Item entries, then an optional
 * Mappings wrapper of Mapping entries, always written in that order. The wrappers stay null until
 * set, and a null wrapper is left out of the XML. The inner lists start empty, and their getters
 * hand out the live list, so callers fill a bundle by adding to them.
 */
package com.ca.gateway.rest.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** {@code <Bundle><References><Item/>...</References><Mappings><Mapping/>...</Mappings></Bundle>} */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"references", "mappings"})
public class Bundle {
    @XmlElement(name = "References")
    protected References references;
    @XmlElement(name = "Mappings")
    protected Mappings mappings;

    public References getReferences() {
        return references;
    }

    public void setReferences(References references) {
        this.references = references;
    }

    public Mappings getMappings() {
        return mappings;
    }

    public void setMappings(Mappings mappings) {
        this.mappings = mappings;
    }

    // Gives the nested type its own name, because type names must be unique within one JAXB
    // context.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "BundleReferences")
    public static class References {
        @XmlElement(name = "Item")
        protected List<ItemReferenceType> item = new ArrayList<>();

        public List<ItemReferenceType> getItem() {
            return item;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "BundleMappings")
    public static class Mappings {
        @XmlElement(name = "Mapping")
        protected List<MappingType> mapping = new ArrayList<>();

        public List<MappingType> getMapping() {
            return mapping;
        }
    }
}
