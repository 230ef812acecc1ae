/*
 * Registers the root elements that JAXB may read and write. ManagedObjectUtils builds its context
 * from this class, so JAXB learns every bound type through the parameter and return types here. A
 * new kind of root document therefore needs a method here before it can be read. Every declared
 * element sits in no namespace, and the matching create method wraps a value in a JAXBElement of
 * that name.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Declares the root elements of the API's XML documents.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The no-argument methods create the outer and nested Bundle types, which the context also
     * picks up this way.
     */
    public Bundle createBundle() {
        return new Bundle();
    }

    public Bundle.References createBundleReferences() {
        return new Bundle.References();
    }

    public Bundle.Mappings createBundleMappings() {
        return new Bundle.Mappings();
    }

    /**
     * Bundle has no XmlRootElement, so this declaration is what lets a Bundle root element be read
     * and written.
     */
    @XmlElementDecl(namespace = "", name = "Bundle")
    public JAXBElement<Bundle> createBundle(Bundle value) {
        return element("Bundle", Bundle.class, value);
    }

    @XmlElementDecl(namespace = "", name = "Item")
    public JAXBElement<ItemReferenceType> createItem(ItemReferenceType value) {
        return element("Item", ItemReferenceType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "List")
    public JAXBElement<ItemsListReferenceType> createList(ItemsListReferenceType value) {
        return element("List", ItemsListReferenceType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "Mappings")
    public JAXBElement<MappingsType> createMappings(MappingsType value) {
        return element("Mappings", MappingsType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "DependencyList")
    public JAXBElement<DependencyListMO> createDependencyList(DependencyListMO value) {
        return element("DependencyList", DependencyListMO.class, value);
    }

    @XmlElementDecl(namespace = "", name = "Folder")
    public JAXBElement<FolderType> createFolder(FolderType value) {
        return element("Folder", FolderType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "Service")
    public JAXBElement<ServiceType> createService(ServiceType value) {
        return element("Service", ServiceType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "Policy")
    public JAXBElement<PolicyType> createPolicy(PolicyType value) {
        return element("Policy", PolicyType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "User")
    public JAXBElement<UserType> createUser(UserType value) {
        return element("User", UserType.class, value);
    }

    private static <T> JAXBElement<T> element(String name, Class<T> type, T value) {
        // Builds the QName with no namespace, matching the empty namespace in the declarations.
        // The name passed in must equal the declared name, so that written output reads back as
        // the same type.
        return new JAXBElement<>(new QName(name), type, value);
    }
}
