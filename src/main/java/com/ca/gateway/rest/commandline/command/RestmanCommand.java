/*
 * Sends one request with the chosen method, path and optional body file through RESTManClient and
 * prints the response body. init checks the method and requires the path; run reads the body,
 * invokes the call, checks the status and then prints.
 */
package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.ws.rs.core.Response;

import org.apache.commons.cli.Options;

/**
 * Makes one raw call to the REST management API and prints the answer.
 */
public class RestmanCommand extends GatewayCommand {
    private static final GMUOption methodOpt = GMUOption.withArg("method", "GET|POST|PUT|DELETE", "HTTP method (default GET)");
    private static final GMUOption pathOpt = GMUOption.withArg("path", "path", "Path below restman/1.0/, query allowed");
    private static final GMUOption bodyOpt = GMUOption.withArg("body", "file", "File holding the request body");

    private String method;
    private String path;
    private String body;

    public RestmanCommand(APIApplication app) {
        super(app);
    }

    @Override
    public String getCommandLineName() {
        return "restman";
    }

    @Override
    protected Options getOptions() {
        return super.getOptions().addOption(methodOpt).addOption(pathOpt).addOption(bodyOpt);
    }

    @Override
    protected void init() {
        super.init();
        // The method is case-insensitive and defaults to GET; anything other than the four listed
        // methods is refused.
        method = getOptionValue(methodOpt, "GET").toUpperCase();
        if (!Arrays.asList("GET", "POST", "PUT", "DELETE").contains(method))
            throw new IllegalArgumentException("Unsupported method: " + method);
        path = getOptionValue(pathOpt);
        if (path == null) throw new IllegalArgumentException("Missing --path");
        body = getOptionValue(bodyOpt);
    }

    @Override
    protected void run(RESTManClient client) throws Exception {
        // The whole body file is read as one string; without --body, null is sent.
        Response r = client.invoke(method, path, body == null ? null : Files.readString(Paths.get(body)));
        // The status is checked before the entity is read; a response without an entity prints
        // nothing.
        client.checkStatus(r);
        if (r.hasEntity()) out.println(r.readEntity(String.class));
    }
}
