/*
 * Lists with a sort order as well as a filter; UserEntityResource implements it.
 */
package com.ca.gateway.rest.api.resource;

import com.ca.gateway.rest.api.ItemsListReferenceType;

/**
 * A resource whose list can be sorted by name.
 */
public interface IdentityProviderFilterableLister {
    /**
     * The argument order is sortOrder first, then filter. This is the reverse of
     * ApiEntityResource.list.
     */
    ItemsListReferenceType listItems(String sortOrder, String filter);
}
