/*
 * Runs browse, list and restman against a gateway that TestSupport starts once and seeds with a
 * folder tree, a service, a policy and two users. Each command gets its connection options from
 * gateway.args. TestSupport.run returns the output, while attempt returns a Result with ok, out
 * and err for runs expected to fail. All tests share the seeded data, so the restman test deletes
 * the folder it creates.
 */
package com.ca.gateway.rest.commandline.command;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** browse, list and restman against the gateway stand-in. */
public class GatewayJobsTest {
    private static TestSupport.Gateway gateway;
    private static String shopId;
    private static String archiveId;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void seed() throws Exception {
        // Builds Shop with Archive inside it, the service Orders with URL /orders in Shop, the
        // policy Audit in Archive, and the users alice and bob. The ids returned by post are kept
        // for tests that select by id.
        gateway = TestSupport.startGateway();
        shopId = post("folders", "<Folder folderId=\"0000000000000000000000000000ffff\"><Name>Shop</Name></Folder>");
        archiveId = post("folders", "<Folder folderId=\"" + shopId + "\"><Name>Archive</Name></Folder>");
        post("services", "<Service><ServiceDetail folderId=\"" + shopId + "\"><Name>Orders</Name><UrlPattern>/orders</UrlPattern>"
                + "</ServiceDetail><PolicyXml>x</PolicyXml></Service>");
        post("policies", "<Policy><PolicyDetail folderId=\"" + archiveId + "\"><Name>Audit</Name></PolicyDetail><PolicyXml>y</PolicyXml></Policy>");
        post("users", "<User><Login>alice</Login></User>");
        post("users", "<User><Login>bob</Login></User>");
    }

    @AfterClass
    public static void stop() throws Exception {
        gateway.stop();
    }

    private static String post(String collection, String xml) {
        return gateway.post(collection, xml);
    }

    private static String browse(String... args) {
        return TestSupport.run(new BrowseCommand(new APIApplication()), gateway.args(args));
    }

    private static TestSupport.Result list(String... args) {
        return TestSupport.attempt(new ListCommand(new APIApplication()), gateway.args(args));
    }

    @Test
    public void browseShowsOneLevelOrTheWholeTree() {
        // Without --recursive only the top level is listed, so the service inside Shop is absent;
        // with it, entries show full paths such as Shop/Archive/Audit.
        String top = browse();
        assertTrue(top, top.contains("folder  \tShop"));
        assertFalse(top, top.contains("Orders"));

        String all = browse("--recursive");
        assertTrue(all, all.contains("service \tShop/Orders"));
        assertTrue(all, all.contains("policy  \tShop/Archive/Audit"));
    }

    @Test
    public void browseStartsBelowAPathOrANodeId() {
        // Starting at /Shop lists entries relative to it and leaves out Audit, which sits one
        // level deeper inside Archive.
        String byPath = browse("--path", "/Shop");
        assertTrue(byPath, byPath.startsWith("/Shop"));
        assertTrue(byPath, byPath.contains("service \tOrders"));
        assertFalse(byPath, byPath.contains("Audit"));

        // With --showIds the header line carries the node id after a tab.
        String byId = browse("--nodeId", archiveId, "--showIds");
        assertTrue(byId, byId.startsWith("/Shop/Archive\t" + archiveId));
        assertTrue(byId, byId.contains("\tAudit"));
    }

    @Test
    public void browseRefusesAMissingPathAndTwoStartingPoints() {
        // A path that doesn't exist must fail and name the path, and giving both --path and
        // --nodeId must fail.
        TestSupport.Result missing = TestSupport.attempt(new BrowseCommand(new APIApplication()), gateway.args("--path", "/Shop/Nope"));
        assertFalse(missing.ok);
        assertTrue(missing.err, missing.err.contains("/Shop/Nope"));
        assertFalse(TestSupport.attempt(new BrowseCommand(new APIApplication()),
                gateway.args("--path", "/Shop", "--nodeId", shopId)).ok);
    }

    @Test
    public void anErrorWrappedWithoutAMessageIsReportedByItsCause() {
        // The wrapper exception has no message of its own, so the error text must come from its
        // cause without showing the cause's class name.
        TestSupport.Result result = TestSupport.attempt(new BrowseCommand(new APIApplication()) {
            @Override
            public void run(RESTManClient client) throws Exception {
                throw new InvocationTargetException(new IllegalStateException(Command.ERROR_ALREADY_CONNECTED));
            }
        }, gateway.args());
        assertFalse(result.ok);
        assertFalse(result.err, result.err.contains("IllegalStateException"));
    }

    @Test
    public void listPrintsIdsAndNamesOfTheTypesAsked() {
        TestSupport.Result services = list("--type", "service");
        assertTrue(services.out, services.ok && services.out.contains("\tOrders"));
        // Types combine with commas and are filtered by name; Archive and Audit are left out
        // because their names aren't Shop.
        String several = list("--type", "FOLDER,POLICY", "--filter", "name=Shop").out;
        assertTrue(several, several.contains(shopId + "\tShop"));
        assertFalse(several, several.contains("Archive") || several.contains("Audit"));
        String users = list("--type", "USER", "--sort", "desc").out;
        // A descending sort puts bob before alice.
        assertTrue(users, users.indexOf("bob") < users.indexOf("alice"));
    }

