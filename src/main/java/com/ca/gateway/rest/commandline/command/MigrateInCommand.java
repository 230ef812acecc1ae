package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.Bundle;
import com.ca.gateway.rest.api.DependencyListMO;
import com.ca.gateway.rest.api.DependencyMO;
import com.ca.gateway.rest.api.FileUtils;
import com.ca.gateway.rest.api.FolderType;
import com.ca.gateway.rest.api.ItemNode;
import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ManagedObjectType;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.MappingType;
import com.ca.gateway.rest.api.MappingsType;
import com.ca.gateway.rest.api.PolicyType;
import com.ca.gateway.rest.api.ServiceType;
import com.ca.gateway.rest.api.StringPropertyType;
import com.ca.gateway.rest.api.Template;
import com.ca.gateway.rest.api.XmlUtils;
import com.ca.gateway.rest.api.resource.RESTManClient;
import com.ca.gateway.rest.api.resource.impl.BundleResource;
import com.ca.gateway.rest.api.resource.impl.FolderEntityResource;
import com.ca.gateway.rest.api.resource.impl.PolicyEntityResource;
import com.ca.gateway.rest.api.resource.impl.ServiceEntityResource;
import com.ca.gateway.rest.api.response.ResponseParser;
import com.ca.gateway.rest.api.response.RestmanResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBElement;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;

public class MigrateInCommand extends MigrateCommand {

    private static final Logger logger = Logger.getLogger(MigrateInCommand.class.getName());

