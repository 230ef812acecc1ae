package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ItemsListReferenceType;
import com.ca.gateway.rest.api.resource.ApiEntityResource;
import com.ca.gateway.rest.api.resource.IdentityProviderFilterableLister;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.Options;

public class ListCommand extends GatewayCommand {
    private static Logger logger = Logger.getLogger(ListCommand.class.toString());

    private String typeNames = null;
    private String filter = null;
    private String sortOrder = null;


    private final GMUOption sortOption = new GMUOption(messages[8], messages[4]) {
        static final long serialVersionUID = 8877362472496484747L;
        private static final String argName = decodeSortArgName(toSortArgChars("Sm>={Wm>"));

        {
            setArgs(1);
            setArgName(argName);
        }
    };

    private final GMUOption typeOption = new GMUOption("", messages[5], true, messages[9] + Arrays.toString(new APIApplication().getRESTManClientFactory().buildRESTMANClient().getApiEntityResourcesItemTypes().toArray())) {

        static final long serialVersionUID = -6588139809056150091L;
        private static final String argName = decodeTypeArgName(toTypeArgChars("j5Fv\u001c\u00128Oc\u0002\u0010B8n"));

        {
            setArgName(argName);
        }
    };

    private final GMUOption filterOption = new GMUOption("", messages[7], true, messages[6]) {
        static final long serialVersionUID = 6125558129406812456L;
        private static final String argName = decodeFilterArgName(toFilterArgChars("\u001d\u00175zFF\u00081zW\u001e"));

        {
            setArgName(argName);
            // unlimited number of values
            setArgs(UNLIMITED_VALUES);
        }
    };

    public ListCommand(APIApplication mainApp) {
        super(mainApp);
    }

    @Override
    public String getCommandLineName() {
        return messages[3];
    }

    @Override
    protected Options getOptions() {
        Options options = super.getOptions();
        options.addOption(typeOption);
        options.addOption(filterOption);
        options.addOption(sortOption);
        return options;
    }

    @Override
    protected void init() throws IllegalArgumentException {

        super.init();
        if (hasOption(typeOption)) {
            typeNames = getOptionValue(typeOption);
        } else {
            throw new IllegalArgumentException(messages[10]);
        }

        if (hasOption(filterOption)) {
            filter = getOptionValue(filterOption);
        }

        if (hasOption(sortOption)) {
            sortOrder = getOptionValue(sortOption);
        }

    }

    @Override
    public void run(RESTManClient client) throws Exception {

        ApiEntityResource resource;
        ItemsListReferenceType itemsList;
        List<String> typeNamesList = splitTypeNames(typeNames);

        for (String typeName : typeNamesList) {

            // get resource
            resource = client.getApiEntityResourceFromTypeName(typeName.toUpperCase());
            if (resource == null) {
                String errorMsg = messages[0] + typeName;
                logger.log(Level.WARNING, errorMsg);
                throw new IllegalArgumentException(errorMsg);
            }

            // list items
            if ((sortOrder == null) || (resource instanceof IdentityProviderFilterableLister)) {
                itemsList = (sortOrder == null) ? resource.listItems(filter) : ((IdentityProviderFilterableLister) resource).listItems(sortOrder, filter);
            } else {
                String errorMsg = messages[2] + typeName;
                logger.log(Level.WARNING, errorMsg);
                throw new IllegalArgumentException(errorMsg);
            }

            // output items
            if (itemsList.getItem() != null) {
                for (final ItemReferenceType item : itemsList.getItem()) {
                    out.println(item.getId() + "\t" + item.getName());
                }
            } else {
                throw new RuntimeException(messages[1]);
            }
        }
    }

    private static List<String> splitTypeNames(String tNames) {
        String[] typeNamesArray = tNames.replaceAll(" ", "").split(",");
        return Collections.unmodifiableList(Arrays.asList(typeNamesArray));
    }

