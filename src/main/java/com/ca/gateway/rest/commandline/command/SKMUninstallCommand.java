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
        uninstallKeyword = decodeString(toSeedChars(""));
        uninstallTitle = decodeString(toSeedChars(""));

        messages = new String[] {
            decodeString(toSeedChars("")),
            decodeString(toSeedChars("")),
            decodeString(toSeedChars("")),
            decodeString(toSeedChars("")),
            decodeString(toSeedChars("")),
            decodeString(toSeedChars(""))
        };

        nameOption = new GMUOption(decodeString(toSeedChars("")), decodeString(toSeedChars("")) + System.lineSeparator() + decodeString(toSeedChars(""))) {
            static final long serialVersionUID = 7962573042713334000L;
            private static final String argumentName = xorCharsToString(stringToXorChars(""));

            {
                setArgName(argumentName);
                setArgs(1);
            }
        };

        itemsOption = new GMUOption(decodeString(toSeedChars("")), decodeString(toSeedChars("")) + System.lineSeparator() + decodeString(toSeedChars(""))) {
            static final long serialVersionUID = 1138405252466953291L;
            private static final String argumentName = itemsXorCharsToString(stringToItemsXorChars(""));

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