    private static final String[] messages = {
            decodeString(toKeyChars("F\u00102Yoc\u00113Xzw^(Xz~^")), decodeString(toKeyChars("3\u0017/\u000cyz\u0012$\u0016?")), decodeString(toKeyChars("Z\u00131Cmg^3Ilf\u00125_?d\u000c(Xkv\u0010aXp)^")), decodeString(toKeyChars("P\u00114@{3\u0010.X?d\u000c(Xz3\n)I?z\u00131Cmg^3Ilf\u00125_%3")),
            decodeString(toKeyChars("^\u00113I?g\u0016 B?|\u0010$\u000cy|\u0012%Im3\u0013 X|{\u001b2\u000ck{\u001ba\u00012u\u0011-Hza^1Mk{EaA~g\u001d)Il)^")), decodeString(toKeyChars("U1\rhZA")), decodeString(toKeyChars("q\u000b/Hsv^'Esv^.^?q\u000b/Hsv^%Emv\u001d5Cmj^5C?z\u00131Cmg")), decodeString(toKeyChars("c\u001f5D?|\u0018aXwv^'Csw\u001b3\u000ck|^(Ao|\u000c5\u000cv}\n.\u0017?~\u00172_v}\u0019aJp\u007f\u001a$^l3\u001f3I?p\u000c$Mkv\u001a")),
            decodeString(toKeyChars("q\u000b/Hsv")), decodeString(toKeyChars("q\u000b/Hsv8(@z")), decodeString(toKeyChars("`\u0015(\\?g\u0016$\u000c|{\u001b\"G?g\u0016 X?v\u0008$^f3\u00175Ir3\u0011'\u000ck{\u001baNj}\u001a-I?{\u001f2\u000c~3\u0013 \\oz\u0010&")), decodeString(toKeyChars("z\n$A?u\u0017-I?g\u0011aErc\u00113X?d\u00175D?z\n2\u000c{v\u000e$B{v\u0010\"Ez`Ra^z\u007f\u001f5Eiv^5C?g\u0016$\u000c}f\u0010%@z3\u001a(^zp\n.^f4\raEkv\u00132\u000cy|\u0012%Im")),
            decodeString(toKeyChars("z\u00131Cmg11Xv|\u0010")), decodeString(toKeyChars("~\u001f1\\v}\u00192")), decodeString(toKeyChars("z\u00131Cmg^$Zz}^6Dz}^5Irc\u0012 Xz3\u000c$Jza\u001b/Oz`^ ^z3\u0012$Jk3\u0017/\u000ck{\u001baNj}\u001a-I")), decodeString(toKeyChars("c\u000c.\\za\n(Il")),
            decodeString(toKeyChars("p\u0011,Avg")), decodeString(toKeyChars("}\u0011\u0015Irc\u0012 XzP\u0016$Ot")), decodeString(toKeyChars("u\u0017-I?g\u0011a[mz\n$\u000ck{\u001baErc\u00113X?a\u001b2Ysg\raXp")), decodeString(toKeyChars("e\u001b3_v|\u0010aOp~\u0013$Bk3\u0018.^?g\u0016$\u000cv~\u000e.^kv\u001aa_za\u0008(Oz`^ B{3\u000e.@vp\u0017$_")),
            decodeString(toKeyChars("a\u001b2Ysg\r")), decodeString(toKeyChars("u\u0011-Hza")), decodeString(toKeyChars("c\u000c.\\za\n(Il3\u0018(@z3\u0009(Xw3\n)I?e\u001f-Yz`^'Cm3\n)I?q\u000b/HsvY2\u000ckv\u00131@~g\u001ba^zu\u001b3Iqp\u001b2")), decodeString(toKeyChars("p\u0011,Avg^5Dz3\u0017,\\pa\nz\u000chz\n)Cjg^(X?g\u0016$\u000cv~\u000e.^k3\u00172\u000cp}\u00128\u000c~3\n$_k")),
            decodeString(toKeyChars("~\u001f1\\v}\u00192\u000cyz\u0012$\u000ck{\u001f5\u000cpe\u001b3^vw\u001b2\u000ck{\u001baNj}\u001a-I8`^,Moc\u0017/Kl")), decodeString(toKeyChars("}\u0011\u0017Msz\u001a Xz")), decodeString(toKeyChars("^\u001f1nf")), decodeString(toKeyChars("3\n.\u000cy|\u0012%Im3")),
            decodeString(toKeyChars("^\u001f1xp")), decodeString(toKeyChars("A\u001b5Mmt\u001b5Eqt^'Csw\u001b3\u000crr\u000e1Eqt^")), decodeString(toKeyChars("G\u001b2X?z\u00131Cmg^2Y|p\u001b$HzwEaBpg\u0016(Bx3\u0009 _?p\u0016 Bxv\u001ao")), decodeString(toKeyChars("G\u0016$\u000cxr\n$[~j^3Ikf\u000c/I{3\u0010.\u000cv~\u000e.^k3\u000c$_j\u007f\n2\u0002")),
            decodeString(toKeyChars("G\u001b2X?z\u00131Cmg^'Mv\u007f\u001b%")), decodeString(toKeyChars("Z\u00131Cmg^2Y|p\u001b$HzwP")), decodeString(toKeyChars("?^2X~g\u000b2\u0016?")), decodeString(toKeyChars("]\u00115Dv}\u0019a[~`^(Ao|\u000c5I{)^5Dz3\u001c4B{\u007f\u001baD~`^5Irc\u0012 Xz3\u000c$Jza\u001b/Oz`^iYlv^l\u0001q|*$Ao\u007f\u001f5I\\{\u001b\"G?g\u0011aErc\u00113X?r\u00108[~jWo")),
            decodeString(toKeyChars("]\u00115Dv}\u0019a[~`^5Ilg\u001b%\u0016?g\u0016$\u000c}f\u0010%@z3\u0016 _?g\u001b,\\sr\n$\u000cmv\u0018$^z}\u001d$_?;\u000b2I?>S/CKv\u00131@~g\u001b\u0002Dzp\u0015aXp3\n$_k3\u001f/Uhr\u0007h\u0002")), decodeString(toKeyChars("Z\u00131Cmg^'Mv\u007f\u001b%")), decodeString(toKeyChars("]\u0011aErc\u00113X?a\u001b2Ysg\ra[za\u001ba^zg\u000b3BzwP")), decodeString(toKeyChars(")^")),
            decodeString(toKeyChars("P\u00114@{3\u0010.X?r\u000e1@f3\n)I?c\u000c.\\za\n(Il3\n.\u000c")), decodeString(toKeyChars("Q\u000b/Hsv^'Esv^/Ck3\u0018.YqwDa")), decodeString(toKeyChars("z\n$Al")), decodeString(toKeyChars("9P9As")),
            decodeString(toKeyChars("P\u00114@{3\u0010.X?a\u001b H?g\u0016$\u000c}f\u0010%@z3\u001a(^zp\n.^f)^")), decodeString(toKeyChars("a\u0011-Il")), decodeString(toKeyChars("w\u001b1Iqw\u001b/Ovv\roTr\u007f")), decodeString(toKeyChars("P\u00114@{3\u0010.X?a\u001b H?g\u0016$\u000coa\u00111Img\u0017$_?u\u0017-I%3")),
            decodeString(toKeyChars("]\u00115\u000c~3\u0013 B~t\u001b%\u000cpq\u0014$Ok3\u0018(@z)^")), decodeString(toKeyChars("~\u001f1\\v}\u00192\u0002g~\u0012")), decodeString(toKeyChars("P\u00114@{3\u0010.X?a\u001b H%3")), decodeString(toKeyChars("9P9As")),
            decodeString(toKeyChars("Z\u00131Cmg^2Xpc\u000e$H%3")), decodeString(toKeyChars("G\u001b2X?z\u00131Cmg^2Xpc\u000e$H%3")), decodeString(toKeyChars("g\u0016$\u000c}f\u0010%@z3\u0016 _?g\u001b,\\sr\n$\u000cmv\u0018$^z}\u001d$_%")), decodeString(toKeyChars("G\u001b,\\sr\n$\u000cmv\u0018$^z}\u001d$_?u\u00114B{)^")),
            decodeString(toKeyChars("]\u00115\u000c~3\u0013 B~t\u001b%\u000cpq\u0014$Ok3\u0018(@z)^")), decodeString(toKeyChars("9P9As")), decodeString(toKeyChars("U\u0017/Hv}\u0019aCm3\u001d3I~g\u0017/K?g\u0016$\u000ckr\u000c&Ik3\u0018.@{v\u000co")), decodeString(toKeyChars("U1\rhZA")),
            decodeString(toKeyChars("F\r(Bx3\u0018.@{v\u000caE{3\u0005qQ")), decodeString(toKeyChars("U1\rhZA")), decodeString(toKeyChars("~\u0017&^~g\u001b\u0008B")), decodeString(toKeyChars("P\u00114@{3\u0010.X?a\u001b H?q\u000b/Hsv^")),
            decodeString(toKeyChars(")^")), decodeString(toKeyChars("P\u00114@{3\u0010.X?a\u001b H?g\u0016$\u000coa\u00111Img\u0017$_?u\u0017-I%3")), decodeString(toKeyChars("P\u00114@{3\u0010.X?r\u000e1@f3\n)I?c\u000c.\\za\n(Il)^")), decodeString(toKeyChars("P\u00114@{3\u0010.X?\u007f\u0011 H?g\u0016$\u000c}f\u0010%@z3\u001a(^zp\n.^f3")),
            decodeString(toKeyChars(")^")), decodeString(toKeyChars("P\u00114@{3\u0010.X?a\u001b H?q\u000b/Hsv^'Esv^")), decodeString(toKeyChars(")^")), decodeString(toKeyChars("G\u0016$\u000c2>\u001c4B{\u007f\u001baCog\u0017.B?z\ra^zb\u000b(^zwP")),
            decodeString(toKeyChars("G\u0016$\u000c2>\u000c$_j\u007f\n2\u000cpc\n(Cq3\u00172\u000cmv\u000f4Emv\u001ao"))
    };

