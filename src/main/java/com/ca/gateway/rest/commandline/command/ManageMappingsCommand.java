/*
 * Builds a mappings file for a later import by reading a bundle, picking some of its mappings and
 * rewriting their action and target. init parses and checks the options. run calls readBundle,
 * which also fills the entities map used by the name, URI and path selections. run then filters
 * the mappings, sets the action, fail flag and target on each, merges them into any existing
 * output file and writes XML. The entities map is shared by readBundle, addEntity, path and run,
 * and run rebuilds it each time.
 */
package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.Bundle;
import com.ca.gateway.rest.api.FileUtils;
import com.ca.gateway.rest.api.FolderType;
import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ManagedObjectType;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.MappingType;
import com.ca.gateway.rest.api.MappingsType;
import com.ca.gateway.rest.api.PolicyType;
import com.ca.gateway.rest.api.PropertiesMapEntryType;
import com.ca.gateway.rest.api.PropertiesMapType;
import com.ca.gateway.rest.api.ServiceType;
import com.ca.gateway.rest.api.UserType;
import com.ca.gateway.rest.api.resource.impl.FolderEntityResource;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.cli.Options;

/**
 * Sets the action and target of selected mappings of a bundle and writes them to a mappings file
 * (for migrateIn --mappings).
 */
public class ManageMappingsCommand extends Command {
    /**
     * Property keys written with the value "true" when the chosen action must fail if the target
     * is new or already exists; both keys are cleared from every selected mapping before at most
     * one is set again.
     */
    static final String FAIL_ON_NEW = "FailOnNew";
    static final String FAIL_ON_EXISTING = "FailOnExisting";

    private static final GMUOption bundleOpt = GMUOption.withArg("bundle", "file or dir", "Bundle file or bundle directory to read the mappings from");
    private static final GMUOption outputOpt = GMUOption.withArg("outputFile", "file", "Mappings file to write (its mappings are kept when it exists)");
    private static final GMUOption actionOpt = GMUOption.withArg("action", "action", "Action to set: " + Arrays.toString(ManageMappingsAction.values()));
    private static final GMUOption typeOpt = GMUOption.withArg("type", "type", "Type of the mappings to select: FOLDER, SERVICE, POLICY or USER (default: all)");
    private static final GMUOption srcIdOpt = GMUOption.withArg("srcId", "id", "Select the mapping of this source id");
    private static final GMUOption srcNameOpt = GMUOption.withArg("srcName", "name", "Select the mappings of entities of this name");
    private static final GMUOption srcUriOpt = GMUOption.withArg("srcUri", "uri", "Select the mappings of services of this routing URI");
    private static final GMUOption srcPathOpt = GMUOption.withArg("srcPath", "path", "Select the mappings of the entities at this folder path");
    private static final GMUOption targetIdOpt = GMUOption.withArg("targetId", "id", "Map the selected mappings to this target id");
    private static final GMUOption targetNameOpt = GMUOption.withArg("targetName", "name", "Map the selected mappings to the target of this name");

    private String bundlePath;
    private String outputPath;
    private ManageMappingsAction action;
    private String type;
    private SourceOptionType sourceType;
    private String sourceValue;
    private String targetId;
    private String targetName;
    /** Entities of the bundle by type + ":" + id: {type, name, parent folder id, routing URI, id}. */
    private final Map<String, String[]> entities = new HashMap<>();

    public ManageMappingsCommand(APIApplication app) {
    }

    @Override
    public String getCommandLineName() {
        return "manageMappings";
    }

    @Override
    protected Options getOptions() {
        Options opts = super.getOptions();
        for (GMUOption o : new GMUOption[]{bundleOpt, outputOpt, actionOpt, typeOpt, srcIdOpt, srcNameOpt, srcUriOpt, srcPathOpt, targetIdOpt, targetNameOpt})
            opts.addOption(o);
        return opts;
    }

