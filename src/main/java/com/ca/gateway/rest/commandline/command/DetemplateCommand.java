package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.api.FileUtils;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.Template;
import com.ca.gateway.rest.api.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.apache.commons.cli.Options;
import org.w3c.dom.Document;

public class DetemplateCommand extends Command {

	private static final Logger logger = Logger.getLogger(DetemplateCommand.class
			.getName());

	private String directoryPath = null;
	private String inputPath = null;
	private boolean checkReferences;
	private final GMUOption directoryOpt = new GMUOption("",
			messages[19], true, messages[20]) {

		static final long serialVersionUID = 1555064237830447823L;

		private static final String argName = decodeString(toXorChars("CN6,&JUz-oW"));
		{

			setArgName(argName);
		}

		private static char[] toXorChars(String s) {
			char[] chars = s.toCharArray();
			if (chars.length < 2) {
				chars[0] ^= 6;
			}
			return chars;
		}

		private static String decodeString(final char[] chars) {
			final int length = chars.length;
			for (int i = 0; length > i; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 37;
					break;
				case 1:
					key = 39;
					break;
				case 2:
					key = 90;
					break;
				case 3:
					key = 73;
					break;
				default:
					key = 6;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	};
	private final GMUOption inputOpt = new GMUOption("",
			messages[21], true, messages[23]) {
		static final long serialVersionUID = -5982357213962346815L;

		private static final String argName = decodeString(toXorChars(":O\u000ew"));
		{
			setArgName(argName);
		}

		private static char[] toXorChars(String s) {
			char[] chars = s.toCharArray();
			if (chars.length < 2) {
				chars[0] ^= 59;
			}
			return chars;
		}

		private static String decodeString(final char[] chars) {
			final int length = chars.length;
			for (int i = 0; length > i; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 92;
					break;
				case 1:
					key = 38;
					break;
				case 2:
					key = 98;
					break;
				case 3:
					key = 18;
					break;
				default:
					key = 59;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	};
	private final GMUOption noCheckOpt = new GMUOption(
			messages[22], messages[18]);

	@Override
	public String getCommandLineName() {
		return messages[0];
	}

	@Override
	protected Options getOptions() {
		Options options = super.getOptions();
		options.addOption(directoryOpt);
		options.addOption(inputOpt);
		options.addOption(noCheckOpt);
		return options;
	}

	@Override
	protected void init() {

		if (hasOption(directoryOpt)) {
			directoryPath = getOptionValue(directoryOpt);
		} else {
			throw new IllegalArgumentException(messages[17]);
		}

		if (hasOption(inputOpt)) {
			inputPath = getOptionValue(inputOpt);
		} else {
			throw new IllegalArgumentException(messages[16]);
		}

		checkReferences = !hasOption(noCheckOpt);
	}

	@Override
	public void run() throws Exception {

		Properties props = new Properties();
		try (InputStream is = Files.newInputStream(Paths.get(inputPath))) {
			props.load(is);
		} catch (IOException e) {
			throw new RuntimeException(messages[11] + inputPath
					+ messages[9] + e.getMessage(), e);
		}

		List<Path> filePaths = new ArrayList<>();
		Path path = Paths.get(directoryPath);
		if (Files.isDirectory(path)) {
			Path servicesFolder = path.resolve(messages[7]);
			Path policiesFolder = path.resolve(messages[5]);
			filePaths
					.addAll(FileUtils.getAllPathsFromFolder(servicesFolder,
							messages[14]));
			filePaths
					.addAll(FileUtils.getAllPathsFromFolder(policiesFolder,
							messages[10]));
		} else {
			filePaths.add(path);
		}

		Map<Path, Document> documents = new HashMap<>();

		int changesMadeCount = 0;

		for (Path filePath : filePaths) {
			try {
				Document document = XmlUtils.getDocument(Files
						.newInputStream(filePath));
				changesMadeCount += Template.detemplatize(document, props);
				documents.put(filePath, document);
			} catch (Exception e) {
				throw new RuntimeException(messages[6]
						+ filePath + messages[13] + e.getMessage(), e);
			}
		}

		if (checkReferences) {
			reportTemplateReferences(documents.values());
		}

		writeDocuments(documents);

		out.println(messages[12] + changesMadeCount
				+ messages[15]);
		out.println(messages[8]);
	}

	private void writeDocuments(Map<Path, Document> documents) {
		for (Path path : documents.keySet()) {
			OutputStream fileOutput = null;
			try {
				fileOutput = Files.newOutputStream(path);
				ManagedObjectUtils.printXML(documents.get(path),
						fileOutput);
			} catch (IOException | TransformerException e) {
				throw new RuntimeException(messages[1]
						+ path + messages[2]
						+ e.getMessage(), e);
			} finally {
				FileUtils.closeQuietly(fileOutput);
			}
		}
	}

	private boolean reportTemplateReferences(Collection<Document> documents)
			throws Exception {
		List<String> references = new ArrayList<>();
		for (Document doc : documents) {
			references.addAll(Template.checkTemplateReferences(doc));
		}
		if (!references.isEmpty()) {
			out.println(messages[3]);
			for (String reference : references) {
				out.println(reference);
			}
			logger.info(messages[4] + Arrays.toString(references
					.toArray()));
			return true;
		} else {
			return false;
		}
	}
	private static final String[] messages = new String[]{fromXorChars(toXorChars("ax6r\u0013uq#c\u001b")), fromXorChars(toXorChars("Fr7{\u001a%s-c^ro+c\u001b%")), fromXorChars(toXorChars("?=")), fromXorChars(toXorChars("Qu'7\u001cps&{\u001b%n6~\u0012i=*v\r%i'z\u000ei|6r^wx$r\u000c`s!r\r?")), fromXorChars(toXorChars("Qx/g\u0012di'7\u000c`{'e\u001bk~'d^ix$cD%")), fromXorChars(toXorChars("li'z\r*m-{\u0017ft'd")), fromXorChars(toXorChars("Fr7{\u001a%s-c^ax6r\u0013uq#c\u0017\u007fxb")), fromXorChars(toXorChars("li'z\r*n'e\u0008l~'d")), fromXorChars(toXorChars("Qu'7\u001cps&{\u001b%j#d^ax6r\u0013uq#c\u0017\u007fx&9")), fromXorChars(toXorChars("?=")), fromXorChars(toXorChars("/3:z\u0012")), fromXorChars(toXorChars("Fr7{\u001a%s-c^wx#s^qu'7\u000ewr2r\u000cqt'd^ct.r^")), fromXorChars(toXorChars("Wx2{\u001ffx&7")), fromXorChars(toXorChars("?=")), fromXorChars(toXorChars("/3:z\u0012")), fromXorChars(toXorChars("%i'z\u000ei|6r^wx$r\u000c`s!r\r+")), fromXorChars(toXorChars("Qu'7S(m0x\u000e`o6~\u001bv=-g\nlr,7\u0017v=0r\u000fpt0r\u001a+")), fromXorChars(toXorChars("Qu'7S(\u007f7y\u001aixbx\u000eqt-y^lnbe\u001bth+e\u001ba3")), fromXorChars(toXorChars("arby\u0011q=0r\u000ejo67\n`p2{\u001fqxbe\u001bcx0r\u0010fx17\nm|67\u001fwxb{\u001bci")), fromXorChars(toXorChars("gh,s\u0012`")), fromXorChars(toXorChars("gh,s\u0012`=$~\u0012`=-e^gh,s\u0012`=&~\u000c`~6x\u000c|=6x^ax6r\u0013uq#c\u0017\u007fxy7\u0017q=+d^wx5e\u0017qi'y^lsbg\u0012d~'")), fromXorChars(toXorChars("uo-g\u001bwi+r\r")), fromXorChars(toXorChars("kr\u0016r\u0013uq#c\u001bFu't\u0015")), fromXorChars(toXorChars("uo-g\u001bwi+r\r%{+{\u001b%j+c\u0016%i*r^qx/g\u0012di'7\u0008dq7r\r"))};

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 126;
		}
		return chars;
	}

	// XORs each character with a key cycling over five values
	private static String fromXorChars(final char[] chars) {
		final int length = chars.length;
		for (int i = 0; length > i; i++) {
			int key;
			switch (i % 5) {
				case 0:
                    key = 5;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 126;
                    break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
