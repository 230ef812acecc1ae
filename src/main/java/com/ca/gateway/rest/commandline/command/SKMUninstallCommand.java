package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.resource.RESTManClient;
import com.ca.gateway.rest.api.resource.impl.SolutionKitManagerResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;

public class SKMUninstallCommand extends SKMCommand {
    private static final String[] messages;

    private static final String uninstallKeyword;

    private static final String uninstallTitle;

    private static final Option itemsOption;

    private static final Option nameOption;

    private String uninstallTarget;
    private String[] selectedItems = null;

    @Override
    public String getCommandLineName() {
        return messages[0];
    }

    public SKMUninstallCommand(APIApplication application) {
        super(application);
    }

    @Override
    protected String getSuccessMessage() {
        return messages[3];
    }

    @Override
    protected String getCompleteMessage() {
        return messages[5];
    }

    @Override
    protected String getFailurePrefix() {
        return messages[4];
    }

    @Override
    protected Options getOptions() {
        Options opts = super.getOptions();

        opts.addOption(nameOption);
        opts.addOption(itemsOption);

        return opts;
    }

    @Override
    protected void init() {
        super.init();

        if (!hasOption(nameOption)) {
            throw new IllegalArgumentException(messages[2]);
        }

        uninstallTarget = getOptionValue(nameOption);
        if (hasOption(nameOption) && (uninstallTarget == null)) {
            throw new IllegalArgumentException(nameOption.getLongOpt() + messages[1]);
        }
        selectedItems = getOptionValues(itemsOption);
    }

    @Override
    protected void run(final RESTManClient client) throws Exception {
        List<String> subsets = new ArrayList<>();
        if (null != selectedItems)
            subsets.addAll(Arrays.asList(selectedItems));

        final SolutionKitManagerResource.Result result =
            client.getApiResource(SolutionKitManagerResource.class).uninstall(uninstallTarget, subsets);
        processSkmResult(result);
    }

    @Override
    protected void processSuccessfulResult(@NotNull final SolutionKitManagerResource.Result result) {
        final int status = result.status.getStatusCode();
        // 200, 203, 204 and 205 count as plain success; other statuses with a body are reported
        if (null != result.responseStr && !result.responseStr.trim().isEmpty() //
            && 200 != status //
            && 203 != status //
            && 204 != status //
            && 205 != status) {
            // 202 Accepted: print the response body as is
            if (202 == status) {
                out.println(result.responseStr);
            } else {
                out.println(buildMessage(getCompleteMessage(),
                                         result.status.getReasonPhrase(),
                                         result.responseStr));
            }
        } else {
            out.println(getSuccessMessage());
        }
    }

    static {
        uninstallKeyword = decodeString(toSeedChars("cf/\u000f\u0013bi*\r"));
        uninstallTitle = decodeString(toSeedChars("Cf/\u000f\u0013bi*\r@wff\u0008\u000ee|'\r\u000cslf\u0012\u000fz}2\u0008\u000fx(-\u0008\u0014"));

        messages = new String[] {
            decodeString(toSeedChars("cf/\u000f\u0013bi*\r")),
            decodeString(toSeedChars("6g6\u0015\u0009yff\u0013\u0005g}/\u0013\u0005e('A\u0016wd3\u0004")),
            decodeString(toSeedChars("B`#AM;f'\u000c\u00056g6\u0015\u0009yff\u0008\u00136z#\u0010\u0015\u007fz#\u0005")),
            decodeString(toSeedChars("Eg*\u0014\u0014\u007fg(A\u000b\u007f|f\u0014\u000e\u007ff5\u0015\u0001zd#\u0005")),
            decodeString(toSeedChars("Eg*\u0014\u0014\u007fg(A\u000b\u007f|f\u0014\u000e\u007ff5\u0015\u0001zdf\u0007\u0001\u007fd#\u0005")),
            decodeString(toSeedChars("Eg*\u0014\u0014\u007fg(A\u000b\u007f|f\u0014\u000e\u007ff5\u0015\u0001zdf\u0002\u000f{x*\u0004\u0014sl"))
        };

        nameOption = new GMUOption(decodeString(toSeedChars("xi+\u0004")), decodeString(toSeedChars("Xi+\u0004@ynf\u0015\u0008s(/\u000f\u0013bi*\r\u0005r(5\u000e\u000cc|/\u000e\u000e6c/\u0015@bgf\u0014\u000e\u007ff5\u0015\u0001zd")) + System.lineSeparator() + decodeString(toSeedChars(">|.\u0004@xi+\u0004@\u007f|f\u0016\u0001e(/\u000f\u0013bi*\r\u0005r(3\u000f\u0004szo"))) {
            static final long serialVersionUID = 7962573042713334000L;
            private static final String argumentName = xorCharsToString(stringToXorChars("P_\u0014\u0012"));

            {
                setArgName(argumentName);
                setArgs(1);
            }
        };

        itemsOption = new GMUOption(decodeString(toSeedChars("\u007f|#\u000c\u0013")), decodeString(toSeedChars("_l5A\u000fp(2\u0009\u00056k.\u0008\u000cr(5\u000e\u000cc|/\u000e\u000e6c/\u0015\u00136|)A\u0015xa(\u0012\u0014wd*")) + System.lineSeparator() + decodeString(toSeedChars(">l#\u0007\u0001cd2[@b`#A\u0017~g*\u0004@}a2H"))) {
            static final long serialVersionUID = 1138405252466953291L;
            private static final String argumentName = itemsXorCharsToString(stringToItemsXorChars("l\u0008"));

            {
                setArgName(argumentName);
                setArgs(Option.UNLIMITED_VALUES);
            }
        };
    }

    // The following methods support some code obfuscation for strings in this module.
    private static char[] toSeedChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x60;
        return chars;
    }
    private static String decodeString(char[] chars) {
        for (int i = 0; i<chars.length; i++) {
            chars[i] ^= (i % 5 == 0) ? 0x16 : (i % 5 == 1) ? 8 : (i % 5 == 2) ? 0x46 : (i % 5 == 3) ? 0x61 : 0x60;
        }
        return new String(chars).intern();
    }
    private static char[] stringToXorChars(String in) {
        char[] outChars = in.toCharArray();
        if (outChars.length < 2) outChars[0] ^= 0x52;
        return outChars;
    }
    private static String xorCharsToString(char[] inChars) {
        for (int i=0; i<inChars.length; i++) {
            inChars[i] ^= (i % 5 == 0) ? 0x3e : (i % 5 == 1) ? 0x3e : (i % 5 == 2) ? 0x79 : (i % 5 == 3) ? 0x77 : 0x52;
        }
        return (new String(inChars)).intern();
    }
    private static char[] stringToItemsXorChars(String in) {
        char[] outChars = in.toCharArray();
        if (outChars.length < 2) outChars[0] ^= 0x51;
        return outChars;
    }
    private static String itemsXorCharsToString(char[] inChars) {
        for (int i=0; i<inChars.length; i++) {
            inChars[i] ^= (i % 5 == 0) ? 5 : (i % 5 == 1) ? 108 : (i % 5 == 2) ? 11 : (i % 5 == 3) ? 3 : 81;
        }
        return (new String(inChars)).intern();
    }
}
