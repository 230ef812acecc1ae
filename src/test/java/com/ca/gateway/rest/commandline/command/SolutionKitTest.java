/*
 * Solution kit tests against a gateway that is started fresh for each test. Helpers build .skar
 * archives in memory: a SolutionKit.xml with id, name and version, plus an InstallBundle.xml
 * holding a folder and a service. A collection kit instead holds child .skar entries. The install,
 * upgrade and uninstall commands run through TestSupport.attempt, and the results are checked in
 * the restman service listing and the browse tree. The last test calls processSkmResult directly,
 * with no gateway, to check how each response status is reported.
 */
package com.ca.gateway.rest.commandline.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.resource.impl.SolutionKitManagerResource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.core.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** skm install, upgrade and uninstall against the gateway stand-in, and SKMCommand's result handling. */
public class SolutionKitTest {
    /**
     * Fixed ids for the kit's folder and service. Tests that install a second copy, or rename ids,
     * replace these and then look for the new ids in the browse output.
     */
    private static final String FOLDER = "aaaa0000000000000000000000000001";
    private static final String SERVICE = "aaaa0000000000000000000000000002";
    /**
     * Replaced before every test, so each test starts with no kit installed.
     */
    private TestSupport.Gateway gateway;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        gateway = TestSupport.startGateway();
    }

    @After
    public void stop() throws Exception {
        gateway.stop();
    }

    /**
     * servicePath becomes the UrlPattern verbatim. It may hold a placeholder such as {{path}},
     * which install fills from --parameter. Both entities get NewOrExisting mappings.
     */
    private static String kitBundle(String folderName, String servicePath) {
        return "<Bundle><References>"
                + "<Item><Name>" + folderName + "</Name><Id>" + FOLDER + "</Id><Type>FOLDER</Type><Resource><Folder id=\"" + FOLDER
                + "\" folderId=\"0000000000000000000000000000ffff\"><Name>" + folderName + "</Name></Folder></Resource></Item>"
                + "<Item><Name>KitService</Name><Id>" + SERVICE + "</Id><Type>SERVICE</Type><Resource><Service id=\"" + SERVICE
                + "\"><ServiceDetail folderId=\"" + FOLDER + "\"><Name>KitService</Name><UrlPattern>" + servicePath
                + "</UrlPattern></ServiceDetail><PolicyXml>x</PolicyXml></Service></Resource></Item></References><Mappings>"
                + "<Mapping type=\"FOLDER\" srcId=\"" + FOLDER + "\" action=\"NewOrExisting\"/>"
                + "<Mapping type=\"SERVICE\" srcId=\"" + SERVICE + "\" action=\"NewOrExisting\"/></Mappings></Bundle>";
    }

    /** @param entries name and content (a String or bytes) pairs */
    private static byte[] zip(Object... entries) throws Exception {
        // Entries alternate a name and its content, so the array length must be even. String
        // content is written as UTF-8, and anything else is cast to byte[].
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's final records, so the bytes are read only after the
        // try block ends.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes(StandardCharsets.UTF_8) : (byte[]) entries[i + 1]);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Each child kit has its own id and name, and always version 1.
     */
    private static byte[] kitZip(String id, String name, String folderName, String servicePath) throws Exception {
        return zip("SolutionKit.xml", "<SolutionKit><Id>" + id + "</Id><Name>" + name + "</Name><Version>1</Version></SolutionKit>",
                "InstallBundle.xml", kitBundle(folderName, servicePath));
    }

    private Path file(String name, byte[] content) throws Exception {
        return Files.write(temp.getRoot().toPath().resolve(name), content);
    }

    private Path kit(String folderName, String servicePath) throws Exception {
        // All kits built here share id kit1 and name Kit, which the upgrade and uninstall tests
        // target by name. The file name adds the path's hash so that different paths give
        // different files.
        return file(folderName + servicePath.hashCode() + ".skar", kitZip("kit1", "Kit", folderName, servicePath));
    }

    private String services() {
        // The raw XML of every service, used to check UrlPattern values after install and upgrade.
        return TestSupport.run(new RestmanCommand(new APIApplication()), gateway.args("--path", "services"));
    }

    private TestSupport.Result skm(SKMCommand command, String... args) {
        return TestSupport.attempt(command, gateway.args(args));
    }

    @Test
    public void installFillsParametersAndRefusesASecondInstall() throws Exception {
        // The placeholder is filled from path=shop, giving the UrlPattern /shop.
        Path kit = kit("KitFolder", "/{{path}}");
        TestSupport.Result installed = skm(new SKMInstallCommand(new APIApplication()), "--skar", kit.toString(), "--parameter", "path=shop");
        assertTrue(installed.err, installed.ok && installed.out.contains("Solution kit installed"));
        assertTrue(services().contains("<UrlPattern>/shop</UrlPattern>"));
        assertTrue(TestSupport.run(new BrowseCommand(new APIApplication()), gateway.args("--recursive")).contains("KitFolder/KitService"));

        // Installing the same kit again is refused with Conflict.
        TestSupport.Result again = skm(new SKMInstallCommand(new APIApplication()), "--skar", kit.toString());
        assertFalse(again.ok);
        assertTrue(again.err, again.err.contains("Conflict"));
    }

    @Test
    public void installPicksChildrenAndReplacesIds() throws Exception {
        // A parent kit whose archive holds two child .skar entries. kitA and kitB both use the
        // same FOLDER and SERVICE ids.
        Path collection = file("all.skar", zip("SolutionKit.xml", "<SolutionKit><Id>all</Id><Name>All</Name><Version>1</Version></SolutionKit>",
                "a.skar", kitZip("kitA", "KitA", "FolderA", "/a"), "b.skar", kitZip("kitB", "KitB", "FolderB", "/b")));
        // A properties-style line mapping the old service id to its new one.
        Path resolverMap = file("map.properties", (SERVICE + "=dddd0000000000000000000000000002\n").getBytes(StandardCharsets.UTF_8));
        // Installs only kitB. The folder id is changed through old::new in --entityIdReplace, and
        // the service id through the resolver map; the browse output with --showIds shows each id,
        // a tab, then the path.
        TestSupport.Result installed = skm(new SKMInstallCommand(new APIApplication()), "--skar", collection.toString(),
                "--solutionKitSelect", "kitB", "--entityIdReplace", FOLDER + "::cccc0000000000000000000000000001",
                "--resolverMap", resolverMap.toString());
        assertTrue(installed.err, installed.ok);
        String tree = TestSupport.run(new BrowseCommand(new APIApplication()), gateway.args("--recursive", "--showIds"));
        assertTrue(tree, tree.contains("cccc0000000000000000000000000001\tFolderB")
                && tree.contains("dddd0000000000000000000000000002\tFolderB/KitService"));
        assertFalse(tree, tree.contains("FolderA"));
    }

    @Test
    public void uninstallOfItemsRemovesOnlyThoseChildren() throws Exception {
        Path collection = file("all.skar", zip("SolutionKit.xml", "<SolutionKit><Id>all</Id><Name>All</Name><Version>1</Version></SolutionKit>",
                "a.skar", kitZip("kitA", "KitA", "FolderA", "/a"), "b.skar", kitZip("kitB", "KitB", "FolderB", "/b")));
        assertTrue(skm(new SKMInstallCommand(new APIApplication()), "--skar", collection.toString(), "--solutionKitSelect", "kitA").ok);
        // kitA already holds the FOLDER and SERVICE ids, so kitB is installed with both ids
        // replaced.
        assertTrue(skm(new SKMInstallCommand(new APIApplication()), "--skar", collection.toString(), "--solutionKitSelect", "kitB",
                "--entityIdReplace", FOLDER + "::cccc0000000000000000000000000001", SERVICE + "::dddd0000000000000000000000000002").ok);
        // Uninstalling the parent kit by name, restricted to kitA, removes only kitA's entities.
        assertTrue(skm(new SKMUninstallCommand(new APIApplication()), "--name", "All", "--items", "kitA").ok);
        String tree = TestSupport.run(new BrowseCommand(new APIApplication()), gateway.args("--recursive"));
        assertTrue(tree, tree.contains("FolderB/KitService") && !tree.contains("FolderA"));
    }

    @Test
    public void upgradeUpdatesTheKitAndUninstallRemovesIt() throws Exception {
        assertTrue(skm(new SKMInstallCommand(new APIApplication()), "--skar", kit("KitFolder", "/v1").toString()).ok);
        // Upgrading the kit named Kit with the /v2 archive changes the installed service's
        // UrlPattern.
        TestSupport.Result upgraded = skm(new SKMUpgradeCommand(new APIApplication()), "--skar", kit("KitFolder", "/v2").toString(),
                "--target", "Kit");
        assertTrue(upgraded.err, upgraded.ok);
        assertTrue(services().contains("<UrlPattern>/v2</UrlPattern>"));
        // An upgrade target name that is not installed is refused.
        assertFalse(skm(new SKMUpgradeCommand(new APIApplication()), "--skar", kit("KitFolder", "/v3").toString(), "--target", "Nope").ok);

        TestSupport.Result removed = skm(new SKMUninstallCommand(new APIApplication()), "--name", "Kit");
        assertTrue(removed.err, removed.ok);
        assertFalse(services().contains("KitService"));
        // Once removed, the kit can no longer be found by name, and the error reports Not Found.
        TestSupport.Result unknown = skm(new SKMUninstallCommand(new APIApplication()), "--name", "Kit");
        assertTrue(unknown.err, !unknown.ok && unknown.err.contains("Not Found"));
    }

    @Test
    public void resultsAreReportedBySuccessInformationOrFailure() {
        // Output is collected in the command's baos, so the results can be read back as lines
        // without a gateway.
        SKMInstallCommand command = new SKMInstallCommand(new APIApplication());
        // OK prints a fixed "Solution kit installed." line and ignores the body. Created prints
        // "Solution kit install complete: " with the status's reason phrase, then the body on the
        // next line.
        command.processSkmResult(new SolutionKitManagerResource.Result(Response.Status.OK, "<ignored/>"));
        command.processSkmResult(new SolutionKitManagerResource.Result(Response.Status.CREATED, "created it"));
        command.processSkmResult(new SolutionKitManagerResource.Result(Response.Status.SEE_OTHER, "look elsewhere"));
        // Splits on any line break sequence, whatever the platform's separator.
        String[] lines = command.baos.toString().split("\\R");
        assertEquals("Solution kit installed.", lines[0]);
        assertEquals("Solution kit install complete: Created", lines[1]);
        assertEquals("created it", lines[2]);
        assertEquals("Solution kit install complete: See Other", lines[3]);
        // An error status throws IllegalArgumentException instead of printing. The message is
        // "failed: " with the reason phrase, then the platform line separator, then the body.
        try {
            command.processSkmResult(new SolutionKitManagerResource.Result(Response.Status.BAD_REQUEST, "bad archive"));
            fail("a failure must throw");
        } catch (IllegalArgumentException e) {
            assertEquals("Solution kit install failed: Bad Request" + System.lineSeparator() + "bad archive", e.getMessage());
        }
    }
}
