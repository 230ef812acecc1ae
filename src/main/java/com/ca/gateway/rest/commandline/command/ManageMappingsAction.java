/*
 * Names the manageMappings actions and converts command-line text to them and back through a label
 * per constant.
 */
package com.ca.gateway.rest.commandline.command;

/** The manageMappings actions; each parses from its command-line name, case-insensitively. */
public enum ManageMappingsAction {
    NEW("New"), UPDATE("Update"), EXISTING("Existing"), FORCE_NEW("ForceNew"), DELETE("Delete"), IGNORE("Ignore"),
    NEW_OR_EXISTING("NewOrExisting"), NEW_OR_UPDATE("NewOrUpdate"), DELETE_OR_IGNORE("DeleteOrIgnore");

    private final String label;

    ManageMappingsAction(String label) {
        this.label = label;
    }

    public static ManageMappingsAction fromString(String name) {
        for (ManageMappingsAction a : values())
            if (a.label.equalsIgnoreCase(name)) return a;
        // A null name matches no label and also ends here.
        throw new IllegalArgumentException("Unknown action: " + name);
    }

    @Override
    public String toString() {
        // Returning the label means fromString(a.toString()) gives back a.
        return label;
    }
}
