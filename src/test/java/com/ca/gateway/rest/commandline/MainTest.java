/*
 * Tests password encoding and command resolution. Tokens from EncodePasswordCommand must decrypt
 * back to the input, and Main.resolveCommand must find commands, including those in the skm group,
 * and refuse unknown or incomplete names.
 */
package com.ca.gateway.rest.commandline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ca.gateway.rest.commandline.command.CommandNotFoundException;
import com.ca.gateway.rest.commandline.command.EncodePasswordCommand;
import com.ca.gateway.rest.commandline.command.SKMUpgradeCommand;
import com.ca.gateway.rest.commandline.command.TestSupport;
import com.ca.gateway.rest.commandline.command.TokenCrypto;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MainTest {

    /**
     * The output is trimmed and split on any line break, and the token is taken from its last
     * line.
     */
    private static String lastLine(String out) {
        String[] lines = out.trim().split("\\R");
        return lines[lines.length - 1].trim();
    }

    @Test
    public void encodedPasswordDecodesBackAndDiffersEachTime() throws Exception {
        String token = lastLine(TestSupport.run(new EncodePasswordCommand(), "--password", "s3cret pässword"));
        assertEquals("s3cret pässword", new String(TokenCrypto.decrypt(token), StandardCharsets.UTF_8));
        // Encoding the same password a second time must give a different token.
        assertNotEquals(token, lastLine(TestSupport.run(new EncodePasswordCommand(), "--password", "s3cret pässword")));
    }

    @Test
    public void encodePasswordReadsThePasswordWhenNoValueIsGiven() throws Exception {
        // The input stream supplies the password when --password has no value; the trailing
        // newline is not part of it.
        EncodePasswordCommand command = new EncodePasswordCommand(
                new ByteArrayInputStream("typed\n".getBytes(StandardCharsets.UTF_8)));
        String token = lastLine(TestSupport.run(command, "--password"));
        assertEquals("typed", new String(TokenCrypto.decrypt(token), StandardCharsets.UTF_8));
    }

    @Test(expected = java.io.IOException.class)
    public void aTokenWithoutItsSeparatorIsRefused() throws Exception {
        // A string lacking the separator the token format needs must fail with IOException.
        TokenCrypto.decrypt("notAToken");
    }

    @Test
    public void resolvesACommandInsideTheSkmGroup() throws Exception {
        CommandInvocation invocation = Main.resolveCommand(new String[]{"skm", "upgrade", "--target", "Kit"});
        assertTrue(invocation.getCommand() instanceof SKMUpgradeCommand);
        // The group and command names are consumed, and only the remaining options are passed on.
        assertArrayEquals(new String[]{"--target", "Kit"}, invocation.getArgs());
    }

    @Test(expected = CommandNotFoundException.class)
    public void anUnknownCommandIsNotFound() throws Exception {
        Main.resolveCommand(new String[]{"nope"});
    }

    @Test(expected = CommandNotFoundException.class)
    public void theSkmGroupNeedsACommand() throws Exception {
        // skm on its own names no command.
        Main.resolveCommand(new String[]{"skm"});
    }
}
