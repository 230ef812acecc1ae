/*
 * Holds a command resolved from the command line together with the arguments left after its name,
 * so both can be handed on as one value.
 */
package com.ca.gateway.rest.commandline;

import com.ca.gateway.rest.commandline.command.Command;

import org.jetbrains.annotations.NotNull;

class CommandInvocation {

    @NotNull
    private final Command command;
    /**
     * Arguments after the resolved command's own name; any enclosing group names are already
     * removed.
     */
    @NotNull
    private final String[] args;

    CommandInvocation(@NotNull final Command command, @NotNull final String[] args) {
        this.command = command;
        this.args = args;
    }

    @NotNull
    public Command getCommand() {
        return command;
    }

    @NotNull
    public String[] getArgs() {
        return args;
    }
}