    private static final String EMPTY = "";
    private String bundlePath;
    private String dependencyPath;
    private Boolean overwrite;
    private Boolean skipValidation;
    private String importOption;
    private String mappingsPath;
    private String propertiesPath;
    private String outputPath;
    private boolean checkTemplates;
    private String folderPath;

    private GMUOption inputDirOption = new GMUOption(EMPTY, messages[8], true, messages[6]) {
        static final long serialVersionUID = -8472632868383322113L;{
            setArgName(argName);
        }
        private static final String argName = (decodeString(toKeyChars("nJ\u001f\u0002\"gQS\u0003kz")));
        private static char[] toKeyChars(String name)
        {
            char[] array = name.toCharArray();
            if (array.length < (2))
                array[(array.length - 1)] ^= 2;
            return array;
        }
        private static String decodeString(char[] array)
        {
            int letters = array.length;
            char[] inHex = array;
            for (int i = 0; (letters = letters) > i; i++)
                inHex[i] = ((char)(inHex[i] ^ ((i % 5) != 0?(((i % 5) != 1)?(((i % 5) != 2)?(((i % 5) != 3)?2:103):115):35):8)));
            return (new String(inHex)).intern();
        }
    };
    private GMUOption bundleFileOption = new GMUOption(messages[9], messages[11]) {
        static final long serialVersionUID = -720879603464205920L;{
            setArgs(1);
            setArgName(argName);
        }
        private static final String argName = (decodeString(toKeyChars("@>I&\u0011O#@.")));
        private static char[] toKeyChars(String name)
        {
            char[] array = name.toCharArray();
            if (array.length < (2))
                array[(array.length - 1)] ^= 49;
            return array;
        }
        private static String decodeString(char[] array)
        {
            int letters = array.length;
            char[] inHex = array;
            for (int i = 0; (letters = letters) > i; i++)
                inHex[i] = ((char)(inHex[i] ^ ((i % 5) != 0?(((i % 5) != 1)?(((i % 5) != 2)?(((i % 5) != 3)?49:75):44):74):41)));
            return (new String(inHex)).intern();
        }
    };
    private GMUOption mappingsOption = new GMUOption(messages[13], messages[24]) {
        static final long serialVersionUID = 7018250802593777428L;{
            setArgs(1);
            setArgName(argName);
        }
        private static final String argName = (decodeString(toKeyChars("\u0012\u0000\nh")));
        private static char[] toKeyChars(String name)
        {
            char[] array = name.toCharArray();
            if (array.length < (2))
                array[(array.length - 1)] ^= 103;
            return array;
        }
        private static String decodeString(char[] array)
        {
            int letters = array.length;
            char[] inHex = array;
            for (int i = 0; (letters = letters) > i; i++)
                inHex[i] = ((char)(inHex[i] ^ ((i % 5) != 0?(((i % 5) != 1)?(((i % 5) != 2)?(((i % 5) != 3)?103:13):102):105):116)));
            return (new String(inHex)).intern();
        }
    };
    private GMUOption propertiesOption = new GMUOption(messages[15], messages[22]) {
        static final long serialVersionUID = -1328790635340922598L;{
            setArgs(1);
            setArgName(argName);
        }
        private static final String argName = (decodeString(toKeyChars("EUwT")));
        private static char[] toKeyChars(String name)
        {
            char[] array = name.toCharArray();
            if (array.length < (2))
                array[(array.length - 1)] ^= 18;
            return array;
        }
        private static String decodeString(char[] array)
        {
            int letters = array.length;
            char[] inHex = array;
            for (int i = 0; (letters = letters) > i; i++)
                inHex[i] = ((char)(inHex[i] ^ ((i % 5) != 0?(((i % 5) != 1)?(((i % 5) != 2)?(((i % 5) != 3)?18:49):27):60):35)));
            return (new String(inHex)).intern();
        }
    };
    private GMUOption overwriteOption = new GMUOption(messages[16], messages[23]);