    @Test
    public void listRefusesSortingAnUnknownTypeAndNoType() {
        // Sorting is refused for SERVICE, an unknown type is refused by name, and a call without
        // --type fails.
        TestSupport.Result sorted = list("--type", "SERVICE", "--sort", "asc");
        assertFalse(sorted.ok);
        assertTrue(sorted.err, sorted.err.contains("SERVICE"));
        TestSupport.Result unknown = list("--type", "GADGET");
        assertTrue(unknown.err, !unknown.ok && unknown.err.contains("GADGET"));
        assertFalse(TestSupport.attempt(new ListCommand(new APIApplication()), gateway.args()).ok);
    }

    @Test
    public void aWrongPasswordEndsInTheGatewaysRefusalAndAnEncodedOneConnects() {
        // The last two arguments are later replaced to retry with an encrypted password, so they
        // must stay at the end of the array.
        String[] args = {"--host", "localhost", "--port", String.valueOf(gateway.port), "--username", TestSupport.USER,
                "--type", "FOLDER", "--plaintextPassword", "wrong"};
        TestSupport.Result refused = TestSupport.attempt(new ListCommand(new APIApplication()), args);
        assertFalse(refused.ok);
        assertTrue(refused.err, refused.err.contains("Unauthorized"));

        args[args.length - 2] = "--password";
        args[args.length - 1] = TokenCrypto.encrypt(TestSupport.PASSWORD.getBytes(StandardCharsets.UTF_8));
        assertTrue(TestSupport.run(new ListCommand(new APIApplication()), args).contains("\tShop"));
    }

    @Test
    public void optionsComeFromTheArgumentFile() throws Exception {
        Path argFile = temp.newFile("gw.properties").toPath();
        // The argument file uses option names as keys. DefaultOptionsUtils loads it, and its
        // values act as defaults for init, while --quiet comes from the command line.
        Files.write(argFile, ("host=localhost\nport=" + gateway.port + "\nusername=" + TestSupport.USER
                + "\nplaintextPassword=" + TestSupport.PASSWORD + "\ntype=FOLDER,USER\n").getBytes(StandardCharsets.UTF_8));
        String[] args = {"--argFile", argFile.toString(), "--quiet"};
        Properties defaults = new DefaultOptionsUtils(args).loadArgProperties();
        ListCommand command = new ListCommand(new APIApplication());
        // init returns true when the options are accepted and runCommand reports success; the
        // output is read from the command's baos.
        assertTrue(command.init(args, defaults) && command.runCommand());
        String out = command.baos.toString();
        assertTrue(out, out.contains("\tShop") && out.contains("\talice"));
    }

    @Test
    public void restmanCreatesRenamesAndDeletesAFolder() throws Exception {
        Path body = temp.newFile("folder.xml").toPath();
        Files.write(body, "<Folder folderId=\"0000000000000000000000000000ffff\"><Name>Tmp</Name></Folder>".getBytes(StandardCharsets.UTF_8));
        // The new folder's id is taken from the output of the POST.
        String id = TestSupport.idOf(TestSupport.run(new RestmanCommand(new APIApplication()),
                gateway.args("--method", "POST", "--path", "folders", "--body", body.toString())));
        assertTrue(browse().contains("\tTmp"));

        Files.write(body, "<Folder folderId=\"0000000000000000000000000000ffff\"><Name>Renamed</Name></Folder>".getBytes(StandardCharsets.UTF_8));
        // A lower-case method is accepted, and the query in --path finds the renamed folder by
        // name.
        TestSupport.run(new RestmanCommand(new APIApplication()), gateway.args("--method", "put", "--path", "folders/" + id, "--body", body.toString()));
        assertTrue(TestSupport.run(new RestmanCommand(new APIApplication()), gateway.args("--path", "folders?name=Renamed")).contains(id));

        TestSupport.run(new RestmanCommand(new APIApplication()), gateway.args("--method", "DELETE", "--path", "folders/" + id));
        // After DELETE, a GET of the id must fail with Not Found and name the id.
        TestSupport.Result gone = TestSupport.attempt(new RestmanCommand(new APIApplication()), gateway.args("--path", "folders/" + id));
        assertFalse(gone.ok);
        assertTrue(gone.err, gone.err.contains("Not Found") && gone.err.contains(id));
    }

    @Test
    public void restmanNeedsAPath() {
        // Without --path, init fails and the usage text goes to standard output.
        TestSupport.Result result = TestSupport.attempt(new RestmanCommand(new APIApplication()), gateway.args());
        assertFalse(result.ok);
        assertTrue(result.out, result.out.contains("usage: restman"));
    }
}
