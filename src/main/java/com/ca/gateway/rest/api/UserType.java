/*
 * JAXB binding of a gateway user, read and written field by field, which adds a Login element to
 * the members inherited from ManagedObjectType.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** {@code <User id=""><Login/></User>} */
@XmlAccessorType(XmlAccessType.FIELD)
public class UserType extends ManagedObjectType {
    @XmlElement(name = "Login")
    protected String login;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }
}
