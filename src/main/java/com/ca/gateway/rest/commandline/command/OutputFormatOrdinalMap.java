/*
 * Maps each MigrateOutCommand.OutputFormat ordinal to a fixed number, SINGLEFILE to 1 and
 * DIRECTORY to 2. An absent constant is skipped, and unassigned entries stay 0.
 */
package com.ca.gateway.rest.commandline.command;

class OutputFormatOrdinalMap {

    static final int[] outputFormatOrdinals = new int[MigrateOutCommand.OutputFormat.values().length];
    static {
        try {
            outputFormatOrdinals[MigrateOutCommand.OutputFormat.SINGLEFILE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            outputFormatOrdinals[MigrateOutCommand.OutputFormat.DIRECTORY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
    }
}