    private static final String[] messages = new String[]{
            decodeString(toPaddedChars("\u001b;\u001a~C9;QdU>0K0")),
            decodeString(toPaddedChars("\u0000:QyX+8\u00020[+'\u00140^+!\u0004bB+1_")),
            decodeString(toPaddedChars("\u001d:\u0003dE 2Qy_n;\u001ed\u000c= \u0001`C<!\u0014t\u000c(:\u00030X7%\u0014*\u000c")),
            decodeString(toPaddedChars("\"<\u0002d")),
            decodeString(toPaddedChars("=:\u0003d\u000c!'\u0015u^n:\u00170X&0QyX+8\u0002*\u000c/&\u00120C<u\u0015u_-")),
            decodeString(toPaddedChars(":,\u0001u")),
            decodeString(toPaddedChars("\"<\u0002d\u000c!;\u001di\u000c:=\u00140E:0\u001cc\u000c9=\u001ecIn3\u0018u@*u\u0019q_n!\u0019u\u000c84\u001deIbu\u0010c\u000c(<\u0014|Hs#\u0010|Y+")),
            decodeString(toPaddedChars("(<\u001ddI<")),
            decodeString(toPaddedChars("=:\u0003d")),
            decodeString(toPaddedChars(":,\u0001u_n:\u00170X&0QyX+8\u00020X!u\u001dy_:yQsC#8\u0010=_+%\u0010bM:0\u0015<\u000c('\u001e}\u000c")),
            decodeString(toPaddedChars("\u001a=\u00140\u0001c!\u0008`In:\u0001dE!;Qy_n'\u0014aY''\u0014t\u0002")),
    };

    private static char[] toPaddedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            int value = ',';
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
                    mul = 'N';
                    break;
                case 1:
                    mul = 'U';
                    break;
                case 3:
                    mul = '\u0010';
                    break;
                case 2:
                    mul = 'q';
                    break;
                default:
                    mul = ',';
            }
            arr[ind] = (char) (((int) arr[ind]) ^ mul);
        }
        return new String(arr).intern();
    }

    private static char[] toFilterArgChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            int value = '"';
            if (chars.length == 1) {
                value ^= chars[0];
            }
            chars[0] = (char) value;
        }
        return chars;
    }

    private static String decodeFilterArgName(char[] arr) {
        int ind = 0;
        arr = arr.clone();
        for (int l = arr.length; ind < l; ind++) {
            int mul = 1;
            switch (ind % 5) {
                case 0:
                    mul = '{';
                    break;
                case 1:
                    mul = '~';
                    break;
                case 3:
                    mul = '\u0016';
                    break;
                case 2:
                    mul = 'P';
                    break;
                default:
                    mul = '"';
            }
            arr[ind] = (char) (((int) arr[ind]) ^ mul);
        }
        return new String(arr).intern();
    }

    private static char[] toTypeArgChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            int value = 'G';
            if (chars.length == 1) {
                value ^= chars[0];
            }
            chars[0] = (char) value;
        }
        return chars;
    }

    private static String decodeTypeArgName(char[] arr) {
        int ind = 0;
        arr = arr.clone();
        for (int l = arr.length; ind < l; ind++) {
            int mul = 1;
            switch (ind % 5) {
                case 0:
                    mul = '>';
                    break;
                case 1:
                    mul = 'l';
                    break;
                case 3:
                    mul = '3';
                    break;
                case 2:
                    mul = '\u0016';
                    break;
                default:
                    mul = 'G';
            }
            arr[ind] = (char) (((int) arr[ind]) ^ mul);
        }
        return new String(arr).intern();
    }

    private static char[] toSortArgChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            int value = '\u001f';
            if (chars.length == 1) {
                value ^= chars[0];
            }
            chars[0] = (char) value;
        }
        return chars;
    }

    private static String decodeSortArgName(char[] arr) {
        int ind = 0;
        arr = arr.clone();
        for (int l = arr.length; ind < l; ind++) {
            int mul = 1;
            switch (ind % 5) {
                case 0:
                    mul = '2';
                    break;
                case 1:
                    mul = '\u001e';
                    break;
                case 3:
                    mul = 'A';
                    break;
                case 2:
                    mul = ']';
                    break;
                default:
                    mul = '\u001f';
            }
            arr[ind] = (char) (((int) arr[ind]) ^ mul);
        }
        return new String(arr).intern();
    }

}
