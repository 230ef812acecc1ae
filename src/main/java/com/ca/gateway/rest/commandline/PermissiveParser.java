package com.ca.gateway.rest.commandline;

import java.util.ListIterator;
import java.util.logging.Logger;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.ParseException;

public class PermissiveParser extends BasicParser {
    private static final String unknownOptionPrefix = decodeString(toXorChars("G\u0016`\u001cPg\u001fiSW`\u001a`\u001cU`Qa\u0003Vg\u001e`I\u0002"))
    ;

    private static final Logger logger = Logger.getLogger(PermissiveParser.class.getName());

    @Override
    protected void processOption(String s, @SuppressWarnings("rawtypes") ListIterator listIterator)
            throws ParseException {
        try {
            if (getOptions().hasOption(s)) {
                super.processOption(s, listIterator);
            } else {
                logger.finest(unknownOptionPrefix + s);
            }
        } catch (ParseException e) {
            throw e;
        }
    }

    private static char[] toXorChars(final String stringToXor) {
        final char[] value = stringToXor.toCharArray();
        if (value.length < 2) {
            value[0] = (char) (value[0] ^ 0x22);
        }
        return value;
    }

    private static String decodeString(final char[] b) {
        final char[] key = {14, 113, 14, 115, 34};
        for (int i = 0, bLen = b.length; i < bLen; i++) {
            final char c = (char) (b[i] ^ key[i % key.length]);
            b[i] = c;
        }
        return new String(b).intern();
    }
}
