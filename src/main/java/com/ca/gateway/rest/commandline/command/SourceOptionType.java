/*
 * Ways manageMappings can select mappings; the first four must keep its source options' order.
 */
package com.ca.gateway.rest.commandline.command;

/** How manageMappings selects the source of the mappings: --srcId, --srcName, --srcUri, --srcPath, or none. */
public enum SourceOptionType {
    ID, NAME, ROUTING_URI, PATH, UNSPECIFIED
}
