/*
 * Exports selected entities through BundleResource and writes them either as one bundle XML file
 * or as a directory tree. init checks that something is selected and that a destination and a
 * known format are given. run fetches the bundle once. It then writes it whole, or splits it into
 * one file per entity plus mappings.xml and dependencies.xml, the layout
 * ManageMappingsCommand.readBundle reads back.
 */
package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.Bundle;
import com.ca.gateway.rest.api.FolderType;
import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ManagedObjectType;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.MappingsType;
import com.ca.gateway.rest.api.PolicyType;
import com.ca.gateway.rest.api.ServiceType;
import com.ca.gateway.rest.api.resource.RESTManClient;
import com.ca.gateway.rest.api.resource.impl.BundleResource;
import com.ca.gateway.rest.api.resource.impl.FolderEntityResource;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import org.apache.commons.cli.Options;

/**
 * Exports entities of the gateway to a bundle file or a bundle directory.
 */
public class MigrateOutCommand extends MigrateCommand {

    public enum OutputFormat { SINGLEFILE, DIRECTORY }

    /**
     * --all is a flag, while the folder, service and policy options each take several ids.
     */
    private static final GMUOption allOpt = new GMUOption("all", "Export everything");
    private static final GMUOption folderOpt = GMUOption.withArgs("folder", "id", "Export the folder of this id and everything below it");
    private static final GMUOption serviceOpt = GMUOption.withArgs("service", "id", "Export the service of this id");
    private static final GMUOption policyOpt = GMUOption.withArgs("policy", "id", "Export the policy of this id");
    private static final GMUOption destOpt = GMUOption.withArg("dest", "file or dir", "Bundle file or directory to write");
    private static final GMUOption formatOpt = GMUOption.withArg("format", "singleFile|directory", "Output format (default singleFile)");

    private boolean all;
    private List<String> folders;
    private List<String> services;
    private List<String> policies;
    private String dest;
    private OutputFormat format;

    public MigrateOutCommand(APIApplication app) {
        super(app);
    }

    @Override
    public String getCommandLineName() {
        return "migrateOut";
    }

    @Override
    protected Options getOptions() {
        Options opts = super.getOptions();
        for (GMUOption o : new GMUOption[]{allOpt, folderOpt, serviceOpt, policyOpt, destOpt, formatOpt})
            opts.addOption(o);
        return opts;
    }

    @Override
    protected void init() {
        super.init();
        all = hasOption(allOpt);
        folders = values(folderOpt);
        services = values(serviceOpt);
        policies = values(policyOpt);
        // At least one selection is required; values gives an empty list for an option that was
        // not given.
        if (!all && folders.isEmpty() && services.isEmpty() && policies.isEmpty())
            throw new IllegalArgumentException("Select what to export: --all, --folder, --service or --policy");
        dest = getOptionValue(destOpt);
        if (dest == null) throw new IllegalArgumentException("Missing --dest");
        try {
            // The format is case-insensitive and defaults to singleFile; a value matching no
            // constant, such as zip, is reported as the user typed it.
            format = OutputFormat.valueOf(getOptionValue(formatOpt, "singleFile").toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unknown format: " + getOptionValue(formatOpt));
        }
    }

    private List<String> values(GMUOption option) {
        String[] values = getOptionValues(option);
        return values == null ? Collections.emptyList() : Arrays.asList(values);
    }

    @Override
    protected void run(RESTManClient client) throws Exception {
        BundleResource resource = client.getApiResource(BundleResource.class);
        Bundle bundle = resource.exportBundle(all, folders, services, policies);
        Path path = Paths.get(dest);
        // The enum ordinal is turned into a case number through OutputFormatOrdinalMap: case 1
        // writes one file, case 2 writes a directory.
        switch (OutputFormatOrdinalMap.outputFormatOrdinals[format.ordinal()]) {
            case 1:
                // The path is made absolute first, so a bare file name such as out.xml still has a
                // parent directory to create.
                Files.createDirectories(path.toAbsolutePath().getParent());
                write(ManagedObjectUtils.objectFactory.createBundle(bundle), path);
                out.println("Bundle written to " + path);
                break;
            case 2:
                // All four subdirectories are created up front, even for types the bundle doesn't
                // contain.
                for (String dir : new String[]{"items/folders", "items/services", "items/policies", "roles"})
                    Files.createDirectories(path.resolve(dir));
                MappingsType mappings = new MappingsType();
                // The mappings are copied into a fresh MappingsType, so mappings.xml is written
                // even when the bundle has none.
                if (bundle.getMappings() != null) mappings.getMapping().addAll(bundle.getMappings().getMapping());
                write(ManagedObjectUtils.objectFactory.createMappings(mappings), path.resolve("mappings.xml"));
                // dependencies.xml comes from a second request to the resource with the same
                // selection.
                write(ManagedObjectUtils.objectFactory.createDependencyList(resource.getDependencies(all, folders, services, policies)),
                        path.resolve("dependencies.xml"));
                Set<Path> written = new HashSet<>();
                if (bundle.getReferences() != null) for (ItemReferenceType item : bundle.getReferences().getItem()) {
                    Object o = item.getResource();
                    // Resources that are not managed objects, and the root folder, get no file.
                    if (!(o instanceof ManagedObjectType) || o instanceof FolderType && FolderEntityResource.rootFolderID.equals(item.getId()))
                        continue;
                    Path dir = path.resolve(o instanceof FolderType ? "items/folders" : o instanceof ServiceType ? "items/services"
                            : o instanceof PolicyType ? "items/policies" : "roles");
                    // Characters such as /, : and * become underscores so the name is usable as a
                    // file name; an item without a name uses its id.
                    String name = (item.getName() == null ? item.getId() : item.getName()).replaceAll("[\\\\/:*?\"<>|]", "_");
                    Path file = dir.resolve(name + ".xml");
                    // When two items give the same file name, the later one gets its id appended,
                    // e.g. Orders.xml and then Orders-<id>.xml.
                    if (!written.add(file)) written.add(file = dir.resolve(name + "-" + item.getId() + ".xml"));
                    write(ManagedObjectUtils.toElement((ManagedObjectType) o), file);
                    out.println("Wrote " + path.relativize(file));
                }
                // The count is of distinct file paths written.
                out.println("Bundle of " + written.size() + " item(s) written to directory " + path);
                break;
        }
    }

    /**
     * Any existing file at the path is overwritten.
     */
    private static void write(JAXBElement<?> element, Path file) throws Exception {
        try (OutputStream os = Files.newOutputStream(file)) {
            ManagedObjectUtils.printXML(element, os);
        }
    }
}