    @Override
    protected void init() {
        bundlePath = required(bundleOpt);
        outputPath = required(outputOpt);
        // The action is required; its text becomes an enum through
        // ManageMappingsAction.fromString.
        action = ManageMappingsAction.fromString(required(actionOpt));
        type = getOptionValue(typeOpt);
        // Upper-cased so that --type service matches the upper-case type names, such as SERVICE,
        // that mappings and entities carry.
        if (type != null) type = type.toUpperCase();
        sourceType = SourceOptionType.UNSPECIFIED;
        sourceValue = null;
        // This array must follow the declaration order of SourceOptionType, because the index of
        // the given option picks the enum constant: --srcUri at index 2 gives ROUTING_URI.
        GMUOption[] sources = {srcIdOpt, srcNameOpt, srcUriOpt, srcPathOpt};
        for (int i = 0; i < sources.length; i++) {
            if (!hasOption(sources[i])) continue;
            // A second source option is refused because sourceValue is already set; giving none
            // leaves UNSPECIFIED, which selects every mapping of the type.
            if (sourceValue != null) throw new IllegalArgumentException("Give only one of --srcId, --srcName, --srcUri, --srcPath");
            sourceType = SourceOptionType.values()[i];
            sourceValue = required(sources[i]);
        }
        targetId = getOptionValue(targetIdOpt);
        targetName = getOptionValue(targetNameOpt);
        // The target is optional: without one, only the action and fail flag change and each
        // mapping keeps the target it had.
        if (targetId != null && targetName != null) throw new IllegalArgumentException("Give only one of --targetId, --targetName");
    }

    /**
     * Returns the option value or throws naming the option, e.g. "Missing --bundle".
     */
    private String required(GMUOption option) {
        String value = getOptionValue(option);
        if (value == null) throw new IllegalArgumentException("Missing --" + option.getLongOpt());
        return value;
    }

