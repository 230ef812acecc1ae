/*
 * Lists and describes one collection of gateway entities through RESTManClient. list builds a GET
 * on the collection path, adds an optional field filter and name sort, and unmarshals the XML
 * answer into an Item list. Subclasses supply how an entity's name and parent folder are read.
 * objectToItem and folderIdOf let callers such as FolderEntityResource build Items and folder
 * trees without extra calls.
 */
package com.ca.gateway.rest.api.resource;

import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ItemsListReferenceType;
import com.ca.gateway.rest.api.ManagedObjectType;
import com.ca.gateway.rest.api.ManagedObjectUtils;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

/**
 * One collection of the gateway's entities, such as folders or services.
 */
public abstract class ApiEntityResource {
    protected final RESTManClient client;
    /**
     * The item type is the key RESTManClient uses to register and look up this resource.
     */
    private final String itemType;
    private final String collection;
    private final Class<? extends ManagedObjectType> objectType;

    protected ApiEntityResource(RESTManClient client, String itemType, String collection,
                                Class<? extends ManagedObjectType> objectType) {
        this.client = client;
        this.itemType = itemType;
        this.collection = collection;
        this.objectType = objectType;
    }

    public String getItemType() {
        return itemType;
    }

    Class<? extends ManagedObjectType> getObjectType() {
        return objectType;
    }

    /** @param filter "field=value", or null for every entity */
    public ItemsListReferenceType listItems(String filter) {
        return list(filter, null);
    }

    /**
     * Any non-2xx answer makes client.read throw RestmanResponseException before unmarshalling
     * starts.
     */
    protected ItemsListReferenceType list(String filter, String sortOrder) {
        WebTarget target = client.target(collection);
        if (filter != null) {
            // The split limit of 2 keeps later equals signs in the value. For example, "name=a=b"
            // gives name "a=b", and "name" alone gives name with an empty value.
            String[] fieldValue = filter.split("=", 2);
            target = target.queryParam(fieldValue[0], fieldValue.length > 1 ? fieldValue[1] : "");
        }
        // Sorting is always by name. sortOrder only sets the order parameter.
        if (sortOrder != null) target = target.queryParam("sort", "name").queryParam("order", sortOrder);
        return ManagedObjectUtils.unmarshal(ItemsListReferenceType.class,
                client.read(target.request(MediaType.APPLICATION_XML).get()));
    }

    /** @return the Item that references the object, without asking the gateway */
    public ItemReferenceType objectToItem(ManagedObjectType object) {
        ItemReferenceType item = new ItemReferenceType();
        item.setId(object.getId());
        // The name comes from the subclass and may be null when the object carries none.
        item.setName(nameOf(object));
        item.setType(itemType);
        item.setResource(ManagedObjectUtils.toElement(object));
        return item;
    }

    /**
     * Each subclass casts the object to its own type, so passing an object of another type throws
     * ClassCastException.
     */
    protected abstract String nameOf(ManagedObjectType object);

    /** @return the id of the folder that holds the object, or null */
    public String folderIdOf(ManagedObjectType object) {
        // Returning null here means items of such a type never get a parent in
        // FolderEntityResource.getPaletteTree.
        return null;
    }
}
