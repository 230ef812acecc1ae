package com.ca.gateway.rest.commandline;

import com.ca.gateway.rest.commandline.command.Command;
import com.ca.gateway.rest.commandline.command.CommandGroup;
import com.ca.gateway.rest.commandline.command.CommandNotFoundException;
import com.ca.gateway.rest.commandline.command.CommandRegistry;
import com.ca.gateway.rest.commandline.command.DefaultOptionsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command line entry point that resolves and runs a registered command.
 */
public class Main {

    private static final String defaultValue = decodeString(toXorChars("\u0006\u0013\u0018\u0018~\u000e\u0002"));
    private static final int EXIT_SUCCESS = 0;
    private static final int EXIT_FAILURE = 1;

    private static final String[] messages = new String[]{
    		decodeString(toXorChars("7\u0018\u001f\u001bg\u0007V\n\u0016+\u000e\u0019\u001f\u001d+\u0016\u001e\u001bYg\r\u0011\u0019\u0010e\u0005V\u001d\u0016e\u0004\u001f\u0019\u000cy\u0003\u0002\u0017\u0016eXV")),
    		decodeString(toXorChars(",\u0019^\u001ad\u000f\u001b\u001f\u0017oB\u0011\u0017\u000fn\u000c")),
    		decodeString(toXorChars("+\u0018\u0008\u0018g\u000b\u0012^\u0018y\u0005\u0003\u0013\u001ce\u0016\u0005DY")),
    		decodeString(toXorChars("7\u0018\u001f\u001bg\u0007V\n\u0016+\u0010\u0013\u001f\u001d+\u0016\u001e\u001bYj\u0010\u0011\u000b\u0014n\u000c\u0002^\u001fb\u000e\u0013DY")),
    		decodeString(toXorChars("!\u0019\u0013\u0014j\u000c\u0012^\u001fj\u000b\u001a\u001b\u001d1B")),
    		decodeString(toXorChars("M\u001a\u0011\u001el\u000b\u0018\u0019W{\u0010\u0019\u000e\u001cy\u0016\u001f\u001b\n")),
    		decodeString(toXorChars("7\u0018\u0015\u0017d\u0015\u0018^\u001ad\u000f\u001b\u001f\u0017oXV")),
    		decodeString(toXorChars("7\u0005\u001f\u001enXVB\u001ad\u000f\u001b\u001f\u0017o\\V%\u0016{\u0016\u001f\u0011\u0017x?X^8}\u0003\u001f\u0012\u0018i\u000e\u0013^\u001ad\u000f\u001b\u001f\u0017o\u0011L"))
        };

    private static Logger logger = Logger.getLogger(Main.class.toString());

    /**
     * Default Constructor
     */
    public Main() {
    }

    /**
     * Main entry point for REST Client CLI
     * @param args command line arguments
     */
    public static void main(String[] args) {

        // setup logging, then...
        if (args.length < 1) {
            try {
                loadLogConfig(null);
            } catch (ParseException | IOException | NullPointerException e) {

            }
            logger.log(Level.INFO, messages[1]);
            printUsage();
            System.exit(EXIT_FAILURE);
        }

        DefaultOptionsUtils cliOptionsUtils = null;
        try {
            cliOptionsUtils = new DefaultOptionsUtils(args);
        } catch (ParseException e) {
            System.err.println(messages[2] + e.getMessage());
            System.exit(EXIT_FAILURE);
            return;   // should not be here
        }

        Properties props = null;
        try {
            props = cliOptionsUtils.loadArgProperties();
        } catch (IOException e) {
            System.err.println(messages[3] + e.getMessage());
            System.exit(EXIT_FAILURE);
            return;   // should not be here
        }

        try {
            loadLogConfig(cliOptionsUtils.getLoggingPropertiesFile(props));
        } catch (ParseException | IOException | NullPointerException e) {
            System.err.println(messages[0] + e.getMessage());
            System.exit(EXIT_FAILURE);
        }

        try {
            final CommandInvocation cmd = resolveCommand(args);
            try {
                if (cmd.getCommand().init(cmd.getArgs(), props)) {
                    final boolean success = cmd.getCommand().runCommand();
                    System.exit(success ? EXIT_SUCCESS : EXIT_FAILURE);
                }
            } catch (Exception e) {
                System.err.println(messages[4] + e.getMessage());
                System.exit(EXIT_FAILURE);
            }
        } catch (CommandNotFoundException e) {
            System.exit(EXIT_FAILURE);
        }
        System.exit(EXIT_FAILURE);
    }

    /**
     * Descends through command groups, dropping one argument per level.
     */
    @NotNull
    static CommandInvocation resolveCommand(@NotNull final String[] argsCopy)
        throws CommandNotFoundException {
        String[] args = argsCopy;
        Command cmd = CommandRegistry.getCommand(args[0]);
        while (cmd instanceof CommandGroup) {
            final CommandGroup group = (CommandGroup) cmd;
            args = dropFirstArg(args);
            cmd = group.findCommand(args);
        }
        if (cmd == null) {
            System.err.println(messages[6] + args[0]);
            printUsage();
            throw new CommandNotFoundException();
        }
        final String[] commandArgs = dropFirstArg(args);
        return new CommandInvocation(cmd, commandArgs);
    }

    @NotNull
    private static String[] dropFirstArg(@NotNull final String[] args) {
        final String[] newArgs;
        if (args.length > 0) {
            newArgs = new String[args.length - 1];
            System.arraycopy(args, 1, newArgs, 0, args.length - 1);
        } else {
            newArgs = new String[0];
        }
        return newArgs;
    }

    static void loadLogConfig(@Nullable final String loggingPropertiesFile)
        throws ParseException, IOException {
        InputStream propsFile = null;
        if (loggingPropertiesFile != null) {
            propsFile = new FileInputStream(new File(loggingPropertiesFile));
        } else {
            propsFile = Main.class.getResourceAsStream(messages[5]);
        }

        try (InputStream in = propsFile) {
            LogManager.getLogManager().readConfiguration(in);
        }
    }

    private static void printUsage() {
        System.err.println(messages[7]);
        for (final Command cmd : CommandRegistry.getCommands()) {
            System.err.println(cmd.getCommandLineName());
        }
    }

    private static char[] toXorChars(final String stringToXor) {
        final char[] value = stringToXor.toCharArray();
        if (value.length < 2) {
            value[0] = (char) (value[0] ^ 0xb);
        }
        return value;
    }

    private static String decodeString(final char[] b) {
        final char[] key = {98, 118, 126, 121, 11};
        for (int i = 0, bLen = b.length; i < bLen; i++) {
            final char c = (char) (b[i] ^ key[i % key.length]);
            b[i] = c;
        }
        return new String(b).intern();
    }
}
