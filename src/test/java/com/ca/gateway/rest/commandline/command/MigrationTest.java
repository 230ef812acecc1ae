/*
 * End-to-end migration tests. A source gateway, started once per class, is seeded with folders
 * Shop and Other, policy Audit in Shop, service Orders in Shop (which includes Audit and carries a
 * backend property), and service Misc in Other. Every test exports from the source with migrateOut
 * into a new temp path, and may template the bundle or rewrite its mappings. It then imports into
 * a target gateway that is created fresh for that test, and checks the target's recursive browse
 * listing. Only the target is ever written to, so the tests do not depend on each other's order.
 */
package com.ca.gateway.rest.commandline.command;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.gateway.rest.APIApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** migrateOut from one gateway stand-in, manageMappings on the bundle, migrateIn to another. */
public class MigrationTest {
    /**
     * Shared by all tests. It is seeded once and only exported from afterwards, so its content
     * stays the same in every test.
     */
    private static TestSupport.Gateway source;
    /**
     * Ids assigned by the source at seeding time. Tests use them to export single entities and to
     * match error text.
     */
    private static String shopId;
    private static String ordersId;
    /**
     * A new gateway per test, so each import starts without any of the seeded entities; the
     * test-import case checks that Shop is absent.
     */
    private TestSupport.Gateway target;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void seed() throws Exception {
        source = TestSupport.startGateway();
        // post returns the id of the created entity, which later entities use as their parent
        // folder.
        shopId = source.post("folders", "<Folder folderId=\"0000000000000000000000000000ffff\"><Name>Shop</Name></Folder>");
        // The Orders policy text embeds this id ("include " + auditId), which makes Audit a
        // dependency of Orders. That is why exporting Orders alone also carries Audit.
        String auditId = source.post("policies", "<Policy><PolicyDetail folderId=\"" + shopId + "\"><Name>Audit</Name>"
                + "</PolicyDetail><PolicyXml>log</PolicyXml></Policy>");
        ordersId = source.post("services", "<Service><ServiceDetail folderId=\"" + shopId + "\"><Name>Orders</Name>"
                + "<UrlPattern>/orders</UrlPattern><Properties><Property key=\"backend\"><StringValue>http://backend</StringValue>"
                + "</Property></Properties></ServiceDetail><PolicyXml>include " + auditId + "</PolicyXml></Service>");
        // Other and Misc have no link to Orders or Shop. They let the tests check that selective
        // exports and single-file imports leave them out.
        String otherId = source.post("folders", "<Folder folderId=\"0000000000000000000000000000ffff\"><Name>Other</Name></Folder>");
        source.post("services", "<Service><ServiceDetail folderId=\"" + otherId + "\"><Name>Misc</Name>"
                + "<UrlPattern>/misc</UrlPattern></ServiceDetail><PolicyXml>x</PolicyXml></Service>");
    }

    @AfterClass
    public static void stopSource() throws Exception {
        source.stop();
    }

    @Before
    public void startTarget() throws Exception {
        target = TestSupport.startGateway();
    }

    @After
    public void stopTarget() throws Exception {
        target.stop();
    }

    private Path migrateOut(String... args) throws Exception {
        // A distinct path per call: the name counts the entries already in the temp folder. For
        // example, in an empty folder the first export is "bundle0"; any results or mappings file
        // written before it also raises the count.
        Path dest = temp.getRoot().toPath().resolve("bundle" + temp.getRoot().list().length);
        // copyOf pads two null slots after the caller's options, which are then filled with --dest
        // and the path.
        String[] all = java.util.Arrays.copyOf(args, args.length + 2);
        all[args.length] = "--dest";
        all[args.length + 1] = dest.toString();
        // The options go through source.args, as every command against a gateway here does.
        TestSupport.run(new MigrateOutCommand(new APIApplication()), source.args(all));
        return dest;
    }

    /**
     * Appends --bundle and --results after the caller's options. Every import in a test writes to
     * the same results.xml, which the first test reads. Without --commit in args, the import is
     * only a test run.
     */
    private TestSupport.Result migrateIn(Path bundle, String... args) {
        String[] all = java.util.Arrays.copyOf(args, args.length + 4);
        // Fills the four trailing slots left by copyOf.
        System.arraycopy(new String[]{"--bundle", bundle.toString(), "--results", temp.getRoot() + "/results.xml"}, 0, all, args.length, 4);
        return TestSupport.attempt(new MigrateInCommand(new APIApplication()), target.args(all));
    }

