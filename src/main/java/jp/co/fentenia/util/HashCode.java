/*
 * Turns a string into the lowercase hex MD5 digest of its UTF-8 bytes, two digits per byte, so the
 * result always has 32 characters.
 */
package jp.co.fentenia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashCode {

	public static String crypt(String str) throws NoSuchAlgorithmException {

		//MD5のハッシュ値を16進数の文字列にする
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
		StringBuffer sb = new StringBuffer();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
