package edu.si.ocio.edan.repo.identity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.Ostermiller.util.Base64;

/**
 * The SHA-1 signing of API requests, computed as ApiRequest signs them: the lowercase hex SHA-1
 * of the UTF-8 bytes of the text, and that hex text in Base64.
 */
public class SimpleSHA1 {

	public static String SHA1(String text) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(text.getBytes(StandardCharsets.UTF_8));
		return toHex(md.digest());
	}

	public static String SHA1plusBase64(String text) throws NoSuchAlgorithmException {
		return Base64.encode(SHA1(text));
	}

	static String toHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			buf.append(String.format("%02x", b));
		}
		return buf.toString();
	}
}
