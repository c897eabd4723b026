package com.solrovo.gfx.solrovo.db;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAccess {

	/*encrypted access is a list of 3 String: the encrypted data, the initialization vector, and the key for the AES algorithm*/
	/*[String encryptedData, String vector, String key]*/
	private List<String> encryptedAccess = new ArrayList<String>();

	public List<String> getEncryptedAccess() {
		return encryptedAccess;
	}

	public void setEncryptedAcces(List<String> encryptedAccess) {
		this.encryptedAccess = encryptedAccess;
	}
	
	/**
	 * Returns null when fewer than three entries exist or decryption throws anything. Entries
	 * beyond the third are ignored.
	 */
	public String decryptDbAccess() {
		try {
			if(encryptedAccess.size()<3)return null;
			String data = encryptedAccess.get(0);
			String vector = encryptedAccess.get(1);
			String key = encryptedAccess.get(2);
			return AESDecrypt.decrypt(data, vector, key);
		}
		catch(Exception ex) {
			return null;
		}
		
	}
	
	
}
