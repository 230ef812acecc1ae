/*
 * Binds the List root element, a bare sequence of Item references. The getter returns the live
 * list, which is empty until filled.
 */
package com.ca.gateway.rest.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** {@code <List><Item/>...</List>} */
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemsListReferenceType {
    @XmlElement(name = "Item")
    protected List<ItemReferenceType> item = new ArrayList<>();

    public List<ItemReferenceType> getItem() {
        return item;
    }
}
