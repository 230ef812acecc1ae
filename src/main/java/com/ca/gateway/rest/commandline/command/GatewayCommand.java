/*
 * Base of commands that need a gateway connection. It adds host, port and credential options, and
 * init turns their values into a ClientConfig. The final run builds a RESTManClient from that
 * config through the application's factory and passes it to the subclass. clientConfig is null
 * until init runs, so run needs init to have run first.
 */
package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.ClientConfig;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * A command that talks to a gateway: its connection options, and a client built from them.
 */
public abstract class GatewayCommand extends Command {
    private static final int DEFAULT_PORT = 8443;
    private static final Option hostOption = GMUOption.withArg("host", "host", "the gateway's host name");
    private static final Option portOption = GMUOption.withArg("port", "port", "the gateway's port (default 8443)");
    private static final Option usernameOption = GMUOption.withArg("username", "name", "the user name to log in with");
    private static final Option passwordOption = GMUOption.withArg("password", "encoded",
            "the password, encoded by encodePassword");
    private static final Option plaintextPasswordOption = GMUOption.withArg("plaintextPassword", "password",
            "the password as plain text");

    protected final APIApplication app;
    private ClientConfig clientConfig;

    protected GatewayCommand(APIApplication app) {
        this.app = app;
    }

    @Override
    protected Options getOptions() {
        Options options = super.getOptions();
        options.addOption(hostOption);
        options.addOption(portOption);
        options.addOption(usernameOption);
        options.addOption(passwordOption);
        options.addOption(plaintextPasswordOption);
        return options;
    }

    @Override
    protected void init() {
        String host = getOptionValue(hostOption);
        // Host is the only required option; port and credentials may be left out.
        if (host == null) throw new IllegalArgumentException("--host is required");
        Integer port = getIntegerValue(portOption);
        // A missing port falls back to 8443. Username and password may stay null, in which case
        // RESTManClient sends no authentication.
        clientConfig = new ClientConfig(host, port == null ? DEFAULT_PORT : port, getOptionValue(usernameOption),
                getPassword(passwordOption, plaintextPasswordOption, null));
    }

    /**
     * @return the value of the encoded option decoded, else the value of the plain option, else the default
     */
    protected String getPassword(Option encodedOption, Option plainOption, String defaultValue) {
        String encoded = getOptionValue(encodedOption);
        // The encoded option wins whenever it is given, even when a plain password is given too.
        if (encoded != null) {
            try {
                return new String(TokenCrypto.decrypt(encoded), StandardCharsets.UTF_8);
            } catch (IOException | IllegalArgumentException e) {
                // Decoding failures are rethrown naming the option, so a bad value reads as a
                // usage error instead of an I/O error.
                throw new IllegalArgumentException("--" + encodedOption.getLongOpt()
                        + " is not a value printed by encodePassword: " + e.getMessage(), e);
            }
        }
        String plain = getOptionValue(plainOption);
        return plain != null ? plain : defaultValue;
    }

    @Override
    protected final void run() throws Exception {
        // A fresh client is built for each run, from the config set in init.
        run(app.getRESTManClientFactory().buildRESTMANClient(clientConfig));
    }

    protected abstract void run(RESTManClient client) throws Exception;
}
