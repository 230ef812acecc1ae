package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.resource.RESTManClient;
import com.ca.gateway.rest.api.resource.impl.SolutionKitManagerResource;

import java.io.InputStream;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command-line command for upgrading an installed solution kit
 */
public class SKMUpgradeCommand extends SKMInstallCommand {
    private static final String[] messages;

    private static final String upgradeHelpText;

    private static final String upgradeKeyword;

    private static final String solutionKitSelectsDescription;

    private static final String instanceModifierDescription;

    private static final String upgradeTitle;

    private static final String upgradeSummary;

    private static final Option targetOption;

    private String targetName;

    @Override
    public String getCommandLineName() {
        return messages[2];
    }

    public SKMUpgradeCommand(APIApplication application) {
        super(application);
    }

    @Override
    protected String getInstanceModifierOptionDescription() {
        return instanceModifierDescription;
    }

    @Override
    protected String getInstanceModifierOptionArgName() {
        return messages[7];
    }

    @Override
    protected String getSolutionKitSelectsOptionDescription() {
        return solutionKitSelectsDescription;
    }

    @Override
    protected String getSolutionKitSelectsOptionArgName() {
        return messages[6];
    }


    @Override
    protected Options getOptions() {
        Options opts = super.getOptions();

        opts.addOption(targetOption);

        return opts;
    }

    @Override
    protected int getHelpCharWidth() {
        return 125;
    }

    @Override
    protected void init() {
        super.init();

        if (!hasOption(targetOption)) {
            throw new IllegalArgumentException(messages[1]);
        }

        targetName = getOptionValue(targetOption);
        if (hasOption(targetOption) && (targetName == null)) {
            throw new IllegalArgumentException(targetOption.getLongOpt() + messages[0]);
        }
    }

    @Override
    protected String getSuccessMessage() {
        return messages[5];
    }

    @Override
    protected String getCompleteMessage() {
        return messages[4];
    }

    @Override
    protected String getFailurePrefix() {
        return messages[3];
    }

    @Override
    @NotNull
    protected SolutionKitManagerResource.Result doRun(@NotNull final RESTManClient client, @NotNull final InputStream is, @Nullable final InputStream resolverMap) {
        return client
            .getApiResource(SolutionKitManagerResource.class)
            .upgrade(is, targetName, instanceModifier, solutionKitSelects, entityIdReplaces, parameters, resolverMap);
    }

    static {
        upgradeKeyword = xorCharsToString2(toXorChars2(""));

        upgradeSummary = xorCharsToString2(toXorChars2(""));

        upgradeHelpText = xorCharsToString2(toXorChars2(""));

        upgradeTitle = xorCharsToString2(toXorChars2(""));

        messages = new String[] {
            xorCharsToString2(toXorChars2("")),
            xorCharsToString2(toXorChars2("")),
            xorCharsToString2(toXorChars2("")),
            xorCharsToString2(toXorChars2("")),
            xorCharsToString2(toXorChars2("")),
            xorCharsToString2(toXorChars2("")),
            xorCharsToString2(toXorChars2("")),
            xorCharsToString2(toXorChars2(""))
        };

        targetOption = new GMUOption(xorCharsToString2(toXorChars2("")), xorCharsToString2(toXorChars2(""))) {
            static final long serialVersionUID = -7053254631682421072L;
            private static final String argumentName = xorCharsToString(stringToXorChars(""));

            {
                setArgName(argumentName);
                setArgs(1);
            }
        };

        instanceModifierDescription = xorCharsToString2(toXorChars2("")) + System.lineSeparator()
                + xorCharsToString2(toXorChars2(""));

        solutionKitSelectsDescription = xorCharsToString2(toXorChars2("")) + System.lineSeparator() + xorCharsToString2(toXorChars2(""));

    }

    // The following methods support some code obfuscation for strings in this module.
    private static char[] toXorChars2(String in) {
        char[] chars = in.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x2f;
        return chars;
    }
    private static String xorCharsToString2(char[] inChars) {
        for (int i = 0; i<inChars.length; i++) {
            inChars[i] ^= (i % 5 == 0) ? 0x53 : (i % 5 == 1) ? 0x4e : (i % 5 == 2) ? 0x13 : (i % 5 == 3) ? 0x49 : 0x2f;
        }
        return new String(inChars).intern();
    }
    private static char[] stringToXorChars(String in) {
        char[] outChars = in.toCharArray();
        if (outChars.length < 2) outChars[0] ^= 0x1f;
        return outChars;
    }
    private static String xorCharsToString(char[] inChars) {
        for (int i=0; i<inChars.length; i++) {
            inChars[i] ^= (i % 5 == 0) ? 0x20 : (i % 5 == 1) ? 0x4c : (i % 5 == 2) ? 0x35 : (i % 5 == 3) ? 0x5e : 0x1f;
        }
        return (new String(inChars)).intern();
    }
}
