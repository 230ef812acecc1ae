/*
 * Builds two lookup tables, filled once when the class initializes, that turn the ordinal of a
 * ManageMappingsAction or SourceOptionType constant into a fixed number starting at 1. Code that
 * switches on that number keeps its cases tied to the constant and not to its position in the
 * enum. Each table is indexed by ordinal(), and an entry that no assignment reaches stays 0.
 */
package com.ca.gateway.rest.commandline.command;

class ActionOrdinalMaps {

    /**
     * The table is sized from values().length, so every ordinal of the loaded enum indexes in
     * range, and the number stored depends only on which constant it is.
     */
    static final int[] manageMappingsActionOrdinals = new int[ManageMappingsAction.values().length];
    static {
        // Each assignment sits in its own try block. If a constant is absent at run time, the
        // NoSuchFieldError skips only that entry, which stays 0, while the other entries are still
        // set.
        try {
            manageMappingsActionOrdinals[ManageMappingsAction.NEW.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            manageMappingsActionOrdinals[ManageMappingsAction.UPDATE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            manageMappingsActionOrdinals[ManageMappingsAction.EXISTING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        try {
            manageMappingsActionOrdinals[ManageMappingsAction.FORCE_NEW.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) { }
        try {
            manageMappingsActionOrdinals[ManageMappingsAction.DELETE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) { }
        try {
            manageMappingsActionOrdinals[ManageMappingsAction.IGNORE.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) { }
        try {
            manageMappingsActionOrdinals[ManageMappingsAction.NEW_OR_EXISTING.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) { }
        try {
            manageMappingsActionOrdinals[ManageMappingsAction.NEW_OR_UPDATE.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) { }
        try {
            manageMappingsActionOrdinals[ManageMappingsAction.DELETE_OR_IGNORE.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) { }
    }

    /**
     * Uses the same scheme for SourceOptionType, with ID through UNSPECIFIED mapped to 1 through
     * 5.
     */
    static final int[] sourceOptionTypeOrdinals = new int[SourceOptionType.values().length];
    static {
        try {
            sourceOptionTypeOrdinals[SourceOptionType.ID.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            sourceOptionTypeOrdinals[SourceOptionType.NAME.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            sourceOptionTypeOrdinals[SourceOptionType.ROUTING_URI.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        try {
            sourceOptionTypeOrdinals[SourceOptionType.PATH.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) { }
        try {
            sourceOptionTypeOrdinals[SourceOptionType.UNSPECIFIED.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) { }
    }
}
