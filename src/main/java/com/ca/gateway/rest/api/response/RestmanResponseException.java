/*
 * Carries a non-2xx response so callers can report its status and read its body later.
 */
package com.ca.gateway.rest.api.response;

import javax.ws.rs.core.Response;

/**
 * The gateway answered a call with a status outside 2xx.
 */
public class RestmanResponseException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    /**
     * Transient keeps the response out of serialization. A deserialized exception has a null
     * response.
     */
    private final transient Response response;

    public RestmanResponseException(Response response) {
        // The message is the code and reason phrase, for example "404 Not Found".
        super(response.getStatus() + " " + response.getStatusInfo().getReasonPhrase());
        this.response = response;
        try {
            // Buffering keeps the body readable later, for example by ResponseParser through
            // getResponse.
            response.bufferEntity();
        } catch (IllegalStateException e) {
            // already read or closed: the status still tells what happened
        }
    }

    public Response getResponse() {
        return response;
    }
}
