/*
 * Exports one table to a SQL file and reports success as a boolean.
 */
package com.solrovo.gfx.solrovo.db;

public interface IDBExporter {
	boolean exportDatabaseToSQL(String tableName, String filePath);
}
