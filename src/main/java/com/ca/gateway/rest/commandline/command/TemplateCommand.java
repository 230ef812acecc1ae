package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.ClientConfig;
import com.ca.gateway.rest.api.FileUtils;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.Template;
import com.ca.gateway.rest.api.XmlUtils;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.apache.commons.cli.Options;
import org.w3c.dom.Document;

/**
 * Command that templatizes a bundle file, or a directory of bundle files, and writes the
 * extracted template properties to a single properties file.
 */
public class TemplateCommand extends Command {
    private final static Logger logger = Logger.getLogger(TemplateCommand.class.getName());

    private static final String[] messages = {
            decode(prepare("\u0019^_DU\u000cOW")), decode(prepare("9SW\u0014\u0014@YGZ]\u0001^\u0012[I\u0019R]Z\u0019\u0004H\u0012F\\\u001cN[F\\\u0009\u0015")),
            decode(prepare("9SW\u0014\u0014@K@[I\u0008IF]\\\u001e\u001b]DM\u0004T\\\u0014P\u001e\u001b@QH\u0018R@Q]C")), decode(prepare("G\u0015JYU")),
            decode(prepare("W\u001b")), decode(prepare("W\u001b")),
            decode(prepare("W\u001b")),
            decode(prepare(".TGX]MU]@\u0019\u001f^SP\u0019\u0019SW\u0014[\u0018UVX\\M_[F\\\u000eO]F@W\u001b")),
            decode(prepare("9SW\u0014[\u0018UVX\\MLSG\u0019\u0019^_DU\u000cO[N\\\u0009\u0015")),
            decode(prepare(".TGX]MU]@\u0019\u001f^SP\u0019\u0019SW\u0014[\u0018UVX\\M_[F\\\u000eO]F@W\u001b")), decode(prepare("G\u0015JYU")),
            decode(prepare(".TGX]MU]@\u0019\u001dZ@G\\M")),
            decode(prepare(".TGX]MU]@\u0019\u001dZ@G\\M")),
            decode(prepare("W\u001b")), decode(prepare("W\u001b")),
            decode(prepare("W\u001b")), decode(prepare("\u0004OWYJBHWFO\u0004XWG")),
            decode(prepare(".TGX]MU]@\u0019\u001f^SP\u0019\u0019SW\u0014[\u0018UVX\\W\u001b")), decode(prepare("\u0004OWYJBK]XP\u000eRWG")),
            decode(prepare(".TGX]MU]@\u0019\u001f^SP\u0019\u0019SW\u0014[\u0018UVX\\W\u001b")),
            decode(prepare(".TGX]MU]@\u0019\u001dZ@G\\MOZQ\u0019\u000fN\\PU\u0008\u001b")),
            decode(prepare(".TGX]MU]@\u0019\u001dZ@G\\MOZQ\u0019\u000fN\\PU\u0008\u001b")), decode(prepare("\u001dI]D\\\u001fO[QJ")),
            decode(prepare("\u000fN\\PU\u0008")),
            decode(prepare("\u000fN\\PU\u0008\u001bT]U\u0008\u001b]F\u0019\u000fN\\PU\u0008\u001bV]K\u0008XF[K\u0014\u001bF[\u0019\u0019^_DU\u000cO[N\\V\u001b[@\u0019\u0004H\u0012F\\\u001aI[@M\u0008U\u0012]WMK^UZ\u0008")),
            decode(prepare("\u001dI]D\\\u001fO[QJM][X\\MO]\u0014N\u001fRFQ\u0019\u0019SW\u0014M\u0008VBXX\u0019^\u0012BX\u0001NWG\u0019\u0019T")),
            decode(prepare("W\u001b")), decode(prepare(".TGX]MU]@\u0019\u001aI[@\\M")),
            decode(prepare("W\u001b")), decode(prepare(".TGX]MU]@\u0019\u001aI[@\\MOZQ\u0019\u001dI]D\\\u001fO[QJM][X\\M"))
    };
   
