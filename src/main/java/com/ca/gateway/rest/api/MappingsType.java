/*
 * Binds the standalone Mappings root element declared in ObjectFactory, which can also be the
 * object inside an Item's Resource. Its list starts empty, and the getter returns it live.
 */
package com.ca.gateway.rest.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** {@code <Mappings><Mapping/>...</Mappings>} */
@XmlAccessorType(XmlAccessType.FIELD)
public class MappingsType {
    @XmlElement(name = "Mapping")
    protected List<MappingType> mapping = new ArrayList<>();

    public List<MappingType> getMapping() {
        return mapping;
    }
}
