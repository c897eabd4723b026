/*
 * Holds a database name, its tables and the encrypted access data from which the name can be
 * derived.
 */
package com.solrovo.gfx.solrovo.db;

import java.util.List;

public class Model {

	private DatabaseAccess databaseAccess;
	private String databaseName;	
	private List<Table> tables;
	


	public DatabaseAccess getDatabaseAccess() {
		return databaseAccess;
	}

	public void setDatabaseAccess(DatabaseAccess databaseAccess) {
		this.databaseAccess = databaseAccess;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public List<Table> getTables() {
		return tables;
	}

	public void setTables(List<Table> tables) {
		this.tables = tables;
	}
	
	
	public void setNameOfDB() {
		String name;
		// A non-blank BXY_DATA_SOURCE_DB_NAME wins. Otherwise the name is the decrypted access
		// data, and databaseAccess must then be set. The decrypted value is null when the list
		// holds fewer than three entries or decryption fails.
		name = System.getenv("BXY_DATA_SOURCE_DB_NAME")!=null ? !System.getenv("BXY_DATA_SOURCE_DB_NAME").trim().isEmpty() ? System.getenv("BXY_DATA_SOURCE_DB_NAME") : databaseAccess.decryptDbAccess() : databaseAccess.decryptDbAccess();
		setDatabaseName(name);
	}
	
	@Override
	public String toString() {
		return "Model [database=" + databaseName + ", tables=" + tables + "]";
	}
	
	
}