    private String inputPath = null;
    private String outputPath = null;
    private final GMUOption inputOption = new GMUOption("", messages[23], true, messages[24]) {
        static final long serialVersionUID = 6496253233804221992L;
        private final static String inputArgName = decodeInputArgName(prepareInputArgName("l,-(re7a);x"));
        {
            setArgName(inputArgName);
        }

        private static char[] prepareInputArgName(String s) {
            char[] arr = s.toCharArray();
            if (arr.length < 2)
                arr[0] ^= 0x52;
            return arr;
        }

        // Decodes an XOR-masked string constant.
        private static String decodeInputArgName(char[] chars) {
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0: mask = 10; break;
                    case 1: mask = 69; break;
                    case 2: mask = 65; break;
                    case 3: mask = 77; break;
                    default: mask = 82;
                }
                chars[k] ^= mask;
            }
            return new String(chars).intern();
        }
    };
    private final GMUOption outputOption = new GMUOption("", messages[22], true, messages[25]) {
        static final long serialVersionUID = -8590210886942973393L;
        private final static String outputArgName = decodeOutputArgName(prepareOutputArgName("za2f"));
        {
            setArgName(outputArgName);
            this.setArgs(1);
        }

        private static char[] prepareOutputArgName(String s) {
            char[] arr = s.toCharArray();
            if (arr.length < 2)
                arr[0] ^= 0x4a;
            return arr;
        }

        // Decodes an XOR-masked string constant.
        private static String decodeOutputArgName(char[] chars) {
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0: mask = 28; break;
                    case 1: mask = 8; break;
                    case 2: mask = 94; break;
                    case 3: mask = 3; break;
                    default: mask = 74;
                }
                chars[k] ^= mask;
            }
            return new String(chars).intern();
        }
    };
    private APIApplication apiApplication;

    @Override
    public String getCommandLineName() {
        return messages[0];
    }

    public TemplateCommand(final APIApplication apiApplication) {
        this.apiApplication = apiApplication;
    }

    @Override
    protected Options getOptions() {
        Options options = super.getOptions();
        options.addOption(inputOption);
        options.addOption(outputOption);
        return options;
    }

    @Override
    protected void init() {
        if (hasOption(inputOption)) {
            this.inputPath = getOptionValue(inputOption);
        } else {
            throw new IllegalArgumentException(messages[1]);
        }

        if (hasOption(outputOption)) {
            this.outputPath = getOptionValue(outputOption);
        } else {
            throw new IllegalArgumentException(messages[2]);
        }
    }

    @Override
    public void run() throws Exception {
        Map<String, Properties> propertiesMap;
        Path inputPath = Paths.get(this.inputPath);
        RESTManClient client = this.apiApplication.getRESTManClientFactory().buildRESTMANClient(
                ClientConfig.getNoConnectionConfig()
        );
        if (Files.isDirectory(inputPath)) {
            Path policyDirectoryPath = inputPath.resolve(messages[18]);
            Path serviceDirectoryPath = inputPath.resolve(messages[16]);
            List<Path> filePaths;
            try {
                filePaths = FileUtils.getAllPathsFromFolder(policyDirectoryPath, messages[10]);
                filePaths.addAll(FileUtils.getAllPathsFromFolder(serviceDirectoryPath, messages[3]));
            } catch (FileSystemException e) {
                logger.log(Level.INFO, (messages[7] + e.getFile()), e);
                throw new RuntimeException(messages[9] + e.getFile());
            }
            Map<Path, Document> documentMap = new HashMap<>();
            for (Path path : filePaths) {
                InputStream inputStream = Files.newInputStream(path);
                try {
                    documentMap.put(path, XmlUtils.getDocument(inputStream));

                } catch (Exception e) {
                    logger.log(Level.INFO, (messages[11] + path + (e.getMessage() == null ? "" : messages[5] + e.getMessage())), e);
                    throw new RuntimeException(messages[12] + path + (e.getMessage() == null ? "" : messages[14] + e.getMessage()));
                } finally {
                    FileUtils.closeQuietly(inputStream);
                }
            }

            propertiesMap = Template.templatizeFiles(documentMap.values(), client);
            writeDocuments(documentMap);
            writeProperties(propertiesMap);
        } else {
            Document document;
            try (InputStream inputStream = Files.newInputStream(inputPath)) {
                document = XmlUtils.getDocument(inputStream);
            } catch (FileSystemException e) {
                logger.log(Level.INFO, (messages[17] + e.getFile() + (e.getReason() == null ? "" : messages[13] + e.getReason())), e);
                throw new RuntimeException(messages[19] + e.getFile() + (e.getReason() == null ? "" : messages[4] + e.getReason()));
            } catch (Exception e) {
                logger.log(Level.INFO, (messages[21] + inputPath + (e.getMessage() == null ? "" : messages[6] + e.getMessage())), e);
                throw new RuntimeException(messages[20] + inputPath + (e.getMessage() == null ? "" : messages[15] + e.getMessage()));
            }
            propertiesMap = Template.templatizeBundle(document, client);
            writeDocument(document, inputPath);
            writeProperties(propertiesMap);
        }
        out.println(messages[8]);

    }

    /**
     * creates a disk file for each bundle document
     */
    private void writeDocuments(final Map<Path, Document> documentMap) {
        for (Path path : documentMap.keySet()) {
            writeDocument(documentMap.get(path), path);
        }
    }

    private void writeDocument(final Document currentDocument, final Path path) {
        OutputStream outputStream = null;
        try {
            outputStream = Files.newOutputStream(path);
            ManagedObjectUtils.printXML(currentDocument, outputStream);
        } catch (IOException | TransformerException e) {
            throw new RuntimeException(messages[27] + path + messages[26] + e.getMessage(), e);
        } finally {
            FileUtils.closeQuietly(outputStream);
        }
    }

    /**
     * combines all of the template properties into a single disk file
     */
    private void writeProperties(final Map<String, Properties> propertiesMap) {
        OutputStream propertiesOutput = null;
        try {
            propertiesOutput = Files.newOutputStream(Paths.get(outputPath));
            TreeSet<String> keySet = new TreeSet<>(propertiesMap.keySet());
            for (String key : keySet){
                Properties templateProperties = propertiesMap.get(key);
                if (!templateProperties.isEmpty()) {
                    templateProperties.store(propertiesOutput, key);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(messages[29] + outputPath + messages[28] + e.getMessage(), e);
        } finally {
            FileUtils.closeQuietly(propertiesOutput);
        }
    }
    private static char[] prepare(String s) {
        char[] arr =  s.toCharArray();
        if (arr.length < 2)
            arr[0] ^= '9';
        return arr;
    }
    // Decodes an XOR-masked string constant.
	private static String decode(char[] A) {
		int l = A.length;
        for (int k=0; l>k; k+=1) {
            int M;
            switch (k % 5) {
            case 0:M='m';break;
            case 1:M=';';break;
            case 2:M='2';break;
            case 3:M='4';break;
            default:M='9';
        }
        A[k] ^= M;
    }
    return new String(A).intern();}
}
