/*
 * Hashes text with MD5 and renders the digest as lower-case hexadecimal.
 */
package com.bellatro.tcrm.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具类
 *
 */
public class EncryptionUtil {

	/**
	 * MD5 of the UTF-8 text as 32 lower-case hex digits, e.g. "123456" gives
	 * "e10adc3949ba59abbe56e057f20f883e".
	 */
	public static String toMd5Digest(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first. Masking with 0xF drops sign
				// extension, so byte 0xE1 gives "e" then "1".
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide both MD5 and UTF-8, so these are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
