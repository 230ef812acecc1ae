/*
 * Maps policies to the policies collection. Their name and parent folder are read from the policy
 * detail, and both are null when that detail is absent.
 */
package com.ca.gateway.rest.api.resource.impl;

import com.ca.gateway.rest.api.ManagedObjectType;
import com.ca.gateway.rest.api.PolicyType;
import com.ca.gateway.rest.api.resource.ApiEntityResource;
import com.ca.gateway.rest.api.resource.RESTManClient;

public class PolicyEntityResource extends ApiEntityResource {
    public static final String itemType = "POLICY";

    public PolicyEntityResource(RESTManClient client) {
        super(client, itemType, "policies", PolicyType.class);
    }

    @Override
    protected String nameOf(ManagedObjectType object) {
        PolicyType.PolicyDetail detail = ((PolicyType) object).getPolicyDetail();
        return detail == null ? null : detail.getName();
    }

    @Override
    public String folderIdOf(ManagedObjectType object) {
        PolicyType.PolicyDetail detail = ((PolicyType) object).getPolicyDetail();
        // A null here leaves the policy out of any tree built by getPaletteTree.
        return detail == null ? null : detail.getFolderId();
    }
}
