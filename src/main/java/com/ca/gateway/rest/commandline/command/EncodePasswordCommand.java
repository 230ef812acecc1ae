package com.ca.gateway.rest.commandline.command;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.cli.Options;

public class EncodePasswordCommand extends Command {
	private static final String label; 

	private static final String[] messages;

	private final BufferedReader reader;
	
	private String password;
	
	public EncodePasswordCommand() {
		this(System.in);
	}
	
	/**
	 * @param is the input stream containing the password to be encoded
	 */
	public EncodePasswordCommand(InputStream is) {
		this.reader = new BufferedReader(new InputStreamReader(is)); 
	}
	
	@Override
	public String getCommandLineName() {
		return messages[4];
	}

	@Override
	protected Options getOptions() {
		Options options = super.getOptions();
		options.addOption(passwordOption);
		return options;
	}

	@Override
	protected void init() {
		String value = getOptionValue(passwordOption);
		if (value != null) {
			password = value;
		} else {
			out.println(messages[1]);
			try {
				baos.writeTo(System.out);
				baos.reset();
			} catch (IOException e) {
				throw new IllegalArgumentException(messages[2] + e.getMessage());
			}
			Console console = System.console();
			if (console != null) {
				password = new String(console.readPassword());
			} else {
				try {
					password = reader.readLine();
				} catch (IOException e) {
					throw new IllegalArgumentException(messages[0] + e.getMessage());
				}
			}
		}
	}

	@Override
	protected void run() throws Exception {
		out.println(TokenCrypto.encrypt(password.getBytes(messages[3])));
	}
	
	private static final GMUOption passwordOption;
	
	static {
		messages = new String[5];
		label = fromXorChars(toXorChars("8H5\u000e&\u0018Bv\u0011#\u000eU!\u000e0\u0019"));
		messages[0] = fromXorChars(toXorChars("(H7\u0003.\u0018\u0006\"\u000eb\u000fC7\u0005b\u0009N3A2\u001cU%\u0016-\u000fBlA"));
		messages[1] = fromXorChars(toXorChars("-G%\u00125\u0012T2A6\u0012\u00063\u000f!\u0012B3["));
		messages[2] = fromXorChars(toXorChars("(H7\u0003.\u0018\u0006\"\u000eb\u000eN9\u0016b\u0009N3A2\u000fI;\u00116G\u0006"));
		messages[3] = fromXorChars(toXorChars("(r\u0010Lz"));
		messages[4] = fromXorChars(toXorChars("\u0018H5\u000e&\u0018v7\u00121\nI$\u0005"));
		
		passwordOption = new GMUOption("", fromXorChars(toXorChars("\rG%\u00125\u0012T2")), true, fromXorChars(toXorChars("-G%\u00125\u0012T2A6\u0012\u00063\u000f!\u0012B3Aj\rT9\u000c2\u0009C2A$\u0012Tv\u0016*\u0018Hv\u000f-]P7\r7\u0018\u0006?\u0012b\u001aO \u0004,T"))) {
			static final long serialVersionUID = 8017899682873238119L;
			private static final String argName = decodeChars(stringToChars(",x4p\u00003k#"));
			
			{
				setArgName(argName);
				setOptionalArg(true);
			}

			private static char[] stringToChars(String s) {
				char[] chars = s.toCharArray();
				if (chars.length < 2) {
					chars[0] ^= 0x77;
				}
				return chars;
			}

			// XOR-decodes an obfuscated string literal with a five-byte key
			private static String decodeChars(char[] chars) {
				for (int i = 0, length = chars.length; i < length; i++) {
					char c = chars[i];
					switch (i % 5) {
					case 0: c ^= 0x5c; break;
					case 1: c ^= 0x19; break;
					case 2: c ^= 0x47; break;
					case 3: c ^= 0x03; break;
					default: c ^= 0x77;
					}
					chars[i] = c;
				}
				return new String(chars).intern();
			}
		};
	}
	
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x42;
		}
		return chars;
	}
	
	// XOR-decodes an obfuscated string literal with a five-byte key
	private static String fromXorChars(char[] charsIn) {
		char[] chars = charsIn;
		for (int i = 0, length = chars.length; i < length; i++) {
			char c = chars[i];
			switch (i % 5) {
			case 0: c ^= 0x7d; break;
			case 1: c ^= 0x26; break;
			case 2: c ^= 0x56; break;
			case 3: c ^= 0x61; break;
			default: c ^= 0x42;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}
}