    @Override
    protected void run() throws Exception {
        // Cleared so that a second run on the same object doesn't find entities of an earlier
        // bundle.
        entities.clear();
        List<MappingType> selected = new ArrayList<>();
        // Only the path selection needs the folder path split into elements, which are later
        // compared as a list with the result of path.
        List<String> pathElements = sourceType == SourceOptionType.PATH ? Arrays.asList(PathUtils.getPathElements(sourceValue)) : null;
        for (MappingType m : readBundle(Paths.get(bundlePath))) {
            if (type != null && !type.equals(m.getType())) continue;
            // Entities are keyed by type and id, so a SERVICE mapping with srcId abc looks up
            // "SERVICE:abc"; e stays null when the bundle held no such entity.
            String[] e = entities.get(m.getType() + ":" + m.getSrcId());
            boolean match;
            // The enum ordinal is turned into a case number through ActionOrdinalMaps. The cases
            // compare, in turn, the srcId, the entity name (index 1), the routing URI (index 3)
            // and the folder path; any other value matches every mapping.
            switch (ActionOrdinalMaps.sourceOptionTypeOrdinals[sourceType.ordinal()]) {
                case 1: match = sourceValue.equals(m.getSrcId()); break;
                case 2: match = e != null && sourceValue.equals(e[1]); break;
                case 3: match = e != null && sourceValue.equals(e[3]); break;
                // The root folder matches only an empty path; a mapping whose entity is unknown
                // gets null, which never equals the list, so it is not selected.
                case 4: match = pathElements.equals(FolderEntityResource.rootFolderID.equals(m.getSrcId()) ? List.of() : e == null ? null : path(e)); break;
                default: match = true;
            }
            if (match) selected.add(m);
        }
        // Nothing is written when the selection is empty; the message repeats the type and source
        // value that were asked for.
        if (selected.isEmpty())
            throw new IllegalArgumentException("No mapping matches the selection" + (type == null ? "" : " of type " + type)
                    + (sourceValue == null ? "" : ": " + sourceValue));

        String mappingAction;
        String failOn = null;
        // Each case yields the action text plus at most one fail flag. Several cases share an
        // action and differ only in the flag: NewOrExisting appears with FailOnExisting, with
        // FailOnNew and with none.
        switch (ActionOrdinalMaps.manageMappingsActionOrdinals[action.ordinal()]) {
            case 1: mappingAction = "NewOrExisting"; failOn = FAIL_ON_EXISTING; break;
            case 2: mappingAction = "NewOrUpdate"; failOn = FAIL_ON_NEW; break;
            case 3: mappingAction = "NewOrExisting"; failOn = FAIL_ON_NEW; break;
            case 4: mappingAction = "AlwaysCreateNew"; break;
            case 5: mappingAction = "Delete"; failOn = FAIL_ON_NEW; break;
            case 6: mappingAction = "Ignore"; break;
            case 7: mappingAction = "NewOrExisting"; break;
            case 8: mappingAction = "NewOrUpdate"; break;
            default: mappingAction = "Delete";
        }
        MappingsType result = new MappingsType();
        for (MappingType m : selected) {
            m.setAction(mappingAction);
            // An empty map is created so that the removals and setProperty below have something to
            // work on. If it is still empty at the end, it is set back to null so no empty
            // properties element is written.
            if (m.getProperties() == null) m.setProperties(new PropertiesMapType());
            removePropertyEntry(FAIL_ON_NEW, m.getProperties());
            removePropertyEntry(FAIL_ON_EXISTING, m.getProperties());
            if (failOn != null) setProperty(m, failOn, "true");
            if (targetId != null) m.setTargetId(targetId);
            // A target name is stored as two properties, MAP_BY set to "name" and MAP_TO set to
            // the name, instead of a target id.
            if (targetName != null) {
                setProperty(m, MAP_BY, "name");
                setProperty(m, MAP_TO, targetName);
            }
            if (m.getProperties().getProperty().isEmpty()) m.setProperties(null);
            result.getMapping().add(m);
        }

        Path output = Paths.get(outputPath);
        // When the output file exists, its mappings are kept. Each new mapping replaces the one of
        // the same type and srcId, the others are appended, and the existing list, in its own
        // order, is what gets written.
        if (Files.exists(output)) {
            MappingsType existing = (MappingsType) ManagedObjectUtils.unmarshal(MappingsType.class, new StreamSource(output.toFile()));
            overrideMappings(existing.getMapping(), result);
            result = existing;
        }
        // newOutputStream truncates the file, so it ends up holding only the merged list.
        try (OutputStream os = Files.newOutputStream(output)) {
            ManagedObjectUtils.printXML(ManagedObjectUtils.objectFactory.createMappings(result), os);
        }
        // The count is that of the mappings selected in this run, not of all mappings in the file.
        out.println(selected.size() + " mapping(s) set to " + action + " in " + outputPath);
    }

