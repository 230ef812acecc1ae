/*
 * Tests of ManageMappingsCommand against a small bundle file, run through TestSupport.attempt so
 * that refusals can be asserted instead of thrown. Before every test, a fresh copy of the bundle
 * is written into a temporary folder, and the output path is reset to a file that does not exist
 * yet. Each call passes --bundle and --outputFile, then the test's own options. The mappings file
 * is then read back as MappingsType. The tests cover how --action values are translated, which
 * source options select which items, how targets are set, how reruns replace earlier mappings, the
 * refused inputs, and the static overrideMappings merge.
 */
package com.ca.gateway.rest.commandline.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.MappingType;
import com.ca.gateway.rest.api.MappingsType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The action and source-option rules of manageMappings, on a bundle file. */
public class ManageMappingsTest {
    /**
     * Parent folder id of the Shop folder and the Stock service. It is also the srcId of the
     * bundle's first FOLDER mapping, which the action table reuses as its source.
     */
    private static final String ROOT = "0000000000000000000000000000ffff";
    /**
     * Three items: folder Shop (f1) under ROOT, service Orders (s1) at /orders inside Shop, and
     * service Stock (s2) at /stock directly under ROOT. The source-option cases depend on these
     * exact names, ids and paths: for example, /Shop/Orders reaches s1 only through the folderId
     * f1 of its ServiceDetail.
     */
    private static final String BUNDLE = "<Bundle><References>"
            + "<Item><Name>Shop</Name><Id>f1</Id><Type>FOLDER</Type><Resource><Folder id=\"f1\" folderId=\"" + ROOT
            + "\"><Name>Shop</Name></Folder></Resource></Item>"
            + "<Item><Name>Orders</Name><Id>s1</Id><Type>SERVICE</Type><Resource><Service id=\"s1\"><ServiceDetail folderId=\"f1\">"
            + "<Name>Orders</Name><UrlPattern>/orders</UrlPattern></ServiceDetail><PolicyXml>x</PolicyXml></Service></Resource></Item>"
            + "<Item><Name>Stock</Name><Id>s2</Id><Type>SERVICE</Type><Resource><Service id=\"s2\"><ServiceDetail folderId=\"" + ROOT
            + "\"><Name>Stock</Name><UrlPattern>/stock</UrlPattern></ServiceDetail><PolicyXml>x</PolicyXml></Service></Resource></Item>"
            + "</References><Mappings><Mapping type=\"FOLDER\" srcId=\"" + ROOT + "\" action=\"NewOrExisting\"><Properties>"
            + "<Property key=\"FailOnNew\"><StringValue>true</StringValue></Property></Properties></Mapping>"
            + "<Mapping type=\"FOLDER\" srcId=\"f1\" action=\"NewOrExisting\"/><Mapping type=\"SERVICE\" srcId=\"s1\" action=\"NewOrExisting\"/>"
            + "<Mapping type=\"SERVICE\" srcId=\"s2\" action=\"NewOrExisting\"/></Mappings></Bundle>";

    /**
     * Gives each test its own directory, so no test sees another test's mappings file. Within one
     * test, the same output path is shared by every run, which the replacement test relies on.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Path bundle;
    private Path output;

    /**
     * Only the bundle is written here; output stays a bare path, so a test can assert that a
     * refused run never creates it.
     */
    @Before
    public void writeBundle() throws Exception {
        bundle = Files.write(temp.getRoot().toPath().resolve("b.xml"), BUNDLE.getBytes(StandardCharsets.UTF_8));
        output = temp.getRoot().toPath().resolve("m.xml");
    }

    /**
     * The fixed options come first and the test's options are appended after them. The returned
     * Result carries ok, out and err instead of throwing on failure.
     */
    private TestSupport.Result manage(String... args) {
        List<String> all = new ArrayList<>(List.of("--bundle", bundle.toString(), "--outputFile", output.toString()));
        all.addAll(List.of(args));
        return TestSupport.attempt(new ManageMappingsCommand(new APIApplication()), all.toArray(new String[0]));
    }

    /**
     * Reads the whole output file. This fails if the command wrote nothing, so call it only after
     * a successful run.
     */
    private List<MappingType> written() throws Exception {
        return ManagedObjectUtils.unmarshal(MappingsType.class, Files.readString(output)).getMapping();
    }

    /**
     * Formats a mapping as its action, then " key=value" for each property in order, e.g.
     * "NewOrExisting FailOnNew=true". With no Properties element, it is the action alone.
     */
    private static String describe(MappingType mapping) {
        String properties = mapping.getProperties() == null ? "" : mapping.getProperties().getProperty().stream()
                .map(p -> " " + p.getKey() + "=" + p.getStringValue()).collect(Collectors.joining());
        return mapping.getAction() + properties;
    }

    @Test
    public void eachActionBecomesItsMappingActionAndFailureProperty() throws Exception {
        // Pairs of the --action value as typed and the expected description. Matching ignores
        // case: "update" gives NewOrUpdate with FailOnNew=true, and "DELETEORIGNORE" gives a plain
        // Delete. The short forms add a failure property; the full mapping names are written with
        // none.
        String[][] expected = {
                {"New", "NewOrExisting FailOnExisting=true"}, {"update", "NewOrUpdate FailOnNew=true"},
                {"Existing", "NewOrExisting FailOnNew=true"}, {"ForceNew", "AlwaysCreateNew"},
                {"Delete", "Delete FailOnNew=true"}, {"Ignore", "Ignore"}, {"NewOrExisting", "NewOrExisting"},
                {"NewOrUpdate", "NewOrUpdate"}, {"DELETEORIGNORE", "Delete"}};
        for (String[] row : expected) {
            // Starts each row without an earlier file, so the first mapping read back can only
            // come from this row's run.
            Files.deleteIfExists(output);
            assertTrue(row[0], manage("--type", "FOLDER", "--srcId", ROOT, "--action", row[0]).ok);
            assertEquals(row[0], row[1], describe(written().get(0)));
        }
    }

