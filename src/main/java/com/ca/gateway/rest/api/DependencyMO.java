/*
 * Binds one Dependency as type, id and name attributes, with an optional Dependencies wrapper that
 * holds further DependencyMO entries, so a document can nest to any depth. The attributes have
 * getters only and are set through the three-argument constructor or by unmarshalling. The wrapper
 * is null until set, and a null wrapper is left out of the XML.
 */
package com.ca.gateway.rest.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** {@code <Dependency type="" id="" name=""><Dependencies>...</Dependencies></Dependency>} */
@XmlAccessorType(XmlAccessType.FIELD)
public class DependencyMO {
    @XmlAttribute
    protected String type;
    @XmlAttribute
    protected String id;
    @XmlAttribute
    protected String name;
    @XmlElement(name = "Dependencies")
    protected Dependencies dependencies;

    /**
     * JAXB needs this no-argument constructor to create instances while reading.
     */
    public DependencyMO() {
    }

    public DependencyMO(String type, String id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Dependencies getDependencies() {
        return dependencies;
    }

    public void setDependencies(Dependencies dependencies) {
        this.dependencies = dependencies;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "Dependencies")
    public static class Dependencies {
        /**
         * Starts empty, and the getter returns this live list, so callers add child dependencies
         * to it directly.
         */
        @XmlElement(name = "Dependency")
        protected List<DependencyMO> dependency = new ArrayList<>();

        public List<DependencyMO> getDependency() {
            return dependency;
        }
    }
}
