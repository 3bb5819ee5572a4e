/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters, two per
 * digest byte.
 */
package com.valritia.productions.gardenworld.maap.utils;

import java.security.MessageDigest;

/**
 * 密码传输编码：UTF-8 文本的 MD5 十六进制摘要（小写）
 */
public class CryptoTools {

	public static String encode(String plain) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff maps a negative byte into 0–255, so -1 prints as ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
