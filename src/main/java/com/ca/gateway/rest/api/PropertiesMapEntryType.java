/*
 * Binds one Property as a key attribute and a StringValue element. Template reads the same two
 * names from the DOM: it uses the key to build name.key references and swaps the StringValue text
 * for them.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/** {@code <Property key=""><StringValue/></Property>} */
@XmlAccessorType(XmlAccessType.FIELD)
public class PropertiesMapEntryType {
    @XmlAttribute
    protected String key;
    @XmlElement(name = "StringValue")
    protected String stringValue;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }
}