    /**
     * The listing has one line per entity: the type padded to a fixed width, a tab, then the
     * folder path. The tests match lines such as "service \tShop/Orders".
     */
    private String targetTree() {
        return TestSupport.run(new BrowseCommand(new APIApplication()), target.args("--recursive"));
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    public void aTestImportChangesNothingAndACommitCreatesTheEntities() throws Exception {
        Path bundle = migrateOut("--all");
        assertTrue(read(bundle).contains("<Name>Orders</Name>"));

        // A test run succeeds but must leave the target unchanged.
        TestSupport.Result test = migrateIn(bundle);
        assertTrue(test.err, test.ok);
        assertFalse(targetTree().contains("Shop"));

        // --commit with importOption migrated creates every entity. results.xml then records
        // CreatedNew as the action taken.
        TestSupport.Result commit = migrateIn(bundle, "--commit", "--importOption", "migrated");
        assertTrue(commit.err, commit.ok);
        String tree = targetTree();
        assertTrue(tree, tree.contains("service \tShop/Orders") && tree.contains("policy  \tShop/Audit")
                && tree.contains("service \tOther/Misc"));
        assertTrue(read(temp.getRoot().toPath().resolve("results.xml")).contains("actionTaken=\"CreatedNew\""));
    }

    @Test
    public void aServiceWhoseFolderTheTargetLacksFailsOnItsFolderMapping() throws Exception {
        // Exporting only Orders includes its dependency Audit but not the unrelated Misc.
        Path bundle = migrateOut("--service", ordersId);
        String exported = read(bundle);
        assertTrue(exported.contains("<Name>Audit</Name>") && !exported.contains("<Name>Misc</Name>"));

        // The target has no Shop folder, and the error names the FOLDER mapping with that id as
        // TargetNotFound. The whole import fails, so even Audit is not created.
        TestSupport.Result result = migrateIn(bundle, "--commit");
        assertFalse(result.ok);
        assertTrue(result.err, result.err.contains("Conflict") && result.err.contains("FOLDER " + shopId + " TargetNotFound"));
        assertFalse(targetTree().contains("Audit"));
    }

    @Test
    public void oneItemFileOfADirectoryBundleImportsWithItsDependencies() throws Exception {
        // The directory format puts each entity in its own file under items/<type>/, with
        // dependencies.xml and a roles directory beside them.
        Path dir = migrateOut("--all", "--format", "directory");
        assertTrue(Files.isRegularFile(dir.resolve("items/services/Orders.xml")));
        assertTrue(Files.isRegularFile(dir.resolve("dependencies.xml")) && Files.isDirectory(dir.resolve("roles")));

        TestSupport.Result result = migrateIn(dir, "--bundleFile", "services/Orders.xml", "--commit");
        assertTrue(result.err, result.ok);
        String tree = targetTree();
        assertTrue(tree, tree.contains("Shop/Orders") && tree.contains("Shop/Audit"));
        assertFalse(tree, tree.contains("Misc"));
    }

    @Test
    public void templatedDirectoryImportsIntoANewFolderWithItsProperties() throws Exception {
        // Exports just the Shop folder. The template step then replaces property values in the
        // files with placeholders such as {{Orders.backend}} and writes the values to
        // t.properties.
        Path dir = migrateOut("--folder", shopId, "--format", "directory");
        Path props = temp.getRoot().toPath().resolve("t.properties");
        TestSupport.run(new TemplateCommand(new APIApplication()), "--bundle", dir.toString(), "--properties", props.toString());

        // Without --properties, the placeholders cannot be filled, so the import is refused and
        // the output names the unresolved placeholder.
        TestSupport.Result refused = migrateIn(dir, "--commit");
        assertFalse(refused.ok);
        assertTrue(refused.out + refused.err, (refused.out + refused.err).contains("{{Orders.backend}}"));

        // With the properties and --folder /Imported/Here, the exported Shop tree is created below
        // the new folder path, as the browse line shows.
        TestSupport.Result result = migrateIn(dir, "--properties", props.toString(), "--folder", "/Imported/Here", "--commit");
        assertTrue(result.err, result.ok);
        assertTrue(targetTree().contains("service \tImported/Here/Shop/Orders"));
        // Fetches the raw service XML to confirm the templated backend value was put back.
        String service = TestSupport.run(new RestmanCommand(new APIApplication()), target.args("--path", "services?name=Orders"));
        assertTrue(service, service.contains("http://backend"));
    }

    @Test
    public void aReferenceWithoutMappingIsRefusedUnlessValidationIsOff() throws Exception {
        Path bundle = migrateOut("--service", ordersId);
        // Removes the self-closing Mapping element whose srcId is Orders' id, which leaves Orders
        // referenced with no mapping. [^>]* keeps the match inside a single element.
        Files.write(bundle, read(bundle).replaceAll("<Mapping [^>]*srcId=\"" + ordersId + "\"[^>]*/>", "")
                .getBytes(StandardCharsets.UTF_8));
        TestSupport.Result refused = migrateIn(bundle);
        assertFalse(refused.ok);
        assertTrue(refused.err, refused.err.contains("Orders"));
        // With validation off, the "no mapping" complaint must not appear; the import's outcome is
        // not asserted.
        assertFalse(migrateIn(bundle, "--noValidate", "yes").err.contains("no mapping"));
    }

    @Test
    public void migrateOutNeedsASelectionAndADestination() {
        // A destination without a selection is refused, and so is a selection without a
        // destination.
        assertFalse(TestSupport.attempt(new MigrateOutCommand(new APIApplication()), source.args("--dest", "x.xml")).ok);
        assertFalse(TestSupport.attempt(new MigrateOutCommand(new APIApplication()), source.args("--all")).ok);
    }

    @Test
    public void manageMappingsIgnoresAServiceOnImport() throws Exception {
        Path bundle = migrateOut("--all");
        Path mappings = temp.getRoot().toPath().resolve("m.xml");
        // Both runs write to the same mappings file. The second run adds the FOLDER mapping after
        // the SERVICE one, and ForceNew is written as AlwaysCreateNew.
        TestSupport.run(new ManageMappingsCommand(new APIApplication()), "--bundle", bundle.toString(), "--type", "SERVICE",
                "--srcName", "Orders", "--action", "Ignore", "--outputFile", mappings.toString());
        TestSupport.run(new ManageMappingsCommand(new APIApplication()), "--bundle", bundle.toString(), "--type", "FOLDER",
                "--srcPath", "/Shop", "--action", "ForceNew", "--outputFile", mappings.toString());
        String written = read(mappings);
        assertTrue(written, written.contains("action=\"Ignore\"") && written.contains("action=\"AlwaysCreateNew\""));

        // --mappings overrides the bundle's own mappings: Orders is ignored while Shop and its
        // Audit policy are still created.
        assertTrue(migrateIn(bundle, "--mappings", mappings.toString(), "--commit").ok);
        String tree = targetTree();
        assertTrue(tree, tree.contains("Shop/Audit") && !tree.contains("Orders"));
    }
}
