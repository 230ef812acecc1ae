package com.ca.gateway.rest.commandline.command;

import java.util.ArrayList;
import java.util.List;

public class PathUtils {

    private static final String[] escapeTokens = new String[]{
            decodeString(toXorChars("8D")),
            decodeString(toXorChars("87")),
            decodeString(toXorChars("4yMBq\u0001v]Yq\u0013qMBq\u0005v\u0019_?\u0014yPX4\u00008\\Y2\u0005h\\\n2\u000cyKK2\u0010}K\u0010q")),
    };

    public static String[] getPathElements(String str) {
        List<String> elemCol = new ArrayList<String>();
        StringBuffer currBuffer = new StringBuffer();

        for (int i = 0; i < str.length(); i++) {
            char currChar = str.charAt(i);

            if (currChar == '/') {          //divider - copy this buffer as an element
                if (currBuffer.length() > 0) {         //if there's actually something in the buffer. Needed because of lead slashes.
                    elemCol.add(currBuffer.toString());
                }
                currBuffer = new StringBuffer();        //make a new buffer for the next element
            } else if (currChar == '\\') {   //escape present - apply escaping
                i++;
                if (i < str.length()) {             //one more char  since '\' is the escape char
                    currBuffer.append(str.charAt(i));
                } else {
                    //error, \ is the last char - no escaping possible
                    throw new IllegalArgumentException(escapeTokens[2] + str);
                }
            } else {                                //anything else is normal - copy the char
                currBuffer.append(currChar);
            }
        }

        if (currBuffer.length() > 0) {         //if there's actually something in the buffer. Needed because of trailing slashes.
            elemCol.add(currBuffer.toString());
        }

        //return as array
        String[] elemArray = new String[elemCol.size()];
        elemCol.toArray(elemArray);
        return elemArray;
    }

    public static String getEscapedPathString(String[] pathElemArray) {
        StringBuffer strBuffer = new StringBuffer();
        StringBuffer elemBuffer = new StringBuffer();

        for (String pathElem : pathElemArray) {
            for (int i = 0; i < pathElem.length(); i++) {
                char currChar = pathElem.charAt(i);

                if (currChar == '\\') {
                    elemBuffer.append(escapeTokens[0]);
                    continue;
                }
                if (currChar == '/') {
                    elemBuffer.append(escapeTokens[1]);
                    continue;
                }
                elemBuffer.append(currChar);
            }


            strBuffer.append("/");
            strBuffer.append(elemBuffer.toString());
            elemBuffer = new StringBuffer();
        }
        return strBuffer.toString();
    }

    public static String getPathString(String[] pathElemArray) {
        StringBuffer strBuffer = new StringBuffer();

        for (String pathElem : pathElemArray) {
            strBuffer.append("/");
            strBuffer.append(pathElem);
        }
        return strBuffer.toString();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            int value = 'Q';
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
                    mul = 'd';
                    break;
                case 1:
                    mul = '\u0018';
                    break;
                case 3:
                    mul = '*';
                    break;
                case 2:
                    mul = '9';
                    break;
                default:
                    mul = 'Q';
            }
            arr[ind] = (char) (((int) arr[ind]) ^ mul);
        }
        return new String(arr).intern();
    }
}
