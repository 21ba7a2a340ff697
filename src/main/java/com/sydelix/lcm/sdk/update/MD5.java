package com.sydelix.lcm.sdk.update;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class MD5 {

	/**
	 * Hex MD5 of the text's UTF-8 bytes, for example "" gives
	 * "d41d8cd98f00b204e9800998ecf8427e".
	 */
	public static String encode2Hex(String text) {
		MessageDigest md = getDigest();
		md.update(text.getBytes(Charset.forName("UTF-8")));
		return toHex(md.digest());
	}

	/**
	 * Hex MD5 of the file's content, or null when the file cannot be read.
	 */
	public static String fileCheckSum(String filePath) {
		MessageDigest md = getDigest();
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			return toHex(md.digest());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static MessageDigest getDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5.
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] digest) {
		// %032x pads back the leading zeros that BigInteger drops.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