    private GMUOption importOptionArg = new GMUOption(messages[12], messages[19]) {
        static final long serialVersionUID = -7278173936395546957L;{
            setArgs(1);
            setArgName(argName);
        }
        private static final String argName = (decodeString(toKeyChars("\u00124W3\\\u001f/")));
        private static char[] toKeyChars(String name)
        {
            char[] array = name.toCharArray();
            if (array.length < (2))
                array[(array.length - 1)] ^= 57;
            return array;
        }
        private static String decodeString(char[] array)
        {
            int letters = array.length;
            char[] inHex = array;
            for (int i = 0; (letters = letters) > i; i++)
                inHex[i] = ((char)(inHex[i] ^ ((i % 5) != 0?(((i % 5) != 1)?(((i % 5) != 2)?(((i % 5) != 3)?57:94):58):91):113)));
            return (new String(inHex)).intern();
        }
    };
    private GMUOption noValidateOption = new GMUOption(EMPTY, messages[25], true, messages[10]);
    private GMUOption outputOption = new GMUOption(EMPTY, messages[20], true, messages[18]) {
        static final long serialVersionUID = 958964971307719496L;{
            setArgName(argName);
        }
        private static final String argName = (decodeString(toKeyChars("3:=D")));
        private static char[] toKeyChars(String name)
        {
            char[] array = name.toCharArray();
            if (array.length < (2))
                array[(array.length - 1)] ^= 47;
            return array;
        }
        private static String decodeString(char[] array)
        {
            int letters = array.length;
            char[] inHex = array;
            for (int i = 0; (letters = letters) > i; i++)
                inHex[i] = ((char)(inHex[i] ^ ((i % 5) != 0?(((i % 5) != 1)?(((i % 5) != 2)?(((i % 5) != 3)?47:33):81):83):85)));
            return (new String(inHex)).intern();
        }
    };

    private GMUOption noTemplateCheckOption = new GMUOption(messages[17], messages[14]);

    private GMUOption folderOption = new GMUOption(messages[21], messages[7]) {
        static final long serialVersionUID = -3674052418890336952L;{
            setArgs(1);
            setArgName(argName);
        }
        private static final String argName = (decodeString(toKeyChars("Q}\"[")));
        private static char[] toKeyChars(String name)
        {
            char[] array = name.toCharArray();
            if (array.length < (2))
                array[(array.length - 1)] ^= 110;
            return array;
        }
        private static String decodeString(char[] array)
        {
            int letters = array.length;
            char[] inHex = array;
            for (int i = 0; (letters = letters) > i; i++)
                inHex[i] = ((char)(inHex[i] ^ ((i % 5) != 0?(((i % 5) != 1)?(((i % 5) != 2)?(((i % 5) != 3)?110:51):86):28):33)));
            return (new String(inHex)).intern();
        }
    };
    
	public MigrateInCommand(APIApplication app) {
        super(app);
    }

    @Override
    public String getCommandLineName() {
        return messages[62];
    }

    @Override
    protected Options getOptions() {
        Options result = super.getOptions();
        result.addOption(inputDirOption);
        result.addOption(bundleFileOption);
        result.addOption(overwriteOption);
        result.addOption(importOptionArg);
        result.addOption(noValidateOption);
        result.addOption(mappingsOption);
        result.addOption(propertiesOption);
        result.addOption(outputOption);
        result.addOption(noTemplateCheckOption);
        result.addOption(encryptionPassphraseOpt);
        result.addOption(plaintextEncryptionPassphraseOpt);
        result.addOption(folderOption);
        return result;
    }

