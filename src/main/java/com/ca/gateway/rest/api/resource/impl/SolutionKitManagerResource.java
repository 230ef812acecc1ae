/*
 * Installs, upgrades and uninstalls solution kits on the solutionKitManagers path. Install and
 * upgrade share send, which builds one multipart form from the archive, an optional resolver map
 * and repeated text fields, and differ only in method and target. Every call returns the status
 * and body as they came, without throwing on non-2xx, so callers judge the outcome.
 */
package com.ca.gateway.rest.api.resource.impl;

import com.ca.gateway.rest.api.resource.RESTManClient;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.StreamDataBodyPart;

/**
 * Installs, upgrades and uninstalls solution kits through the gateway's solutionKitManagers call.
 */
public class SolutionKitManagerResource {
    private static final String PATH = "solutionKitManagers";
    private final RESTManClient client;

    public SolutionKitManagerResource(RESTManClient client) {
        this.client = client;
    }

    public Result install(InputStream skar, String instanceModifier, String[] solutionKitSelects,
                          String[] entityIdReplaces, Properties parameters, InputStream resolverMap) {
        return send("POST", client.target(PATH), skar, instanceModifier, solutionKitSelects, entityIdReplaces, parameters, resolverMap);
    }

    public Result upgrade(InputStream skar, String targetName, String instanceModifier, String[] solutionKitSelects,
                          String[] entityIdReplaces, Properties parameters, InputStream resolverMap) {
        // Upgrade sends PUT instead of POST and names the kit to replace in the id query
        // parameter.
        return send("PUT", client.target(PATH).queryParam("id", targetName), skar, instanceModifier, solutionKitSelects,
                entityIdReplaces, parameters, resolverMap);
    }

    /**
     * childIds must not be null. An empty list sends no childId parameter.
     */
    public Result uninstall(String name, List<String> childIds) {
        WebTarget target = client.target(PATH).queryParam("id", name);
        // The array repeats childId once per child id.
        if (!childIds.isEmpty()) target = target.queryParam("childId", childIds.toArray());
        return result(target.request().delete());
    }

    private Result send(String method, WebTarget target, InputStream skar, String instanceModifier, String[] solutionKitSelects,
                        String[] entityIdReplaces, Properties parameters, InputStream resolverMap) {
        FormDataMultiPart form = new FormDataMultiPart();
        // The archive is always sent as the file part; the part's file name is fixed, whatever the
        // stream's source.
        form.bodyPart(new StreamDataBodyPart("file", skar, "solutionKit.skar"));
        if (resolverMap != null) form.bodyPart(new StreamDataBodyPart("resolverMap", resolverMap, "resolverMap.properties"));
        if (instanceModifier != null) form.field("instanceModifier", instanceModifier);
        // Each select and replace becomes its own field with a repeated name, rather than one
        // joined value.
        if (solutionKitSelects != null) for (String select : solutionKitSelects) form.field("solutionKitSelect", select);
        if (entityIdReplaces != null) for (String replace : entityIdReplaces) form.field("entityIdReplace", replace);
        if (parameters != null) {
            // Every property becomes a field prefixed with "param.", so key a with value b is sent
            // as param.a=b. Property names come from stringPropertyNames, so defaults are
            // included.
            for (String key : parameters.stringPropertyNames()) form.field("param." + key, parameters.getProperty(key));
        }
        return result(target.request().method(method, Entity.entity(form, MediaType.MULTIPART_FORM_DATA_TYPE)));
    }

    private static Result result(Response response) {
        // The body is read as text whatever the status.
        return new Result(response.getStatusInfo(), response.readEntity(String.class));
    }

    public static class Result {
        public final Response.StatusType status;
        public final String responseStr;

        public Result(Response.StatusType status, String responseStr) {
            this.status = status;
            this.responseStr = responseStr;
        }
    }
}
