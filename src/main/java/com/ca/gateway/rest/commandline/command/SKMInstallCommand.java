/*
 * Installs a solution kit archive by streaming it, with an optional resolver map file and the
 * install options, to SolutionKitManagerResource. getOptions must run before init, because it
 * creates the instance modifier and kit selection options that init reads. run checks the archive,
 * opens the streams, calls doRun and hands the result to processSkmResult.
 */
package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.resource.RESTManClient;
import com.ca.gateway.rest.api.resource.impl.SolutionKitManagerResource;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.commons.cli.Options;

/**
 * Installs a solution kit (.skar) on the gateway.
 */
public class SKMInstallCommand extends SKMCommand {
    private static final GMUOption skarOpt = GMUOption.withArg("skar", "file", "Solution kit archive (.skar) to install");
    private static final GMUOption entityIdReplaceOpt = GMUOption.withArgs("entityIdReplace", "old::new", "Replace entity ids of the kit: old id::new id");
    private static final GMUOption resolverMapOpt = GMUOption.withArg("resolverMap", "file", "Properties file of entity id replacements (old=new)");
    private static final GMUOption parameterOpt = GMUOption.withArg("parameter", "key=value", "Value of an install parameter (repeatable)");

    static {
        // Each --parameter yields two values split at '=', so key=value becomes the key and value
        // that getOptionProperties puts into a Properties object.
        parameterOpt.setArgs(2);
        parameterOpt.setValueSeparator('=');
    }

    private GMUOption instanceModifierOpt;
    private GMUOption solutionKitSelectOpt;
    private String skar;
    private String resolverMap;
    protected String instanceModifier;
    /**
     * These stay null when their options are not given.
     */
    protected String[] solutionKitSelects;
    protected String[] entityIdReplaces;
    protected Properties parameters;

    public SKMInstallCommand(APIApplication app) {
        super(app);
    }

    @Override
    public String getCommandLineName() {
        return "install";
    }

    protected String getInstanceModifierOptionDescription() {
        return "Text that tells this instance of the kit from other installed instances";
    }

    protected String getInstanceModifierOptionArgName() {
        return "modifier";
    }

    protected String getSolutionKitSelectsOptionDescription() {
        return "Ids of the child kits to install from a collection (default: all)";
    }

    protected String getSolutionKitSelectsOptionArgName() {
        return "id";
    }

    @Override
    protected String getSuccessMessage() {
        return "Solution kit installed.";
    }

    @Override
    protected String getCompleteMessage() {
        return "Solution kit install complete";
    }

    @Override
    protected String getFailurePrefix() {
        return "Solution kit install failed";
    }

    @Override
    protected Options getOptions() {
        // Built per instance rather than as static fields, because their arg names and
        // descriptions come from methods a subclass may override.
        instanceModifierOpt = GMUOption.withArg("instanceModifier", getInstanceModifierOptionArgName(), getInstanceModifierOptionDescription());
        solutionKitSelectOpt = GMUOption.withArgs("solutionKitSelect", getSolutionKitSelectsOptionArgName(), getSolutionKitSelectsOptionDescription());
        return super.getOptions().addOption(skarOpt).addOption(instanceModifierOpt).addOption(solutionKitSelectOpt)
                .addOption(entityIdReplaceOpt).addOption(parameterOpt).addOption(resolverMapOpt);
    }

    @Override
    protected void init() {
        super.init();
        skar = getOptionValue(skarOpt);
        if (skar == null) throw new IllegalArgumentException("Missing --skar");
        instanceModifier = getOptionValue(instanceModifierOpt);
        solutionKitSelects = getOptionValues(solutionKitSelectOpt);
        entityIdReplaces = getOptionValues(entityIdReplaceOpt);
        // Parameters start from an empty Properties, so the field is never null after init.
        parameters = getOptionProperties(parameterOpt, new Properties());
        resolverMap = getOptionValue(resolverMapOpt);
    }

    @Override
    protected void run(RESTManClient client) throws Exception {
        // The archive is checked before any stream is opened, so a wrong path gives a clear
        // message.
        if (!Files.isRegularFile(Paths.get(skar))) throw new IllegalArgumentException("No such file: " + skar);
        try (InputStream is = Files.newInputStream(Paths.get(skar));
             InputStream map = resolverMap == null ? null : Files.newInputStream(Paths.get(resolverMap))) {
            processSkmResult(doRun(client, is, map));
        }
    }

    /**
     * The only place that calls the resource; a subclass can override it to run another operation
     * with the same streams.
     */
    protected SolutionKitManagerResource.Result doRun(RESTManClient client, InputStream is, InputStream resolverMap) {
        return client.getApiResource(SolutionKitManagerResource.class)
                .install(is, instanceModifier, solutionKitSelects, entityIdReplaces, parameters, resolverMap);
    }
}
