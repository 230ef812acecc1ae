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
                throw new IllegalArgumentException(messages[1] + command.getCommandLineName() + messages[2] + getCommandLineName() + messages[0]);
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
            logger.log(Level.INFO, messages[4] + getCommandLineName() + messages[6]);
            printCommandList(String.format(messages[7], getCommandLineName()));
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
                    printCommandList(String.format(messages[5], getCommandLineName()));
                    throw new CommandNotFoundException();
                }
            } catch (ParseException e) {
                err.println(messages[8] + e.getMessage());
                throw new CommandNotFoundException();
            }
        }

        Command command = getCommand(arguments[0]);
        if (command == null) {
            printCommandList(String.format(messages[9], getCommandLineName(), arguments[0], getCommandLineName()));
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
        throw new IllegalStateException(messages[3]);
    }

    @Override
    protected final void run() throws Exception {
        throw new IllegalStateException(messages[10]);
    }

    @Override
    public final boolean runCommand() {
        throw new IllegalStateException(messages[11]);
    }
    static final String errorPrefix = fromXorChars(toXorChars("rd}\u00004\r6"));
    static final String helpText = fromXorChars(toXorChars("bejOzTyb\u0002'Yr1Ok\u001a~j\u00036\u0017p`\u001dfC~jO)Gbf\u0000(D6`\u0009fV6l\u0000+Zwa\u000b"));
    static final String listHeader = fromXorChars(toXorChars("v`n\u0006*Vtc\nfTyb\u0002'Yr|U"));
    private static final String[] messages = new String[]{fromXorChars(toXorChars("_")), fromXorChars(toXorChars("tyb\u0002'Yr/")), fromXorChars(toXorChars("\u0017\u007f|O'[dj\u000e\"N6}\n!^e{\n4Rr/\u0006(\u0017q}\u00003G6")), fromXorChars(toXorChars("^xf\u001bn\u001e6f\u001cfYy{O5Bf\u007f\u00004CskO$N6nO%X{b\u000e(S6h\u001d)Bf")), fromXorChars(toXorChars("yy/\u001c3Uu`\u0002+VxkO!^`j\u0001fQy}O2_s/")), fromXorChars(toXorChars("tyb\u0002'Yr|O)Q6*\u001c|")), fromXorChars(toXorChars("\u0017u`\u0002+VxkO!Eyz\u001f")), fromXorChars(toXorChars("c~jOcD6h\u001d)Bf/\u0001#Rr|O'\u0017u`\u0002+VxkAfv`n\u0006*Vtc\nfTyb\u0002'Yr|U")), fromXorChars(toXorChars("~xy\u000e*^r/\u000e4Pcb\n(Ce5O")), fromXorChars(toXorChars("bxd\u0001)@x/J5\u0017u`\u0002+VxkUf\u0012e!O\u0007Awf\u0003'UzjOcD6l\u0000+Zwa\u000b5\r")), fromXorChars(toXorChars("EcaGo\u0017\u007f|O(Xb/\u001c3Gf`\u001d2Rr/\r?\u0017w/\u000c)Z{n\u0001\"\u0017q}\u00003G")), fromXorChars(toXorChars("Eca,)Z{n\u0001\"\u001f?/\u00065\u0017x`\u001bfDc\u007f\u001f)Ebj\u000bfUo/\u000efTyb\u0002'Yr/\u00084Xc\u007f"))};

    private static char[] toXorChars(String s) {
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
