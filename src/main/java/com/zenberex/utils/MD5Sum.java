/*
 * Turns a byte array into its MD5 hex digest, returning null after printing the stack trace if
 * hashing fails.
 */
package com.zenberex.utils;

import java.security.MessageDigest;

public class MD5Sum {
	// the MD5 of the bytes as 32 lowercase hex digits
	public static String getByteArrayMD5Sum(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuffer strBuff = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// The & 0xff stops negative bytes from sign-extending, so -1 gives "ff" and every
				// byte gives exactly two digits.
				strBuff.append(String.format("%02x", digest[i] & 0xff));
			}
			return strBuff.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
