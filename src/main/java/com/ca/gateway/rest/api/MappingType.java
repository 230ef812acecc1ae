/*
 * Binds one Mapping: six attributes and an optional Properties element. type, srcId, targetId and
 * action have setters; actionTaken and errorType have only getters, so in this class they are
 * filled by unmarshalling. Bundle.Mappings and MappingsType both hold lists of these.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/** {@code <Mapping type="" srcId="" targetId="" action="" actionTaken="" errorType=""><Properties/></Mapping>} */
@XmlAccessorType(XmlAccessType.FIELD)
public class MappingType {
    @XmlAttribute
    protected String type;
    @XmlAttribute
    protected String srcId;
    @XmlAttribute
    protected String targetId;
    @XmlAttribute
    protected String action;
    @XmlAttribute
    protected String actionTaken;
    @XmlAttribute
    protected String errorType;
    /**
     * Null until set, and a null value is left out of the XML; when present, its list of Property
     * entries is live.
     */
    @XmlElement(name = "Properties")
    protected PropertiesMapType properties;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionTaken() {
        return actionTaken;
    }

    public String getErrorType() {
        return errorType;
    }

    public PropertiesMapType getProperties() {
        return properties;
    }

    public void setProperties(PropertiesMapType properties) {
        this.properties = properties;
    }
}
