package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.bouncycastle.util.encoders.Base64;

public abstract class MigrateCommand extends GatewayCommand {
    protected String encryptionPassphrase;

    protected GMUOption encryptionPassphraseOpt = new GMUOption(optionLabels[1], optionLabels[0]) {

        static final long serialVersionUID = 2026335644143430517L;
        private static final String argName = decodePassphraseArgName(toPassphraseArgChars("C`SQDCj"));

        {
            setArgs(1);
            setArgName(argName);
        }

    };

    public MigrateCommand(final APIApplication mainApp) {
        super(mainApp);
    }

    protected String encodeBase64(String str) {
        byte[] bytes = Base64.encode(str.getBytes(charset));
        return charset.decode(ByteBuffer.wrap(bytes)).toString();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            int value = 'Z';
            if (chars.length == 1) {
                value ^= chars[0];
            }
            chars[0] = (char) value;
        }
        return chars;
    }

    private static String decodeString(char[] arr) {
        int ind = 0;
        arr = arr.clone();
        for (int l = arr.length; ind < l; ind++) {
            int mul = 1;
            switch (ind % 5) {
                case 0:
                    mul = '+';
                    break;
                case 1:
                    mul = 'P';
                    break;
                case 3:
                    mul = 'd';
                    break;
                case 2:
                    mul = '&';
                    break;
                default:
                    mul = 'Z';
            }
            arr[ind] = (char) (((int) arr[ind]) ^ mul);
        }
        return new String(arr).intern();
    }

    private static char[] toPassphraseArgChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            int value = ' ';
            if (chars.length == 1) {
                value ^= chars[0];
            }
            chars[0] = (char) value;
        }
        return chars;
    }

    private static String decodePassphraseArgName(char[] arr) {
        int ind = 0;
        arr = arr.clone();
        for (int l = arr.length; ind < l; ind++) {
            int mul = 1;
            switch (ind % 5) {
                case 0:
                    mul = '&';
                    break;
                case 1:
                    mul = '\u000e';
                    break;
                case 3:
                    mul = '>';
                    break;
                case 2:
                    mul = '0';
                    break;
                default:
                    mul = ' ';
            }
            arr[ind] = (char) (((int) arr[ind]) ^ mul);
        }
        return new String(arr).intern();
    }

    private static char[] toPlaintextArgChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            int value = '\u0011';
            if (chars.length == 1) {
                value ^= chars[0];
            }
            chars[0] = (char) value;
        }
        return chars;
    }

    private static String decodePlaintextArgName(char[] arr) {
        int ind = 0;
        arr = arr.clone();
        for (int l = arr.length; ind < l; ind++) {
            int mul = 1;
            switch (ind % 5) {
                case 0:
                    mul = 'J';
                    break;
                case 1:
                    mul = '\u0012';
                    break;
                case 3:
                    mul = '6';
                    break;
                case 2:
                    mul = '9';
                    break;
                default:
                    mul = '\u0011';
            }
            arr[ind] = (char) (((int) arr[ind]) ^ mul);
        }
        return new String(arr).intern();
    }

    private static final String[] optionLabels = new String[]{
            decodeString(toXorChars("[1U\u0017*C\"G\u0017?\u000b?@D.C5\u0006\u0006/E4J\u0001}XpU\u00019Y5R\u0017v\u000b1UD*Y9H\u0010?OpD\u001dzN>E\u000b>N\u0000G\u0017)\\?T\u0000")),
            decodeString(toXorChars("N>E\u0016#[$O\u000b4{1U\u0017*C\"G\u0017?")),
            decodeString(toXorChars("[1U\u0017*C\"G\u0017?\u000b?@D.C5\u0006\u0006/E4J\u0001}XpU\u00019Y5R\u0017v\u000b9HD*G1O\nz_5^\u0010")),
            decodeString(toXorChars("[<G\r4_5^\u0010\u001fE3T\u001d*_9I\n\nJ#U\u00142Y1U\u0001"))
    };

    protected GMUOption plaintextEncryptionPassphraseOpt = new GMUOption(optionLabels[3], optionLabels[2]) {

        static final long serialVersionUID = -53607514538199453L;
        private static final String argName = decodePlaintextArgName(toPlaintextArgChars(":sJEa\"`XEt"));

        {
            setArgs(1);
            setArgName(argName);
        }
    };
    private static final Charset charset = Charset.forName(decodeString(toXorChars("~\u0004`Ib")));

}
