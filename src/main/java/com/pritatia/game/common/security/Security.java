/*
 * Encrypts and decrypts byte arrays and strings with a symmetric cipher in ECB mode with PKCS5
 * padding, turning every failure into a null return. The string forms convert with the platform
 * default charset, run the byte forms with the class's default key, and Base64-encode the
 * ciphertext on the way out and decode it on the way in, so decrypt(String) reverses only what
 * encrypt(String) produced. genCroptyKey stands apart and derives a 24-byte key from a base key
 * and a passphrase.
 */
package com.pritatia.game.common.security;

import com.pritatia.game.common.util.base64.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Security {
	
	private static byte[] defaultKey = {0, 0, 0, 0, 0, 0, 0, 0};
	
	public static byte[] encrypt(byte[] data) {
		return encrypt(data, defaultKey, "DES");
	}
	
	/**
	 * The key length must suit the named algorithm; if it does not, or the cipher is unavailable,
	 * the caught exception makes this return null.
	 */
	public static byte[] encrypt(byte[] data, byte[] key, String algorithm) {
		if (data == null || key == null)
			return null;
		try {
			Key kk = new SecretKeySpec(key, algorithm);
			Cipher enCipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
			enCipher.init(Cipher.ENCRYPT_MODE, kk);
			return enCipher.doFinal(data);
		}catch (Exception e)  {
		}
		return null;
	}
	
	
	public static String encrypt(String str) {
		if (str == null)
			return null;
		
		try {
			return Base64.encodeBase64String(encrypt(str.getBytes()));
		} catch (Exception e) {
		}
		return null;
	}
	
	public static String decrypt(String str) {
		if (str == null)
			return null;
		
		try {
			return new String(decrypt(Base64.decodeBase64(str)));
		} catch (Exception e) {
		}
		return null;
	}
	
	public static byte[] decrypt(byte[] data) {
		return decrypt(data, defaultKey);
	}
	
	/**
	 * Always uses DES, whatever algorithm produced the data, and returns null on a null argument,
	 * a bad key or bad padding.
	 */
	public static byte[] decrypt(byte[] data, byte[] key) {
		if (data == null || key == null) {
			return null;
		}
		
		try {			
			Key k = new SecretKeySpec(key, "DES");
			Cipher deCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			deCipher.init(Cipher.DECRYPT_MODE, k);
			
			return deCipher.doFinal(data);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns null unless baseKey is exactly 24 bytes and keyStr encodes to 8 to 20 bytes.
	 */
	public static byte[] genCroptyKey(byte[] baseKey, String keyStr) {
		if (baseKey == null)
			return null;
		
		byte[] keyTemp = new byte[24];
		byte[] keyBytes = keyStr.getBytes();
		int baseKeySize = baseKey.length;
		int size = keyBytes.length;
		
		if (baseKeySize != 24 || size < 8 || size > 20) {
			return null;
		}

		int dif = baseKeySize - size; /** 需要补的字符数 */

		/** 前size个 */
		for (int i = 0; i < keyBytes.length; i++) {
			keyTemp[i] = keyBytes[i];
		}

		/** 填充多余的 */
		int count = 1;
		// Repeats the passphrase until all 24 bytes are filled; with 10 bytes, the first pass
		// fills 10 to 19, dif drops from 14 to 4, and the last pass copies bytes 0 to 3 into 20 to
		// 23.
		while (dif > 0) {
			if (dif > size) {
				for (int i = 0; i < size; i++) {
					keyTemp[size*count+i] = keyBytes[i];
				}
				count ++;
				dif -= size;
			}else {
				for (int i = 0; i < dif; i++) {
					keyTemp[size*count+i] = keyBytes[i];
				}
				dif = 0;
			}
		}
		
		/** 加密转换 */
		byte[] key = new byte[24];
		for (int i = 0; i < baseKeySize; i++) {
			// Cycles through AND, OR and XOR by position: index 0, 3, 6 use AND, index 1, 4, 7 use
			// OR, and index 2, 5, 8 use XOR.
			switch ((i + 1) % 3) {
			case 1:
				/** 与操作 */
				key[i] = (byte) (baseKey[i] & keyTemp[i]);
				break;
			case 2:
				/** 或操作 */
				key[i] = (byte) (baseKey[i] | keyTemp[i]);
				break;
			case 0:
				/** 异或 */
				key[i] = (byte) (baseKey[i] ^ keyTemp[i]);
				break;
			}
		}
		return key;
	}
}