    @Override
    protected void init() {
        super.init();

        if (!hasOption(inputDirOption)) {
            throw new IllegalArgumentException(messages[71]);
        }
        this.bundlePath = getOptionValue(inputDirOption);
        this.dependencyPath = getOptionValue(bundleFileOption);
        this.overwrite = hasOption(overwriteOption);
        this.skipValidation = hasOption(noValidateOption);
        this.importOption = getOptionValue(importOptionArg);
        this.mappingsPath = getOptionValue(mappingsOption);
        this.propertiesPath = getOptionValue(propertiesOption);
        this.checkTemplates = !hasOption(noTemplateCheckOption);
        if (!hasOption(outputOption)) {
            throw new IllegalArgumentException(messages[72]);
        }
        this.outputPath = getOptionValue(outputOption);
        final String encryptionPassphrase = getPassword(encryptionPassphraseOpt, plaintextEncryptionPassphraseOpt, null);
        if (encryptionPassphrase != null) {
            this.encryptionPassphrase = encodeBase64(encryptionPassphrase);
        }
        this.folderPath = getOptionValue(folderOption);
    }

    @Override
    public void run(RESTManClient restManClient) throws Exception {

        final String folderId = resolveFolderId(restManClient);

        Bundle bundle = loadBundle(restManClient);

        if (checkTemplates && reportTemplateReferences(bundle)) {
            final String msg = overwrite? messages[35] : messages[36];
            logger.warning(msg);
            throw new IllegalArgumentException(msg);
        }

        retargetMappings(folderId, bundle);
        final BundleResource.BundleImportResult importResult = importBundle(bundle, restManClient);

        if (importResult.mappingReference != null) {
            writeItemToFile(importResult.mappingReference);

            if (importResult.status.getStatusCode() == 200) {
                out.println(overwrite? messages[33] :  messages[30]);
                return;
            }
        } else {    // no mapping reference returned
            logger.warning(messages[31]);
            out.println(messages[38]);
        }

        StringBuilder msgString = new StringBuilder(overwrite? messages[37] : messages[32]);
        if (importResult.status.getStatusCode() != 200) {
            msgString.append(messages[34]).append(importResult.status.getReasonPhrase());
            final String detail = new ResponseParser().parseErrorDetail(importResult.responseStr);
            if (detail != null)
                msgString.append(' ').append(detail);
        }

        final String msg = msgString.toString();
        logger.warning(msg);
        throw new IllegalArgumentException(msg);
    }

    /**
     * Adjust the bundle so that any Folder mapping for the root folder or for a folder that is not part of the
     * bundle targets the given folderId. If no folderId is given, the bundle is left unchanged.
     *
     * @param folderId The folder to use.
     * @param bundle The bundle to adjust.
     */
    private void retargetMappings(final String folderId, final Bundle bundle) {
        if (folderId == null) {
            // no migration folder specified; use the bundle's specified folder
            return;
        }

        final List<ItemReferenceType> referenceList = bundle.getReferences().getItem();

        Map<String, ItemReferenceType> idMap = new HashMap<>();
        for (ItemReferenceType ref : referenceList )
            idMap.put(ref.getId(), ref);

        for (MappingType mapping : bundle.getMappings().getMapping()) {
            final String srcId = mapping.getSrcId();

            if (!mapping.getType().equals(FolderEntityResource.itemType))
                continue;   // only care about Folder mappings

            if (!srcId.equals(FolderEntityResource.rootFolderID) && idMap.containsKey(srcId))
                continue;   // skip folders that are part of the bundle

            logger.log(Level.FINE, messages[29] + srcId + messages[27] + folderId);
            mapping.setTargetId(folderId);

            // remove any target property
            removePropertyEntry(messages[26], mapping.getProperties());
            removePropertyEntry(messages[28], mapping.getProperties());
        }
    }

    /**
     * Resolve the given folderPath into a folderId (using the REST API), creating it if required.
     *
     * @param restManClient The client to use for REST calls.
     * @return The resolved folderId.
     */
    private String resolveFolderId(final RESTManClient restManClient) {
        String folderId = null;

        if (folderPath != null && folderPath.equals(EMPTY)) {
            folderId = FolderEntityResource.rootFolderID;
        }
        else if (folderPath != null) {
            final FolderEntityResource folderRes = (FolderEntityResource) restManClient.getApiEntityResource(FolderType.class);

            // Get folder details from folder path
            final ItemNode paletteTree = folderRes.getPaletteTree(FolderEntityResource.rootFolderID, null, true);
            final String[] pathElements = PathUtils.getPathElements(folderPath);
            List<ItemNode> folderNode = ItemNode.findNodeByPath(paletteTree, pathElements, messages[5]);

            if (folderNode.size() == 1) {
                folderId = folderNode.get(0).getId();
            }
            else if (folderNode.size() < 1) {
                folderId = resolveOrCreateFolder(folderRes, folderPath, pathElements);
            }
            else {
                throw new RuntimeException(messages[4] + folderNode.size());
            }
        }

        return folderId;
    }

    /**
     * Write warnings about any possible template issues in the specified Bundle.
     *
     * @param bundle The bundle to check.
     * @return TRUE if there were any possible issues.
     */
    private boolean reportTemplateReferences(final Bundle bundle) throws Exception {
        List<String> warnings = Template.checkTemplateReferences(ManagedObjectUtils.write(ManagedObjectUtils.objectFactory.createBundle(bundle)));
        if (!warnings.isEmpty()) {
            out.println((overwrite? messages[52] : messages[53]) + messages[54]);
            for (String warning : warnings)
                out.println(warning);
            logger.warning(messages[55] + Arrays.toString(warnings.toArray()));
            return true;
        }
        return false;
    }

