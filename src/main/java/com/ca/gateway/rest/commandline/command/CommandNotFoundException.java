/*
 * Checked exception thrown when no command can be resolved from the arguments.
 */
package com.ca.gateway.rest.commandline.command;

public class CommandNotFoundException extends Exception {

    static final long serialVersionUID = -8662484198903167297L;

}