    /** Replaces the mapping of the same type and srcId in the list by each override, or appends the override. */
    public static void overrideMappings(List<MappingType> mappings, MappingsType overrides) {
        // A null overrides object leaves the list unchanged.
        if (overrides == null) return;
        for (MappingType o : overrides.getMapping()) {
            int i = 0;
            while (i < mappings.size() && !(same(o.getType(), mappings.get(i).getType()) && same(o.getSrcId(), mappings.get(i).getSrcId()))) i++;
            if (i < mappings.size()) mappings.set(i, o);
            else mappings.add(o);
        }
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static void setProperty(MappingType m, String key, String value) {
        // Any earlier entry for the key is removed first, so setting MAP_TO twice leaves one entry
        // with the last value; the properties map must already exist.
        removePropertyEntry(key, m.getProperties());
        PropertiesMapEntryType p = new PropertiesMapEntryType();
        p.setKey(key);
        p.setStringValue(value);
        m.getProperties().getProperty().add(p);
    }

    /** Reads the bundle's entities into {@link #entities} and returns its mappings. */
    private List<MappingType> readBundle(Path path) throws Exception {
        if (!Files.exists(path)) throw new IllegalArgumentException("Bundle not found: " + path);
        // A single file holds a whole bundle. Its references carry the entities, and a missing
        // mappings section gives an empty list.
        if (!Files.isDirectory(path)) {
            Bundle bundle = (Bundle) ManagedObjectUtils.unmarshal(Bundle.class, new StreamSource(path.toFile()));
            if (bundle.getReferences() != null) for (ItemReferenceType item : bundle.getReferences().getItem()) {
                String[] e = addEntity(item.getResource());
                // The reference item's name replaces the name taken from the resource, so name and
                // path selections use the item name when there is one.
                if (e != null && item.getName() != null) e[1] = item.getName();
            }
            return bundle.getMappings() == null ? new ArrayList<>() : bundle.getMappings().getMapping();
        }
        // A bundle directory uses the layout MigrateOutCommand writes: entity files under items
        // and roles, and the mappings in mappings.xml, which this path always reads.
        for (String dir : new String[]{"items", "roles"}) {
            if (Files.isDirectory(path.resolve(dir)))
                for (Path file : FileUtils.getAllPathsFromFolder(path.resolve(dir), "*.xml"))
                    addEntity(((JAXBElement<?>) ManagedObjectUtils.unmarshal(new StreamSource(file.toFile()))).getValue());
        }
        return ((MappingsType) ManagedObjectUtils.unmarshal(MappingsType.class, new StreamSource(path.resolve("mappings.xml").toFile()))).getMapping();
    }

    /**
     * Records folders, services, policies and users as {type, name, parent folder id, routing URI,
     * id}. Services and policies without detail, and any other object, return null and are not
     * recorded. A repeated type and id replaces the earlier entry.
     */
    private String[] addEntity(Object o) {
        String[] e = null;
        if (o instanceof FolderType) {
            FolderType f = (FolderType) o;
            e = new String[]{"FOLDER", f.getName() == null ? null : f.getName().getValue(), f.getFolderId(), null, null};
        } else if (o instanceof ServiceType && ((ServiceType) o).getServiceDetail() != null) {
            ServiceType.ServiceDetail d = ((ServiceType) o).getServiceDetail();
            e = new String[]{"SERVICE", d.getName(), d.getFolderId(), d.getUrlPattern(), null};
        } else if (o instanceof PolicyType && ((PolicyType) o).getPolicyDetail() != null) {
            PolicyType.PolicyDetail d = ((PolicyType) o).getPolicyDetail();
            e = new String[]{"POLICY", d.getName(), d.getFolderId(), null, null};
        } else if (o instanceof UserType) {
            // A user keeps only its login as name; with no parent folder id, its path is that
            // login alone.
            e = new String[]{"USER", ((UserType) o).getLogin(), null, null, null};
        }
        if (e != null) {
            // The id fills the last slot and, together with the type, forms the map key.
            e[4] = ((ManagedObjectType) o).getId();
            entities.put(e[0] + ":" + e[4], e);
        }
        return e;
    }

    /** The names of the folders from below the root down to the entity, and the entity's name. */
    private List<String> path(String[] e) {
        // Walks parent folder ids upward, putting each name in front, and stops at the root folder
        // (not included) or at a parent not in the map. Example: policy Audit in folder Archive in
        // folder Shop below the root gives [Shop, Archive, Audit]. The limit of entities.size()
        // steps ends the walk if parent ids form a loop.
        LinkedList<String> path = new LinkedList<>();
        for (int depth = 0; e != null && !FolderEntityResource.rootFolderID.equals(e[4]) && depth <= entities.size(); depth++) {
            path.addFirst(e[1]);
            e = e[2] == null ? null : entities.get("FOLDER:" + e[2]);
        }
        return path;
    }
}
