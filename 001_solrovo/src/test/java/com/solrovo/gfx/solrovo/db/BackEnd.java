/*
 * Plays the calling back end for the tests: it writes the config the library reads, encodes
 * requests as Base64 and reads JSON responses back from disk.
 */
package com.solrovo.gfx.solrovo.db;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * What a back end does around the library: ../controller/config.json with the model, Base64
 * requests, response.json.
 */
class BackEnd {

	/** Writes a model whose database name is AES-encrypted, and whose base table is users. */
	static void writeConfig(String databaseName) throws Exception {
		// A fresh random 16-byte key and vector on each call give AES-128 access that decrypts to
		// the given name.
		byte[] key = new byte[16];
		byte[] vector = new byte[16];
		new SecureRandom().nextBytes(key);
		new SecureRandom().nextBytes(vector);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(vector));
		Base64.Encoder encoder = Base64.getEncoder();
		// The order is ciphertext, vector, key, each in Base64, the same order AESDecrypt.decrypt
		// takes them.
		String access = "\"" + encoder.encodeToString(cipher.doFinal(databaseName.getBytes(StandardCharsets.UTF_8))) + "\", \""
				+ encoder.encodeToString(vector) + "\", \"" + encoder.encodeToString(key) + "\"";
		Path config = Paths.get("../controller/config.json");
		Files.createDirectories(config.getParent());
		// The path is relative to the working directory. The config has an empty methods list and
		// users as its only table, which makes users the base table.
		Files.writeString(config, "{\"methods\": [], \"model\": {\"databaseAccess\": {\"encryptedAccess\": [" + access
				+ "]}, \"tables\": [{\"name\": \"users\"}]}}");
	}

	static String request(String json) {
		return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	static JsonObject response(String file) throws Exception {
		return JsonParser.parseString(Files.readString(Paths.get(file))).getAsJsonObject();
	}

	static JsonObject parse(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}

	/**
	 * Runs raw SQL through the DBManager of a fresh service without logging; any SQLException
	 * reaches the test.
	 */
	static void sql(String query) throws Exception {
		new SolrovoSqlService().getDbManager().genericExecute("test", query, null, false);
	}
}
