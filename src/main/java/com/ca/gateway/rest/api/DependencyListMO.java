/*
 * Binds the DependencyList root element. Its Dependencies wrapper is the same class that each
 * DependencyMO nests, so the list is the top of a tree of dependencies.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** {@code <DependencyList><Dependencies><Dependency/>...</Dependencies></DependencyList>} */
@XmlAccessorType(XmlAccessType.FIELD)
public class DependencyListMO {
    @XmlElement(name = "Dependencies")
    protected DependencyMO.Dependencies dependencies;

    public DependencyMO.Dependencies getDependencies() {
        return dependencies;
    }

    public void setDependencies(DependencyMO.Dependencies dependencies) {
        this.dependencies = dependencies;
    }
}
