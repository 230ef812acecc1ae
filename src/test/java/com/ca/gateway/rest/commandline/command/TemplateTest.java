/*
 * Round-trip tests for the template and detemplate commands. Template moves the property values of
 * the services and policies in a bundle, or in a directory of item files, into a properties file
 * keyed Name.key, and rewrites the files with {{Name.key}} placeholders. Detemplate fills the
 * placeholders back in from that file. It reports placeholders it could not fill unless
 * --noTemplateCheck is given, and without --properties it fails with its usage text. The constants
 * give a service with two properties and a policy with one, so three values are templated.
 */
package com.ca.gateway.rest.commandline.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.gateway.rest.APIApplication;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplateTest {
    /**
     * Service Orders with the properties backend and timeout. It is reused as the content of a
     * directory item file.
     */
    static final String SERVICE = "<Service id=\"s1\"><ServiceDetail folderId=\"f1\"><Name>Orders</Name><UrlPattern>/orders</UrlPattern>"
            + "<Properties><Property key=\"backend\"><StringValue>http://backend:8080</StringValue></Property>"
            + "<Property key=\"timeout\"><StringValue>30</StringValue></Property></Properties></ServiceDetail>"
            + "<PolicyXml>route</PolicyXml></Service>";
    static final String POLICY = "<Policy id=\"p1\"><PolicyDetail folderId=\"f1\"><Name>Audit</Name><Properties>"
            + "<Property key=\"level\"><StringValue>INFO</StringValue></Property></Properties></PolicyDetail>"
            + "<PolicyXml>audit</PolicyXml></Policy>";
    static final String BUNDLE = "<Bundle><References>"
            + "<Item><Name>Orders</Name><Id>s1</Id><Type>SERVICE</Type><Resource>" + SERVICE + "</Resource></Item>"
            + "<Item><Name>Audit</Name><Id>p1</Id><Type>POLICY</Type><Resource>" + POLICY + "</Resource></Item>"
            + "</References><Mappings><Mapping type=\"SERVICE\" srcId=\"s1\" action=\"NewOrExisting\"/>"
            + "<Mapping type=\"POLICY\" srcId=\"p1\" action=\"NewOrExisting\"/></Mappings></Bundle>";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Creates the parent directories first, so nested item paths of a directory bundle can be
     * written.
     */
    private Path write(String name, String text) throws Exception {
        Path path = temp.getRoot().toPath().resolve(name);
        Files.createDirectories(path.getParent());
        return Files.write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the file with java.util.Properties, the same key=value format the template command
     * writes.
     */
    private static Properties load(Path path) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(path)) {
            properties.load(in);
        }
        return properties;
    }

    @Test
    public void templateThenDetemplateRestoresTheBundle() throws Exception {
        Path bundle = write("b.xml", BUNDLE);
        Path props = temp.getRoot().toPath().resolve("t.properties");
        // The bundle is rewritten in place, and the extracted values go into t.properties.
        TestSupport.run(new TemplateCommand(new APIApplication()), "--bundle", bundle.toString(), "--properties", props.toString());

        String templated = new String(Files.readAllBytes(bundle), StandardCharsets.UTF_8);
        assertTrue(templated.contains("{{Orders.backend}}"));
        assertTrue(templated.contains("{{Audit.level}}"));
        assertFalse(templated.contains("http://backend:8080"));
        Properties values = load(props);
        assertEquals("http://backend:8080", values.getProperty("Orders.backend"));
        assertEquals("INFO", values.getProperty("Audit.level"));
        // The properties file groups its keys under a comment line for each entity, such as
        // "#Orders".
        assertTrue(new String(Files.readAllBytes(props), StandardCharsets.UTF_8).contains("#Orders"));

        // Three values were templated (backend, timeout and level); the output is checked only for
        // the digit 3.
        String out = TestSupport.run(new DetemplateCommand(), "--bundle", bundle.toString(), "--properties", props.toString());
        assertTrue(out, out.contains("3"));
        String restored = new String(Files.readAllBytes(bundle), StandardCharsets.UTF_8);
        assertTrue(restored.contains("<StringValue>http://backend:8080</StringValue>"));
        assertFalse(restored.contains("{{"));
    }

    @Test
    public void templateRewritesTheServiceAndPolicyFilesOfADirectory() throws Exception {
        // The directory layout has items/services and items/policies. The bundle root, dir, is
        // three levels above the service file.
        Path service = write("dir/items/services/Orders.xml", SERVICE);
        Path policy = write("dir/items/policies/Audit.xml", POLICY);
        Path props = temp.getRoot().toPath().resolve("t.properties");
        TestSupport.run(new TemplateCommand(new APIApplication()), "--bundle", service.getParent().getParent().getParent().toString(),
                "--properties", props.toString());
        assertTrue(new String(Files.readAllBytes(service), StandardCharsets.UTF_8).contains("{{Orders.timeout}}"));
        assertTrue(new String(Files.readAllBytes(policy), StandardCharsets.UTF_8).contains("{{Audit.level}}"));
        assertEquals("30", load(props).getProperty("Orders.timeout"));
    }

    @Test
    public void detemplateReportsReferencesLeftUnlessTold() throws Exception {
        // Two values are already placeholders, but the properties file supplies only Audit.level.
        // Orders.timeout therefore stays unfilled and is reported, while Audit.level becomes FINE.
        Path bundle = write("b.xml", BUNDLE.replace("INFO", "{{Audit.level}}").replace("30", "{{Orders.timeout}}"));
        Path props = write("t.properties", "Audit.level=FINE\n");
        String out = TestSupport.run(new DetemplateCommand(), "--bundle", bundle.toString(), "--properties", props.toString());
        assertTrue(out, out.contains("{{Orders.timeout}}"));
        assertFalse(out, out.contains("{{Audit.level}}"));
        assertTrue(new String(Files.readAllBytes(bundle), StandardCharsets.UTF_8).contains("FINE"));

        // The same unfilled placeholder is no longer reported once the check is switched off.
        out = TestSupport.run(new DetemplateCommand(), "--bundle", bundle.toString(), "--properties", props.toString(),
                "--noTemplateCheck");
        assertFalse(out, out.contains("{{Orders.timeout}}"));
    }

    @Test
    public void detemplateWithoutPropertiesPrintsItsUsage() throws Exception {
        // b.xml is never created; the run fails on the missing --properties option and prints
        // usage text that names it.
        TestSupport.Result result = TestSupport.attempt(new DetemplateCommand(), "--bundle", "b.xml");
        assertFalse(result.ok);
        assertTrue(result.out, result.out.contains("--properties"));
    }
}
