/*
 * Maps users to the users collection, named by their login. It adds the sorted listing of
 * IdentityProviderFilterableLister on top of the filtered listing of ApiEntityResource.
 */
package com.ca.gateway.rest.api.resource.impl;

import com.ca.gateway.rest.api.ItemsListReferenceType;
import com.ca.gateway.rest.api.ManagedObjectType;
import com.ca.gateway.rest.api.UserType;
import com.ca.gateway.rest.api.resource.ApiEntityResource;
import com.ca.gateway.rest.api.resource.IdentityProviderFilterableLister;
import com.ca.gateway.rest.api.resource.RESTManClient;

public class UserEntityResource extends ApiEntityResource implements IdentityProviderFilterableLister {
    public static final String itemType = "USER";

    public UserEntityResource(RESTManClient client) {
        super(client, itemType, "users", UserType.class);
    }

    @Override
    public ItemsListReferenceType listItems(String sortOrder, String filter) {
        // The arguments are swapped back into list's order of filter first, then sort order.
        return list(filter, sortOrder);
    }

    @Override
    protected String nameOf(ManagedObjectType object) {
        // Users have no folder, so the inherited folderIdOf returns null for them.
        return ((UserType) object).getLogin();
    }
}
