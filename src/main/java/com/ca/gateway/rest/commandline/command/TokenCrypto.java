package com.ca.gateway.rest.commandline.command;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts byte payloads into URL-safe text tokens and back.
 *
 * Each token starts with a random prefix; both the key and the IV are derived from that prefix
 * through message digests.
 */
public final class TokenCrypto {

	private static final Charset charset = Charset.forName(xorDecode(prepareChars("=Bi~y")));

	private static final SecureRandom random = new SecureRandom();

	private TokenCrypto() {
	}


	private static final String[] messages ={
		xorDecode(prepareChars(")S||\u0002*U\u0000\u0003\n+E\u001a\u0003 \u000crF=&")),
		xorDecode(prepareChars("=xN1-\r6[<a\rxL!8\u0018b\u0015s")),
		xorDecode(prepareChars("=xN1-\r6[<a\u000csL!8\u0018b\u0015s")),
		xorDecode(prepareChars("!xY2-\u0001r\u000f'.\u0003sAia\rn_6\"\u001csKs}\u0018dJ5(\u0010(\u0015o\"\u0001fG63HbJ+5V")),
		xorDecode(prepareChars("!xY2-\u0001r\u000f'.\u0003sAia\r{_'8Hf]6'\u0001n")),
		xorDecode(prepareChars("!xY2-\u0001r\u000f'.\u0003sAia\u000b\u007f_;$\u001a6[69\u001c6[<.HeG<3\u001c")),
		xorDecode(prepareChars("\u0013")),
		xorDecode(prepareChars("\u0014")),
		xorDecode(prepareChars("U+")),
		xorDecode(prepareChars(";^n~s] ")),
		xorDecode(prepareChars("3+s \u001c")),
		xorDecode(prepareChars("\u001as\\',\u0009x\u00020-\u00016[<*\rx\u000f8$\u0011")),
		xorDecode(prepareChars(")S|")),
		xorDecode(prepareChars(";^n~s] "))
	};

	/**
	 * Encrypts a payload into a token made of a random prefix followed by the encoded ciphertext.
	 */
	public static String encrypt(byte[] plaintext) {
		try {
			byte[] saltPrefix = new byte[8];
			random.nextBytes(saltPrefix);
			String prefix = base64UrlEncode(saltPrefix);

			Key key = deriveKey(prefix);
			byte[] iv = hashPrefix(prefix);

			byte[] ciphertext = encryptWithIv(key, iv, plaintext);
			return prefix + ":" + base64UrlEncode(ciphertext);
		} catch (GeneralSecurityException | IOException e) {
			throw new RuntimeException(messages[1] + e.getMessage(), e);
		}
	}

	/**
	 * Decrypts a token from {@link #encrypt(byte[])}
	 */
	public static byte[] decrypt(String token) throws IOException {
		try {
			String[] parts = token.split(messages[6]);
			if (parts.length != 2) {
				throw new IOException(messages[3]);
			}

			String saltPrefix = parts[0];
			if (saltPrefix.length() < 1) {
				throw new IOException(messages[4]);
			}

			byte[] iv = hashPrefix(saltPrefix);
			byte[] ciphertext = base64UrlDecode(parts[1]);

			if (ciphertext.length < 16) {
				throw new IOException(messages[5]);
			}

			Key key = deriveKey(saltPrefix);
			return decryptWithIv(key, iv, ciphertext);
		} catch (GeneralSecurityException e) {
			throw new IOException(messages[2] + e.getMessage(), e);
		}
	}


	static Key deriveKey(String saltPrefix)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance(messages[13]);
		digest.update(saltPrefix.getBytes(charset));
		digest.update(messages[11].getBytes(charset));

		byte[] hash = digest.digest();
		return new SecretKeySpec(hash, 0, 16, messages[12]);
	}

	private static byte[] hashPrefix(String saltPrefix) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance(messages[9]);
		digest.update(saltPrefix.getBytes(charset));
		byte[] hash = digest.digest();
		byte[] iv=new byte[16];
		System.arraycopy(hash, 0, iv, 0, 16);
		return iv;
	}

	/**
	 * Encodes bytes as base64 with + and / swapped for - and _.
	 */
	static String base64UrlEncode(byte[] bytes) {
		return Base64.getMimeEncoder()
				.encodeToString(bytes)
				.replace('+', '-')
				.replace('/', '_')
				.replaceAll(messages[10], "");
	}

	/**
	 * Maps - and _ back to + and /, appends a suffix chosen by the length modulo 4, then decodes
	 * with the MIME decoder.
	 */
	static byte[] base64UrlDecode(String text) throws IOException {
		String suffix;
		switch (text.length() % 4) {
			case 0:
				suffix = "";
				break;
			case 1:
				suffix = messages[7];
				break;
			case 2:
				suffix = messages[8];
				break;
			default:
				suffix = "";
				break;
		}
		String normalized =
				text.replace('-', '+')
				.replace('_', '/')
				+ suffix;

		return Base64.getMimeDecoder().decode(normalized);
	}

	static Cipher newCipher()
			throws NoSuchPaddingException,
			NoSuchAlgorithmException {
		return Cipher.getInstance(messages[0]);
	}

	static byte[] encryptWithIv(Key key, byte[] iv, byte[] plaintext)
			throws NoSuchPaddingException,
			NoSuchAlgorithmException,
			InvalidKeyException,
			BadPaddingException,
			IllegalBlockSizeException,
			InvalidAlgorithmParameterException {
		Cipher cipher = newCipher();
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv), random);
		return cipher.doFinal(plaintext);
	}

	static byte[] decryptWithIv(Key key, byte[] iv, byte[] ciphertext)
			throws NoSuchPaddingException,
			NoSuchAlgorithmException,
			InvalidAlgorithmParameterException,
			InvalidKeyException,
			BadPaddingException,
			IllegalBlockSizeException {
		Cipher cipher = newCipher();
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		return cipher.doFinal(ciphertext);
	}

	// Flips the first char of strings shorter than two chars before decoding.
	private static char[] prepareChars(String str)
	{
		char[] chars = str.toCharArray();
		if(chars.length<2)
		{
			chars[0]^=0x41;
		}
		return chars;
	}

	// XORs each char in place with a repeating five-value key and interns the result.
	private static String xorDecode(char[] chars)
	{
		for(int i=0;chars.length>i;i++)
		{
			chars[i]^=(i%5==0)?0x68:(i%5==1)?0x16:(i%5==2)?0x2f:(i%5==3)?0x53:0x41;
		}
		return new String(chars).intern();
	}
}
