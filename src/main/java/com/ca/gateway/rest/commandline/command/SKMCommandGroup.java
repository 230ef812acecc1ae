/*
 * Builds a command group holding the install, upgrade and uninstall commands, all given the same
 * application, and reports its command-line name. That name is computed once at class
 * initialization by passing a constant string through toXorChars and then fromXorChars.
 */
package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * A command group containing all Solution Kit Manager -related commands.
 */
public class SKMCommandGroup extends CommandGroup {
    /**
     * Private, so instances come only from create.
     */
    private SKMCommandGroup(@NotNull final Collection<Command> commands) {
        super(commands);
    }

    public static SKMCommandGroup create(final APIApplication mainApp) {
        // The fixed-size list keeps the install, upgrade, uninstall order.
        return new SKMCommandGroup(Arrays.<Command>asList(
                new SKMInstallCommand(mainApp),
                new SKMUpgradeCommand(mainApp),
                new SKMUninstallCommand(mainApp)
        ));
    }

    @Override
    public String getCommandLineName() {
        return commandName;
    }

    private static final String commandName = fromXorChars(toXorChars("\"\u0012G"));
    public static final String COMMAND_LINE_NAME = fromXorChars(toXorChars("\"\u0012G"));

    /**
     * A one-character input has that character XORed with '~'; longer inputs are returned
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            int value = '~';
            if (chars.length == 1) {
                value ^= chars[0];
            }
            chars[0] = (char) value;
        }
        return chars;
    }

    /**
     * Works on a copy, leaving the caller's array untouched; each character is XORed with a key
     * picked by its index mod 5, so index 5 reuses the index-0 key.
     */
    private static String fromXorChars(char[] arr) {
        int ind = 0;
        arr = arr.clone();
        for (int l = arr.length; ind < l; ind++) {
            int mul = 1;
            switch (ind % 5) {
                case 0:
                    mul = 'Q';
                    break;
                case 1:
                    mul = 'y';
                    break;
                case 3:
                    mul = '&';
                    break;
                case 2:
                    mul = '*';
                    break;
                default:
                    mul = '~';
            }
            arr[ind] = (char) (((int) arr[ind]) ^ mul);
        }
        return new String(arr).intern();
    }
}
