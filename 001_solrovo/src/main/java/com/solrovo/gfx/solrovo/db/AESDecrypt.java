/*
 * Turns the three Base64 texts of an encrypted access entry back into UTF-8 plain text with a
 * single AES decryption.
 */
package com.solrovo.gfx.solrovo.db;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the model's encrypted database access: AES/CBC/PKCS5Padding, data, vector and key in
 * Base64.
 */
public class AESDecrypt {

	public static String decrypt(String data, String vector, String key) throws Exception {
		Base64.Decoder decoder = Base64.getDecoder();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The decoded key length picks AES-128, 192 or 256; the vector must decode to 16 bytes.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decoder.decode(key), "AES"), new IvParameterSpec(decoder.decode(vector)));
		return new String(cipher.doFinal(decoder.decode(data)), StandardCharsets.UTF_8);
	}
}
