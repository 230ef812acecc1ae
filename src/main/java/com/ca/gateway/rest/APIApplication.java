/*
 * Hands out REST management clients through one factory held by each APIApplication. The factory
 * wraps a ClientConfig in a new RESTManClient, and its no-argument form passes the config whose
 * null host connects to nothing.
 */
package com.ca.gateway.rest;

import com.ca.gateway.rest.api.ClientConfig;
import com.ca.gateway.rest.api.resource.RESTManClient;

/**
 * Entry to the REST management API library: hands out clients.
 */
public class APIApplication {

    private final RESTManClientFactory factory = new RESTManClientFactory();

    public RESTManClientFactory getRESTManClientFactory() {
        return factory;
    }

    public static class RESTManClientFactory {

        /** @return a client that connects to nothing, for the entity types and offline work */
        public RESTManClient buildRESTMANClient() {
            return buildRESTMANClient(ClientConfig.getNoConnectionConfig());
        }

        /**
         * Builds a new client on every call and caches nothing, so two calls with one config give
         * two separate clients.
         */
        public RESTManClient buildRESTMANClient(ClientConfig config) {
            return new RESTManClient(config);
        }
    }
}