    private void writeItemToFile(@NotNull ItemReferenceType mappingReference) {
        final JAXBElement<ItemReferenceType> objectItemReferenceTypeJAXBElement = ManagedObjectUtils.objectFactory.createItem(mappingReference);
        OutputStream outStream = null;
        try {
            outStream = Files.newOutputStream(Paths.get(outputPath));
            ManagedObjectUtils.printXML(objectItemReferenceTypeJAXBElement, outStream);

            out.println(messages[2] + outputPath);
        } catch (TransformerException | IOException e) {
            throw new RuntimeException(messages[3] + e.getMessage(), e);
        } finally {
            FileUtils.closeQuietly(outStream);
        }
    }

    /**
     * Load a bundle from either a directory specified by -i or a single bundle (.bnd) file.
     *
     * @param restManClient  rest client.  Required only if loading a multi-file bundle from a directory.
     *                       Ignored otherwise.
     * @return  a Bundle
     */
    private Bundle loadBundle(RESTManClient restManClient) {
        final Path inputDir = Paths.get(bundlePath);
        if (Files.isDirectory(inputDir)) {

            try {
                return loadBundleFromFolder(inputDir, restManClient);

            } catch (Exception e) {
                throw  new RuntimeException(messages[67] + bundlePath + messages[64] + e.getMessage(), e);
            }

        } else {
            Bundle bundle = null;

            try {
                if (propertiesPath != null) {
                    try (InputStream propIn = Files.newInputStream(Paths.get(propertiesPath))) {

                        Properties properties = new Properties();
                        properties.load(propIn);

                        try {

                            Document bundleDocument = XmlUtils.getDocument(Files.newInputStream(inputDir));
                            Template.detemplatize(bundleDocument, properties);

                            bundle = (Bundle) ManagedObjectUtils.unmarshal(Bundle.class, new DOMSource(bundleDocument));

                        } catch (IOException e) {
                            throw  new RuntimeException(messages[63] + bundlePath + messages[68] + e.getMessage(), e);
                        }

                    } catch (IOException e) {
                        throw new RuntimeException(messages[65] + e.getMessage(), e);
                    } catch (Exception e) {
                        throw new RuntimeException(messages[66] + e.getMessage(), e);
                    }
                } else {
                    bundle = (Bundle) ManagedObjectUtils.unmarshal(Bundle.class, new StreamSource(Files.newInputStream(inputDir)));
                }

                if (mappingsPath != null) {
                    Path mappingOverridesFile = Paths.get(mappingsPath);
                    MappingsType mappingOverrides = (MappingsType) ManagedObjectUtils.unmarshal(MappingsType.class, new StreamSource(Files.newInputStream(mappingOverridesFile)));

                    ManageMappingsCommand.overrideMappings(bundle.getMappings().getMapping(), mappingOverrides);
                }

                return bundle;

            } catch (IOException e) {
                throw  new RuntimeException(messages[69] + bundlePath + messages[70] + e.getMessage(), e);
            }
        }
    }

