/*
 * Maps services to the services collection. Their name and parent folder are read from the service
 * detail, and both are null when that detail is absent.
 */
package com.ca.gateway.rest.api.resource.impl;

import com.ca.gateway.rest.api.ManagedObjectType;
import com.ca.gateway.rest.api.ServiceType;
import com.ca.gateway.rest.api.resource.ApiEntityResource;
import com.ca.gateway.rest.api.resource.RESTManClient;

public class ServiceEntityResource extends ApiEntityResource {
    public static final String itemType = "SERVICE";

    public ServiceEntityResource(RESTManClient client) {
        super(client, itemType, "services", ServiceType.class);
    }

    @Override
    protected String nameOf(ManagedObjectType object) {
        ServiceType.ServiceDetail detail = ((ServiceType) object).getServiceDetail();
        return detail == null ? null : detail.getName();
    }

    @Override
    public String folderIdOf(ManagedObjectType object) {
        ServiceType.ServiceDetail detail = ((ServiceType) object).getServiceDetail();
        // A null here leaves the service out of any tree built by getPaletteTree.
        return detail == null ? null : detail.getFolderId();
    }
}