    @Test
    public void sourceOptionsSelectByIdNameUriPathOrType() throws Exception {
        // Each row holds the source options and the srcIds expected in the output, joined by
        // spaces. --type SERVICE alone selects both services in bundle order, giving "s1 s2".
        Object[][] cases = {
                {new String[]{"--srcId", "s2"}, "s2"}, {new String[]{"--srcName", "Orders"}, "s1"},
                {new String[]{"--srcUri", "/stock"}, "s2"}, {new String[]{"--srcPath", "/Shop/Orders"}, "s1"},
                {new String[]{"--type", "SERVICE"}, "s1 s2"}};
        for (Object[] row : cases) {
            // The cast is needed because rows are Object[]. Every case uses the Ignore action, so
            // only the selection differs between rows.
            List<String> args = new ArrayList<>(List.of((String[]) row[0]));
            args.addAll(List.of("--action", "Ignore"));
            // A separate output file per row keeps mappings from piling up in one file. The name
            // joins the expected ids with the hash of the second argument, so the two rows that
            // both expect s2 ("s2" and "/stock") still get different files.
            output = temp.getRoot().toPath().resolve(row[1] + "-" + args.get(1).hashCode() + ".xml");
            assertTrue(args.toString(), manage(args.toArray(new String[0])).ok);
            // Joins srcIds in the order they were written, so the order of the services is checked
            // too.
            assertEquals(args.toString(), row[1], written().stream().map(MappingType::getSrcId).collect(Collectors.joining(" ")));
        }
    }

    @Test
    public void targetsAreSetByIdOrByNameAndLaterRunsReplaceEarlierOnes() throws Exception {
        // --targetId is stored as the mapping's targetId attribute; no MapBy or MapTo property is
        // involved.
        assertTrue(manage("--type", "SERVICE", "--srcId", "s1", "--action", "Update", "--targetId", "t9").ok);
        assertEquals("t9", written().get(0).getTargetId());

        // Writes to the same file as before with the same SERVICE s1 source, so this mapping
        // replaces the t9 one instead of adding to it. --targetName is written as the properties
        // MapBy=name and MapTo=Legacy.
        assertTrue(manage("--type", "SERVICE", "--srcId", "s1", "--action", "NewOrExisting", "--targetName", "Legacy").ok);
        // A new source, FOLDER f1 found by path, so this mapping is appended after the s1 mapping.
        assertTrue(manage("--type", "FOLDER", "--srcPath", "/Shop", "--action", "Ignore").ok);
        List<MappingType> mappings = written();
        // Two mappings, not three, because the second s1 run replaced the first.
        assertEquals(2, mappings.size());
        assertEquals("NewOrExisting MapBy=name MapTo=Legacy", describe(mappings.get(0)));
        assertEquals("f1 Ignore", mappings.get(1).getSrcId() + " " + describe(mappings.get(1)));
    }

    @Test
    public void unknownOrMissingActionsAndEmptySelectionsAreRefused() {
        TestSupport.Result unknown = manage("--srcId", "s1", "--action", "Merge");
        assertFalse(unknown.ok);
        // The error message must name the rejected value so the user can see what was refused.
        assertTrue(unknown.err, unknown.err.contains("Merge"));
        // Omitting --action entirely is refused too.
        assertFalse(manage("--srcId", "s1").ok);
        // A selector that matches nothing is refused. The check on the next lines shows that none
        // of the three refused runs created the output file.
        TestSupport.Result none = manage("--srcName", "Nothing", "--action", "Ignore");
        assertFalse(none.ok);
        assertFalse(Files.exists(output));
    }

    @Test
    public void overridesReplaceTheMappingOfTheSameTypeAndSource() {
        // A modifiable list that overrideMappings changes in place; the assertions below read this
        // same list.
        List<MappingType> mappings = new ArrayList<>(ManagedObjectUtils.unmarshal(MappingsType.class,
                "<Mappings><Mapping type=\"FOLDER\" srcId=\"a\" action=\"NewOrExisting\"/>"
                        + "<Mapping type=\"SERVICE\" srcId=\"a\" action=\"NewOrExisting\"/></Mappings>").getMapping());
        // Overrides match on type and srcId together. SERVICE a replaces the existing entry in its
        // position; FOLDER a stays because its type differs; POLICY b matches nothing and is
        // appended. The actions therefore become NewOrExisting, Ignore, Delete.
        ManageMappingsCommand.overrideMappings(mappings, ManagedObjectUtils.unmarshal(MappingsType.class,
                "<Mappings><Mapping type=\"SERVICE\" srcId=\"a\" action=\"Ignore\"/><Mapping type=\"POLICY\" srcId=\"b\" action=\"Delete\"/></Mappings>"));
        assertEquals("NewOrExisting Ignore Delete", mappings.stream().map(MappingType::getAction).collect(Collectors.joining(" ")));
        // The untouched FOLDER mapping keeps its original state, with no target set.
        assertNull(mappings.get(0).getTargetId());
    }
}