    /**
     * Load a bundle from a folder of files in the format of individual item files in an exported bundle.
     *
     * @param inputDir the folder containing the files to be loaded.
     * @param restManClient the RESTManClient use to load the actual item data.  Required.
     * @return a Bundle containing the imported data.
     *
     * @throws Exception if the files cannot be read or converted.
     */
    @NotNull
    private Bundle loadBundleFromFolder(final Path inputDir, final RESTManClient restManClient ) throws Exception {

        Bundle bundle = ManagedObjectUtils.objectFactory.createBundle();

        final Path mappingsFile = inputDir.resolve(messages[49]);
        final MappingsType mappings = (MappingsType) ManagedObjectUtils.unmarshal(MappingsType.class, new StreamSource(Files.newInputStream(mappingsFile)));

        final Path itemsDir = inputDir.resolve(messages[42]);
        final Path roleDir = inputDir.resolve(messages[45]);
        List<ItemReferenceType> itemList = new ArrayList<>();
        if (propertiesPath != null) {
            Properties properties = new Properties();
            try (InputStream propIn = Files.newInputStream(Paths.get(propertiesPath))) {

                properties.load(propIn);
            } catch (IOException e) {
                throw new RuntimeException(messages[47] + e.getMessage(), e);
            }

            List<Path> paths;
            try {
                paths = FileUtils.getAllPathsFromFolder(itemsDir, messages[51]);
                paths.addAll(FileUtils.getAllPathsFromFolder(roleDir, messages[43]));
            } catch (FileSystemException e) {
                logger.log(Level.INFO, messages[50] + e.getFile(), e);
                throw new RuntimeException(messages[44] + e.getFile());
            }
            for (Path file : paths) {
                final Document document = XmlUtils.getDocument(Files.newInputStream(file));
                try {
                    Template.detemplatize(document, properties);
                } catch (Exception e) {
                    throw new RuntimeException(messages[40] + dependencyPath + messages[39] + e.getMessage(), e);
                }

                final JAXBElement<?> itemRef = (JAXBElement<?>) ManagedObjectUtils.unmarshal(new DOMSource(document));
                ItemReferenceType item = toItemReference(itemRef, restManClient);

                if (item != null) {
                    itemList.add(item);
                } else {
                    throw new RuntimeException(messages[48] + file);
                }
            }
        } else {
            itemList.addAll(loadReferencesFromFolder(itemsDir, restManClient));
            itemList.addAll(loadReferencesFromFolder(roleDir, restManClient));
        }

        final List<String> includedItemIds = new ArrayList<>();
        if (dependencyPath != null) {
            // limit results to dependencies

            final Path dependenciesFile = inputDir.resolve(messages[46]);
            final DependencyListMO dependencyListMO = (DependencyListMO) ManagedObjectUtils.unmarshal(DependencyListMO.class, new StreamSource(Files.newInputStream(dependenciesFile)));

            Path specifiedPath = itemsDir.resolve(dependencyPath);
            if (!Files.exists(specifiedPath) )
                throw new IllegalArgumentException(messages[41] + specifiedPath);


            final String topId = readEntityKey(specifiedPath, includedItemIds);

            collectDependencies(topId, dependencyListMO, includedItemIds);
        }

        if (!includedItemIds.isEmpty()) {
            itemList = itemList.stream()
                    .filter(item -> includedItemIds.contains(item.getType() + item.getId()))
                    .collect(Collectors.toList());
        }

        Bundle.References refs = ManagedObjectUtils.objectFactory.createBundleReferences();
        refs.getItem().addAll(itemList);
        bundle.setReferences(refs);

        List<MappingType> mappingList = mappings.getMapping();
        if (mappingsPath != null) {
            Path mappingOverridesFile = Paths.get(mappingsPath);
            MappingsType mappingOverrides = (MappingsType) ManagedObjectUtils.unmarshal(MappingsType.class, new StreamSource(Files.newInputStream(mappingOverridesFile)));

            ManageMappingsCommand.overrideMappings(mappings.getMapping(), mappingOverrides);
        }

        if (!includedItemIds.isEmpty()) {
            mappingList = mappingList.stream()
                .filter(m -> includedItemIds.contains(m.getType() + m.getSrcId()))
                .collect(Collectors.toList());
        }
        Bundle.Mappings result = ManagedObjectUtils.objectFactory.createBundleMappings();
        result.getMapping().addAll(mappingList);
        bundle.setMappings(result);
        return bundle;
    }


    private void collectDependencies(final String targetId, DependencyListMO dependencyListMO, final List<String> included) {

        Map<String, List<DependencyMO>> dependencyMap = new HashMap<>();
        for (DependencyMO dep : dependencyListMO.getDependencies().getDependency())
            dependencyMap.put(dep.getType() + dep.getId(), dep.getDependencies() != null? dep.getDependencies().getDependency() : null);

        included.add(targetId);
        addDependencyClosure(dependencyMap, included, targetId);
    }

    private void addDependencyClosure(Map<String, List<DependencyMO>> dependencyMap, final List<String> included,
                                      final String targetId) {
        final List<DependencyMO> dependencies = dependencyMap.get(targetId);
        if (dependencies == null)
            return;

        for (DependencyMO dep : dependencies) {
            if (included.contains(dep.getType() + dep.getId()))
                continue;
            included.add(dep.getType() + dep.getId());
            addDependencyClosure(dependencyMap, included, dep.getType() + dep.getId());
        }
    }

    private String readEntityKey(final Path itemFile, List<String> includedItemIds) throws IOException {
        JAXBElement<?> value = (JAXBElement<?>) ManagedObjectUtils.unmarshal(new StreamSource(Files.newInputStream(itemFile)));
        if (value.getValue() instanceof FolderType) {
            includedItemIds.add(FolderEntityResource.itemType + ((FolderType) value.getValue()).getFolderId());
            return FolderEntityResource.itemType + ((FolderType) value.getValue()).getId();
        }
        if (value.getValue() instanceof ServiceType) {
            includedItemIds.add(FolderEntityResource.itemType + ((ServiceType) value.getValue()).getServiceDetail().getFolderId());
            return ServiceEntityResource.itemType + ((ServiceType) value.getValue()).getId();
        }
        if (value.getValue() instanceof PolicyType) {
            includedItemIds.add(FolderEntityResource.itemType + ((PolicyType) value.getValue()).getPolicyDetail().getFolderId());
            return PolicyEntityResource.itemType + ((PolicyType) value.getValue()).getId();
        }
        throw new RuntimeException(messages[0] + value.getClass() + messages[1] + itemFile.toString());
    }

