/*
 * Exports, describes and imports bundles through the client. Export and dependency calls share
 * select, which either asks for everything or lists ids per entity kind, and read, which throws on
 * non-2xx. Import can first check that every reference has a mapping. It then PUTs the bundle and
 * returns the status and body whatever the outcome, plus the mapping Item when the body parses as
 * one.
 */
package com.ca.gateway.rest.api.resource.impl;

import com.ca.gateway.rest.api.Bundle;
import com.ca.gateway.rest.api.DependencyListMO;
import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.MappingType;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.io.StringReader;
import java.util.List;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBElement;
import javax.xml.transform.stream.StreamSource;

/**
 * Exports and imports bundles: the gateway's bundle calls.
 */
public class BundleResource {
    private final RESTManClient client;

    public BundleResource(RESTManClient client) {
        this.client = client;
    }

    public Bundle exportBundle(boolean all, List<String> folderIds, List<String> serviceIds, List<String> policyIds) {
        return ManagedObjectUtils.unmarshal(Bundle.class,
                client.read(select("bundle", all, folderIds, serviceIds, policyIds).request(MediaType.APPLICATION_XML).get()));
    }

    public DependencyListMO getDependencies(boolean all, List<String> folderIds, List<String> serviceIds, List<String> policyIds) {
        return ManagedObjectUtils.unmarshal(DependencyListMO.class,
                client.read(select("bundle/dependencies", all, folderIds, serviceIds, policyIds).request(MediaType.APPLICATION_XML).get()));
    }

    private WebTarget select(String path, boolean all, List<String> folderIds, List<String> serviceIds, List<String> policyIds) {
        WebTarget target = client.target(path);
        // With all set, the id lists are ignored.
        if (all) return target.queryParam("all", "true");
        target = addIds(target, "folder", folderIds);
        target = addIds(target, "service", serviceIds);
        return addIds(target, "policy", policyIds);
    }

    private static WebTarget addIds(WebTarget target, String name, List<String> ids) {
        // Passing the array repeats the parameter, so ids 1 and 2 give folder=1&folder=2. A null
        // or empty list adds nothing.
        return ids == null || ids.isEmpty() ? target : target.queryParam(name, ids.toArray());
    }

    /**
     * Sends the bundle to the gateway.
     *
     * @param commit     false for a test that applies nothing
     * @param validate   refuse a bundle whose reference has no mapping
     * @param passphrase the base64 encryption passphrase, or null
     */
    public BundleImportResult importBundle(Bundle bundle, boolean commit, boolean validate, String versionComment, String passphrase) {
        // Validation runs before any network call, so a bundle missing a mapping is never sent.
        if (validate) validate(bundle);
        // The gateway's test flag is the inverse of commit: commit false sends test=true.
        WebTarget target = client.target("bundle").queryParam("test", String.valueOf(!commit));
        if (versionComment != null) target = target.queryParam("versionComment", versionComment);
        Invocation.Builder request = target.request(MediaType.APPLICATION_XML);
        if (passphrase != null) request = request.header("X-Encryption-Passphrase", passphrase);
        Response response = request.put(Entity.entity(
                ManagedObjectUtils.toXml(ManagedObjectUtils.objectFactory.createBundle(bundle)), MediaType.APPLICATION_XML));
        // The body is read whatever the status, so the result can carry an error answer as well as
        // a success.
        String body = response.readEntity(String.class);
        ItemReferenceType reference = null;
        try {
            Object element = ManagedObjectUtils.unmarshal(new StreamSource(new StringReader(body)));
            // Only a JAXB element wrapping an ItemReferenceType is kept. Any other XML leaves the
            // reference null.
            if (element instanceof JAXBElement && ((JAXBElement<?>) element).getValue() instanceof ItemReferenceType) {
                reference = (ItemReferenceType) ((JAXBElement<?>) element).getValue();
            }
        } catch (IllegalArgumentException e) {
            // not an Item: the caller reports the status and body
        }
        return new BundleImportResult(reference, response.getStatusInfo(), body);
    }

    private static void validate(Bundle bundle) {
        List<MappingType> mappings = bundle.getMappings().getMapping();
        for (ItemReferenceType item : bundle.getReferences().getItem()) {
            // A reference counts as mapped only when some mapping has the same type and a srcId
            // equal to its id. For example, a SERVICE with id 7 needs a SERVICE mapping with srcId
            // 7.
            if (mappings.stream().noneMatch(m -> item.getType().equals(m.getType()) && item.getId().equals(m.getSrcId()))) {
                throw new IllegalArgumentException("The bundle has no mapping for " + item.getType() + " "
                        + item.getName() + " (" + item.getId() + ")");
            }
        }
    }

    /**
     * Built whatever the status; callers inspect status and responseStr to decide whether the
     * import worked.
     */
    public static class BundleImportResult {
        /** the gateway's mapping results, or null when the answer held none */
        public final ItemReferenceType mappingReference;
        public final Response.StatusType status;
        public final String responseStr;

        public BundleImportResult(ItemReferenceType mappingReference, Response.StatusType status, String responseStr) {
            this.mappingReference = mappingReference;
            this.status = status;
            this.responseStr = responseStr;
        }
    }
}
