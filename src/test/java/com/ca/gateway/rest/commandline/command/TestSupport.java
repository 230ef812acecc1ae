/*
 * Test helpers for command classes, covering server startup, seeding and command runs.
 * startGateway loads GatewayStandIn by reflection, starts it on a free port with a PKCS12 keystore
 * under target, and points the JVM-wide trust store at that keystore so HTTPS clients accept its
 * certificate. The returned Gateway builds each command's connection arguments and can seed
 * entities by POSTing XML, which returns the new id. attempt runs a Command with --quiet appended
 * and captures its error stream, and run also fails the test unless the command succeeds.
 */
package com.ca.gateway.rest.commandline.command;

import static org.junit.Assert.assertTrue;

import com.ca.gateway.rest.api.ClientConfig;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs commands as Main does, and starts gateway stand-ins (stubs/gateway) in-process.
 */
public final class TestSupport {
    /**
     * These credentials are used to start the server and also go into every command's arguments
     * and the seeding client, so all three always match.
     */
    public static final String USER = "admin";
    public static final String PASSWORD = "password";

    private TestSupport() {
    }

    public static final class Result {
        public final boolean ok;
        public final String out;
        public final String err;

        Result(boolean ok, String out, String err) {
            this.ok = ok;
            this.out = out;
            this.err = err;
        }
    }

    /** A running stand-in; stop() ends it. */
    public static final class Gateway {
        /**
         * Held as Object because its class is only reached by reflection; stop() finds and calls
         * its stop method by name.
         */
        private final Object server;
        public final int port;

        Gateway(Object server, int port) {
            this.server = server;
            this.port = port;
        }

        /** @return the connection options, then the given ones */
        public String[] args(String... more) {
            // Connection options always come first. For example, port 54321 and more = {"list"}
            // give --host localhost --port 54321 --username admin --plaintextPassword password
            // list.
            List<String> all = new ArrayList<>(Arrays.asList("--host", "localhost", "--port", String.valueOf(port),
                    "--username", USER, "--plaintextPassword", PASSWORD));
            all.addAll(Arrays.asList(more));
            return all.toArray(new String[0]);
        }

        /** POSTs the entity XML to the collection and returns the new id. */
        public String post(String collection, String xml) {
            RESTManClient client = new RESTManClient(new ClientConfig("localhost", port, USER, PASSWORD));
            // idOf asserts that the answer holds an Id, so a POST with no id in its answer fails
            // the test rather than returning null.
            return idOf(client.read(client.invoke("POST", collection, xml)));
        }

        public void stop() throws Exception {
            server.getClass().getMethod("stop").invoke(server);
        }
    }

    public static String idOf(String itemXml) {
        Matcher matcher = Pattern.compile("<Id>([^<]+)</Id>").matcher(itemXml);
        // The message is the whole XML, so a failure shows what came back.
        assertTrue(itemXml, matcher.find());
        return matcher.group(1);
    }

    /**
     * Synchronized so that concurrent starts do not interleave their trust-store property writes.
     */
    public static synchronized Gateway startGateway() throws Exception {
        Path keystore = Paths.get("target", "test-gateway.p12").toAbsolutePath();
        Class<?> type = Class.forName("GatewayStandIn");
        Method start = type.getMethod("start", int.class, Path.class, String.class, String.class);
        // Port 0 lets the server pick a free port, which is read back through port() below.
        Object server = start.invoke(null, 0, keystore, USER, PASSWORD);
        // These are JVM-wide properties, and the password must be the one the keystore was made
        // with.
        System.setProperty("javax.net.ssl.trustStore", keystore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        return new Gateway(server, (int) type.getMethod("port").invoke(server));
    }

    /** Initializes and runs the command quietly, as Main does. */
    public static Result attempt(Command command, String... args) {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        command.setErr(new PrintStream(err, true));
        // The copy has one extra slot for the flag. For example, {"a","b"} becomes
        // {"a","b","--quiet"}.
        String[] quietArgs = Arrays.copyOf(args, args.length + 1);
        quietArgs[args.length] = "--quiet";
        // Because of &&, runCommand is never called when init returns false, and ok is then false.
        boolean ok = command.init(quietArgs, null) && command.runCommand();
        // Normal output is read from the command's own baos buffer, and errors from the stream set
        // just above.
        return new Result(ok, command.baos.toString(), err.toString());
    }

    /** Runs the command and fails the test unless it succeeds; returns its output. */
    public static String run(Command command, String... args) {
        Result result = attempt(command, args);
        // Both captured streams go into the failure message, because a command may report its
        // error on either one.
        assertTrue("command failed: " + result.err + result.out, result.ok);
        return result.out;
    }
}
