/*
 * Writes every row of one table to a file as HSQLDB MERGE statements, each of which inserts its
 * row only when no row with the same id exists. exportDatabaseToSQL opens the file and passes it
 * to generateMergeStatements. That method resolves the table name with quotedTableName, queries
 * all rows through the DBManager connection and writes one statement per row. Any SQLException or
 * IOException is logged and turned into a false result.
 */
package com.solrovo.gfx.solrovo.db;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBExporterToHSQL implements IDBExporter {
    
	private static Logger logger = LoggerFactory.getLogger(DBExporterToHSQL.class);
      
    /**
     * Supplies the connection; each export takes one and closes it at the end of the empty-table
     * and normal paths.
     */
    private DBManager dbManager;
    
    
    public DBExporterToHSQL(DBManager dbManager) {
		this.dbManager = dbManager;
	}


	@Override
    public boolean exportDatabaseToSQL(String tableName, String filePath) {
        // Opening the writer first creates or truncates the file, so it is left empty when the
        // table is missing or has no rows. generateMergeStatements also closes the writer; a
        // second close on a FileWriter has no effect.
        try (FileWriter fileWriter = new FileWriter(filePath)) {
            generateMergeStatements(tableName, fileWriter);
            logger.info("Export completed HSQL database");
            return true;
        } catch (SQLException | IOException e) {
        	logger.error("Error exporting HSQL database", e);
            return false;
        }
    }
    
    private void generateMergeStatements(String tableName, FileWriter fileWriter) throws SQLException, IOException {
        Connection conn = dbManager.getConnection();
        Statement stmt = conn.createStatement();
        // The name is checked against the database metadata first, so an unknown table fails with
        // a SQLException before any query runs.
        ResultSet resultSet = stmt.executeQuery("SELECT * FROM " + quotedTableName(conn, tableName));
        
        // isBeforeFirst is false only when the result has no rows. The writer and the connection
        // are closed before the early return.
        if (!resultSet.isBeforeFirst()) {
        	logger.info("No data found in the table \"" + tableName + "\"");
        	fileWriter.close();
        	conn.close();
            return;
        }
        
        // The match key is always the literal column id, whatever the table's real key is.
        String primaryKeyColumn = "id";
        // the table's stored name, which the lookup may have matched in another case
        String storedTableName = resultSet.getMetaData().getTableName(1);
        
        while (resultSet.next()) {
        	// The same instruction comment is written before each row's statement, so it appears
        	// once per row in the file.
        	StringBuilder mergeStmt = new StringBuilder("-- Paste the following statements at the end of the init.sql file located in the project/metadata directory of the downloaded zip file.\n\n");
            mergeStmt.append("MERGE INTO \"" + storedTableName + "\" AS target\n").append("USING (SELECT ");

            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            StringBuilder valuesClause = new StringBuilder();
            // Each value becomes a string literal aliased to its column, with single quotes
            // doubled. For example, O'Brien is written 'O''Brien' AS "name", and a null becomes
            // NULL AS "name".
            for (int i = 1; i <= columnCount; i++) {
                String columnName = metaData.getColumnName(i);
                String value = resultSet.getString(i);
                
                if (value != null) {
                	valuesClause.append("'").append(value.replace("'", "''")).append("' AS \"" + columnName + "\"");
                    
                } else {
                	valuesClause.append("NULL AS \"" + columnName + "\"");
                }

                if (i < columnCount) {
                	valuesClause.append(", ");
                }
            }
         
            mergeStmt.append(valuesClause);
            // Selecting from the one-row table VALUES(1) turns the aliased literals into a
            // single-row source named vals.
            mergeStmt.append(" FROM (VALUES(1))) AS vals\n");
            mergeStmt.append("ON target.\"").append(primaryKeyColumn).append("\" = vals.\"").append(primaryKeyColumn).append("\"\n");
            // There is no WHEN MATCHED branch, so a row whose id is already present is left
            // unchanged.
            mergeStmt.append("WHEN NOT MATCHED THEN\n");
            mergeStmt.append("    INSERT (");

            for (int i = 1; i <= columnCount; i++) {
            	mergeStmt.append("\"").append(metaData.getColumnName(i)).append("\"");
                
                if (i < columnCount) {
                	mergeStmt.append(", ");
                }
            }

            mergeStmt.append(") VALUES (");

            for (int i = 1; i <= columnCount; i++) {
                String value = resultSet.getString(i);
                
                if (value != null) {
                	mergeStmt.append("'").append(value.replace("'", "''")).append("'");
                    
                } else {
                	mergeStmt.append("NULL");
                }

                if (i < columnCount) {
                	mergeStmt.append(", ");
                }
            }

            mergeStmt.append(");\n");

            fileWriter.write(mergeStmt.toString());
        }

        fileWriter.flush();
        fileWriter.close();
        conn.close();

        logger.info("Merge statements written successfully to the file.");
    }

    /**
     * An exact-case match ends the scan at once; otherwise the first case-insensitive match is
     * kept. If nothing matches, a SQLException is thrown.
     */
    private String quotedTableName(Connection conn, String tableName) throws SQLException {
        DatabaseMetaData dbMetaData = conn.getMetaData();
        String match = null;
        try (ResultSet tables = dbMetaData.getTables(conn.getCatalog(), null, "%", new String[] {"TABLE"})) {
            while (tables.next()) {
                String name = tables.getString("TABLE_NAME");
                if (name != null && name.equals(tableName)) {
                    match = name;
                    break;
                }
                if (match == null && name != null && name.equalsIgnoreCase(tableName)) {
                    match = name;
                }
            }
        }
        if (match == null) {
            throw new SQLException("Table not found: " + tableName);
        }
        String quote = dbMetaData.getIdentifierQuoteString();
        if (quote == null || quote.trim().isEmpty()) {
            return match;
        }
        // Embedded quote characters are doubled, so with the quote " a table a"b becomes "a""b". A
        // blank quote string means the driver does not support quoting, and the bare name is
        // returned.
        return quote + match.replace(quote, quote + quote) + quote;
    }


  
}
