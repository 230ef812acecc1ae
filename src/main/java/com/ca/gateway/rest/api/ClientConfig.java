/*
 * Holds, immutably, the host, port and credentials a client connects with. getNoConnectionConfig
 * gives the null-host form, with port 0 and no credentials, which APIApplication's factory uses
 * for clients that never connect.
 */
package com.ca.gateway.rest.api;

/**
 * Where and as whom a client connects; a null host connects to nothing.
 */
public class ClientConfig {
    /**
     * All fields are final and set only by the constructor, so one config can be shared by many
     * clients.
     */
    private final String host;
    private final int port;
    private final String username;
    private final String password;

    public ClientConfig(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public static ClientConfig getNoConnectionConfig() {
        return new ClientConfig(null, 0, null, null);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
