package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.commandline.PermissiveParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultOptionsUtils {
    private static final GMUOption loggingPropertiesOpt = new GMUOption(decodeString(toXorChars("Rk&;hPc\u0011.nNa3(h[w")), decodeString(toXorChars("rk&;hPca?nPb(;tLe55nP$1.nNa3(h[wa:hRaate[b )mJ>a(i[$#)hRpl5o\u001ek/9("))) {
        static final long serialVersionUID = -5442978583678176319L;

        private static final String argName = decodeString(toXorChars("\"X6)"));

        {
            setArgs(1);
            setArgName(argName);
        }

        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 121;
            }
            return chars;
        }

        private static String decodeString(final char[] chars) {
            final int length = chars.length;
            for (int i = 0; length > i; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 68;
                        break;
                    case 1:
                        key = 49;
                        break;
                    case 2:
                        key = 90;
                        break;
                    case 3:
                        key = 76;
                        break;
                    default:
                        key = 121;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    };
    private static final GMUOption argFileOpt = new GMUOption("", decodeString(toXorChars("_v&\u001ahRa")), true, decodeString(toXorChars("nv.,dLp(9r\u001eb(0d\u001ek'|nNp(3o\u001er 0t[watj[}2|`Laa0nPca3qJm.2!Pe,9r\u0005$-5rJ$7=mKa2|`Laa?nSi qr[t .`Ja%u"))) {
        static final long serialVersionUID = -7650438302968236619L;

        private static final String argName = decodeString(toXorChars("\u0014\r'|"));

        {
            setArgName(argName);
        }

        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 16;
            }
            return chars;
        }

        private static String decodeString(final char[] chars) {
            final int length = chars.length;
            for (int i = 0; length > i; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 114;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 75;
                        break;
                    case 3:
                        key = 25;
                        break;
                    default:
                        key = 16;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    };

    @NotNull
    private final CommandLine commandLine;

    public DefaultOptionsUtils(@NotNull String[] args) throws ParseException {
        Options availableDefaultOptions = new Options();
        availableDefaultOptions.addOption(argFileOpt);
        availableDefaultOptions.addOption(loggingPropertiesOpt);

        CommandLineParser parser = new PermissiveParser();
        this.commandLine = parser.parse(availableDefaultOptions, args);
    }

    @NotNull
    public Properties loadArgProperties() throws IOException {

        Properties argProperties = new Properties();

        if (commandLine.hasOption(argFileOpt.getLongOpt())) {
            @Nullable String argFilePath = commandLine.getOptionValue(argFileOpt.getLongOpt()).trim();
            if (argFilePath != null) {
                try (@NotNull FileInputStream fis = new FileInputStream(argFilePath)) {
                    argProperties.load(fis);
                }

            }
        }

        return argProperties;
    }

    @Nullable
    public String getLoggingPropertiesFile(@NotNull Properties argProperties) {

        return Command.resolveOptionValue(commandLine, argProperties, loggingPropertiesOpt, null);
    }

    public static void addDefaultOptions(@NotNull Options options) {
        options.addOption(argFileOpt);
        options.addOption(loggingPropertiesOpt);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 1;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decodeString(final char[] chars) {
        final int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