    /**
     * Load all files from the specified folder.
     *
     * @param itemsFolderPath the parent folder containing the items.  Failure will result if any of the files
     *                        found within it cannot be retrieved via the REST API.
     * @return a List of ItemReferenceType objects for the retrieved items.
     * @throws IOException if an unreadable file is found.
     */
    private List<ItemReferenceType> loadReferencesFromFolder(final Path itemsFolderPath, final RESTManClient restManClient) throws IOException {

        //return value
        final List<ItemReferenceType> referenceTypeList = new ArrayList<>();

        // if the folder doesn't exist, return an empty list
        if (!Files.isDirectory(itemsFolderPath))
            return referenceTypeList;

        final List<Path> filePaths = FileUtils.getAllPathsFromFolder(itemsFolderPath, messages[57]);

        for (Path referenceTypePath : filePaths) {
            final JAXBElement<?> item = (JAXBElement<?>) ManagedObjectUtils.unmarshal( new StreamSource(Files.newInputStream(referenceTypePath)) );
            ItemReferenceType itemReferenceType = toItemReference(item, restManClient);
            if (itemReferenceType != null) {
                referenceTypeList.add(itemReferenceType);
            } else {
                throw new RuntimeException(messages[56] + referenceTypePath);
            }
        }

        return referenceTypeList;
    }


    private ItemReferenceType toItemReference(final JAXBElement<?> item, final RESTManClient restManClient) {
        if (item.getValue() instanceof ManagedObjectType) {
            ManagedObjectType object = (ManagedObjectType)item.getValue();
            return restManClient.getApiEntityResource(object.getClass()).objectToItem(object);
        }

        return null;
    }

    private BundleResource.BundleImportResult importBundle(@NotNull final Bundle bundle, @NotNull final RESTManClient restManClient) throws IOException {

            return restManClient.getApiResource(BundleResource.class).importBundle(bundle, overwrite, !skipValidation,
                    importOption, encryptionPassphrase );
    }

    /**
     * Filter a list to create a new List containing only those items for which the supplied test function
     * returns TRUE.
     *
     * @param list the list to be filtered.
     * @param test the test function to use.
     * @return a new List containing only those items for which the supplied test function returns TRUE.
     */
    private static <I> List<I> filter(final List<I> list, final Converter<Boolean, ? super I> test) {
        final List<I> result = new ArrayList<>();
        for (I item : list)
            if (test.call(item))
                result.add(item);

        return result;
    }

    /**
     * Find or recursively create a folder.
     *
     * @param folderRes  folder resource to use in finding/creating folders.
     * @param folderPath full path of the folder to be found.
     * @param pathSplit  array of folder names making up the path
     * @return the ID of the found/created folder.
     */
    private String resolveOrCreateFolder(final FolderEntityResource folderRes, final String folderPath,
                                         final String[] pathSplit) {
        logger.log(Level.INFO, messages[58]);
        String folderId = FolderEntityResource.rootFolderID;
        int depth = 0;
        ItemNode paletteTree = folderRes.getPaletteTree(FolderEntityResource.rootFolderID, null, true);
        for (String folderName : pathSplit) {
            final String[] depthArray = Arrays.copyOf(pathSplit, depth + 1);
            List<ItemNode> itemNode = ItemNode.findNodeByPath(paletteTree, depthArray, messages[61]);
            if (1 == itemNode.size()) {
                folderId = itemNode.get(0).getId();
            } else {
                StringPropertyType sp = new StringPropertyType();
                sp.setValue(folderName);
                FolderType folderType = new FolderType();
                folderType.setName(sp);
                folderType.setFolderId(folderId);
                Response result = folderRes.createFolder(folderType);
                if (201 == result.getStatus()) {
                    paletteTree = folderRes.getPaletteTree(FolderEntityResource.rootFolderID, null, true);

                    List<ItemNode> newItemNode = ItemNode.findNodeByPath(paletteTree, depthArray, messages[59]);
                    folderId = (newItemNode.size() > 0) ? newItemNode.get(0).getId() : null;
                } else {
                    throw new RestmanResponseException(result);
                }
            }
            ++depth;
        }
        logger.log(Level.INFO, messages[60], folderId);
        return folderId;
    }

    private static char[] toKeyChars(String name)
    {
        char[] array = name.toCharArray();
        if (array.length < (2))
            array[(array.length - 1)] ^= 31;
        return array;
    }

    private static String decodeString(char[] array)
    {
        int letters = array.length;
        char[] inHex = array;
        for (int i = 0; (letters = letters) > i; i++)
            inHex[i] = ((char)(inHex[i] ^ ((i % 5) != 0?(((i % 5) != 1)?(((i % 5) != 2)?(((i % 5) != 3)?31:44):65):126):19)));
        return (new String(inHex)).intern();
    }
}
