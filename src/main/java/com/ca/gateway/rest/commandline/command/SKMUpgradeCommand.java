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
        upgradeKeyword = decodeString(toSeedChars("&>t;N7+"));

        upgradeSummary = decodeString(toSeedChars("\u0006>t;N7+`iN=nz'\\'/\u007f%J7n`&C&:z&As%z="));

        upgradeHelpText = decodeString(toSeedChars("\u0006>t;N7+`i[;+3 A :r%C6*3:@?;g @=nx [s r$J7nq0\u000f~cg(]4+giI!!~iNs``\"N!nu C6"));

        upgradeTitle = decodeString(toSeedChars("\u0000!\u007f<[:!}iD::3<_4<r-J"));

        messages = new String[] {
            decodeString(toSeedChars("s!c=F< 3;J\";z;J nriY2\"f,")),
            decodeString(toSeedChars("\u0007&vi\u0002~:r;H6:3&_''|'\u000f:=3;J\";z;J7")),
            decodeString(toSeedChars("&>t;N7+")),
            decodeString(toSeedChars("\u0000!\u007f<[:!}iD::3<_4<r-Js(r C6*")),
            decodeString(toSeedChars("\u0000!\u007f<[:!}iD::3<_4<r-Js-|$_?+g,K")),
            decodeString(toSeedChars("\u0000!\u007f<[:!}iD::3<_4<r-J7")),
            decodeString(toSeedChars(":*")),
            decodeString(toSeedChars("'+k="))
        };

        targetOption = new GMUOption(decodeString(toSeedChars("'/a.J'")), decodeString(toSeedChars("\u001d/~,\u000f<(3=G6nz'\\'/\u007f%J7n`&C&:z&As%z=\u000f'!3<_4<r-J"))) {
            static final long serialVersionUID = -7053254631682421072L;
            private static final String argumentName = xorCharsToString(stringToXorChars("N-X;"));

            {
                setArgName(argumentName);
                setArgs(1);
            }
        };

        instanceModifierDescription = decodeString(toSeedChars("\u001a `=N=-viB<*z/F6<3&Is:{,\u000f: `=N?\"v-\u000f !\u007f<[:!}iD::")) + System.lineSeparator()
                + decodeString(toSeedChars("{\"v(Y6n|<[s9{,As'giX2=3 A :r%C6*3>F'&|<[s!},\u0006"));

        solutionKitSelectsDescription = decodeString(toSeedChars("\u001a*`i@5ng!Js-{ C7n`&C&:z&As%z=\\s:|iZ#)a(K6")) + System.lineSeparator() + decodeString(toSeedChars("{-|%C6-g @=n=:D2<3&A?7(iK6(r<C't3(C?g"));

    }

    // The following methods support some code obfuscation for strings in this module.
    private static char[] toSeedChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x2f;
        return chars;
    }
    private static String decodeString(char[] inChars) {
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
