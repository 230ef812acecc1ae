/*
 * Holds the connection settings, one lazily built Jersey client, and the entity resources keyed by
 * item type. Every call is built by target, which prefixes the management base URL. Calls then go
 * out either through a resource's own request or through invoke with a raw path and query. read
 * and checkStatus turn non-2xx answers into RestmanResponseException.
 */
package com.ca.gateway.rest.api.resource;

import com.ca.gateway.rest.api.ClientConfig;
import com.ca.gateway.rest.api.resource.impl.FolderEntityResource;
import com.ca.gateway.rest.api.resource.impl.PolicyEntityResource;
import com.ca.gateway.rest.api.resource.impl.ServiceEntityResource;
import com.ca.gateway.rest.api.resource.impl.UserEntityResource;
import com.ca.gateway.rest.api.response.RestmanResponseException;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

/**
 * Client of the gateway's REST management API at https://host:port/restman/1.0/.
 */
public class RESTManClient {
    private final ClientConfig config;
    /**
     * A LinkedHashMap keeps registration order, so item types list as FOLDER, SERVICE, POLICY,
     * USER.
     */
    private final Map<String, ApiEntityResource> resources = new LinkedHashMap<>();
    private Client client;

    public RESTManClient(ClientConfig config) {
        this.config = config;
        // Each resource receives this client before the constructor finishes. Their constructors
        // only store it, so no call is made this early.
        for (ApiEntityResource resource : Arrays.asList(new FolderEntityResource(this), new ServiceEntityResource(this),
                new PolicyEntityResource(this), new UserEntityResource(this))) {
            resources.put(resource.getItemType(), resource);
        }
    }

    public List<String> getApiEntityResourcesItemTypes() {
        return new ArrayList<>(resources.keySet());
    }

    /** @return the resource of the item type, or null when there is none */
    public ApiEntityResource getApiEntityResourceFromTypeName(String typeName) {
        return resources.get(typeName);
    }

    public ApiEntityResource getApiEntityResource(Class<?> managedObjectClass) {
        for (ApiEntityResource resource : resources.values()) {
            // The match is on exact class identity, so a subclass of a registered object type
            // finds no resource.
            if (resource.getObjectType() == managedObjectClass) return resource;
        }
        throw new IllegalArgumentException("No resource for " + managedObjectClass.getSimpleName());
    }

    /** @return a new resource of the class, bound to this client */
    public <T> T getApiResource(Class<T> resourceClass) {
        try {
            // The class needs a public constructor taking a RESTManClient. Every call builds a new
            // instance rather than reusing one.
            return resourceClass.getConstructor(RESTManClient.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No resource " + resourceClass.getSimpleName(), e);
        }
    }

    /** @return the target of the path below restman/1.0/ */
    public synchronized WebTarget target(String path) {
        // The host is checked on every call, before any client is built.
        if (config.getHost() == null) throw new IllegalStateException("No gateway connection is configured");
        // Synchronization ensures only one Jersey client is ever created. Its authentication is
        // fixed from the config as read on that first call.
        if (client == null) {
            client = ClientBuilder.newClient()
                    .property(ClientProperties.SUPPRESS_HTTP_COMPLIANCE_VALIDATION, true)
                    .register(MultiPartFeature.class);
            // Basic authentication is registered only when a username is set. A missing password
            // is sent as an empty string.
            if (config.getUsername() != null) {
                client.register(HttpAuthenticationFeature.basic(config.getUsername(),
                        config.getPassword() == null ? "" : config.getPassword()));
            }
        }
        return client.target("https://" + config.getHost() + ":" + config.getPort() + "/restman/1.0/").path(path);
    }

    /** Sends one call to the path (a query allowed) and returns the response whatever its status. */
    public Response invoke(String method, String pathAndQuery, String xmlBody) {
        int queryStart = pathAndQuery.indexOf('?');
        // Only the part before the first '?' becomes the path, because path() would escape a '?'
        // rather than treat it as a query.
        WebTarget target = target(queryStart < 0 ? pathAndQuery : pathAndQuery.substring(0, queryStart));
        if (queryStart >= 0) {
            for (String pair : pathAndQuery.substring(queryStart + 1).split("&")) {
                if (pair.isEmpty()) continue;
                String[] nameValue = pair.split("=", 2);
                // Names and values are URL-decoded as UTF-8, including '+' as a space, and
                // queryParam encodes them again. For example, "folders?name=a%20b&x" gives path
                // folders with name "a b" and x "". Empty pairs from "&&" are skipped.
                target = target.queryParam(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
            }
        }
        Invocation.Builder request = target.request(MediaType.APPLICATION_XML);
        return xmlBody == null ? request.method(method)
                : request.method(method, Entity.entity(xmlBody, MediaType.APPLICATION_XML));
    }

    /** @throws RestmanResponseException when the status is not 2xx */
    public void checkStatus(Response response) {
        if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
            throw new RestmanResponseException(response);
        }
    }

    /** @return the body of a 2xx response */
    public String read(Response response) {
        checkStatus(response);
        // The body is read only after checkStatus passes, so an error body stays buffered in the
        // exception instead.
        return response.readEntity(String.class);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
