package com.ca.gateway.rest.commandline;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.logging.FileHandler;

/**
 * Extends the default FileHandler class to set the log file name at construct time.
 *
 * The log file is placed in the directory named by a system property.
 */
public class LogFileHandler extends FileHandler {

    private final static String[] settings = {
    		decodeString(toXorChars("\u001e\u000e\u0000jC\r\u0005^}B\u0005E\u001fqI")),
			decodeString(toXorChars("\u001e\u000e\u0000jC\r\u0005]}B\u0005E\u001fqI(\u0002\u0001"))
    };

    /**
     * Constructor
     * @throws IOException  if problems writing file
     * @throws SecurityException   if a security manager denies logging control
     */
    public LogFileHandler() throws IOException, SecurityException {
        super(Paths.get(System.getProperty(settings[1], "")).resolve(settings[0]).toString());
    }

    private static char[] toXorChars(final String stringToXor) {
        final char[] value = stringToXor.toCharArray();
        if (value.length < 2) {
            value[0] = (char) (value[0] ^ 0x2e);
        }
        return value;
    }

    private static String decodeString(final char[] b) {
        final char[] key = {108, 107, 115, 30, 46};
        for (int i = 0, bLen = b.length; i < bLen; i++) {
            final char c = (char) (b[i] ^ key[i % key.length]);
            b[i] = c;
        }
        return new String(b).intern();
    }
}
