package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.commandline.PermissiveParser;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommandGroup extends Command {

    private static final Logger logger = Logger.getLogger(CommandGroup.class.getName());

    private final Map<String, Command> commandsByName = new LinkedHashMap<>();

    protected CommandGroup(@NotNull Collection<Command> commands) {
        for (@NotNull Command command : commands) {
            if (isCommandRegistered(command.getCommandLineName())) {
                throw new IllegalArgumentException(messages2[1] + command.getCommandLineName() + messages2[2] + getCommandLineName() + messages2[0]);
            }

            commandsByName.put(command.getCommandLineName(), command);
        }
    }

    public final boolean isCommandRegistered(@NotNull String commandName) {
        return commandsByName.containsKey(commandName);
    }

    @NotNull
    public final Collection<Command> getCommands() {
        return Collections.unmodifiableCollection(commandsByName.values());
    }

    @Nullable
    public final Command getCommand(@NotNull String commandName) {
        return commandsByName.get(commandName);
    }

    @NotNull
    public final Command findCommand(@NotNull String[] arguments) throws CommandNotFoundException {
        if (arguments.length < 1) {
            logger.log(Level.INFO, messages2[4] + getCommandLineName() + messages2[6]);
            printCommandList(String.format(messages2[7], getCommandLineName()));
            throw new CommandNotFoundException();
        }

        //check for the '-h' option even though we have no options defined, so we can get an error message
        if (arguments.length == 1) {
            CommandLineParser parser = new PermissiveParser();
            try {
                Options availableOptions = new Options();
                availableOptions.addOption(helpOpt);
                CommandLine commandLine = parser.parse(availableOptions, arguments);
                if (commandLine.hasOption(helpOpt.getLongOpt())) {
                    printCommandList(String.format(messages2[5], getCommandLineName()));
                    throw new CommandNotFoundException();
                }
            } catch (ParseException e) {
                err.println(messages2[8] + e.getMessage());
                throw new CommandNotFoundException();
            }
        }

        Command command = getCommand(arguments[0]);
        if (command == null) {
            printCommandList(String.format(messages2[9], getCommandLineName(), arguments[0], getCommandLineName()));
            throw new CommandNotFoundException();
        }

        return command;
    }

    private void printCommandList(@NotNull String message) {
        err.println(message);
        for (@NotNull Command command : getCommands()) {
            err.println(command.getCommandLineName());
        }
    }

    @Override
    protected final void init() {
        throw new IllegalStateException(messages2[3]);
    }

    @Override
    protected final void run() throws Exception {
        throw new IllegalStateException(messages2[10]);
    }

    @Override
    public final boolean runCommand() {
        throw new IllegalStateException(messages2[11]);
    }
    static final String errorPrefix = fromXorChars(toXorChars2(""));
    static final String helpText = fromXorChars(toXorChars2(""));
    static final String listHeader = fromXorChars(toXorChars2(""));
    private static final String[] messages2 = new String[]{fromXorChars(toXorChars2("")), fromXorChars(toXorChars2("")), fromXorChars(toXorChars2("")), fromXorChars(toXorChars2("")), fromXorChars(toXorChars2("")), fromXorChars(toXorChars2("")), fromXorChars(toXorChars2("")), fromXorChars(toXorChars2("")), fromXorChars(toXorChars2("")), fromXorChars(toXorChars2("")), fromXorChars(toXorChars2("")), fromXorChars(toXorChars2(""))};

    private static char[] toXorChars2(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 70;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String fromXorChars(final char[] chars) {
        final int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
