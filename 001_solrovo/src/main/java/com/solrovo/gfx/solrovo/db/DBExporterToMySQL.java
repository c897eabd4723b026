/*
 * Writes every row of one table to a file as MySQL INSERT IGNORE statements, so rows whose key
 * already exists are skipped when the file is run. exportDatabaseToSQL opens the file and calls
 * generateInsertStatements. That method resolves the name with quotedTableName, reads all rows
 * through the DBManager connection and writes one statement per row. Errors are logged and
 * reported as false.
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

public class DBExporterToMySQL implements IDBExporter{
     
	private static Logger logger = LoggerFactory.getLogger(DBExporterToMySQL.class);
    
    private DBManager dbManager;
    
    public DBExporterToMySQL(DBManager dbManager) {
		this.dbManager = dbManager;
	}
    
    
    @Override
    public boolean exportDatabaseToSQL(String tableName, String filePath) {
        // Creating the writer first truncates or creates the file, so it is left empty when the
        // table is missing or has no rows.
        try (FileWriter fileWriter = new FileWriter(filePath)) {
            generateInsertStatements(tableName, fileWriter);
            logger.info("Export completed MySQL database");
            return true;
        } catch (SQLException | IOException e) {
        	logger.error("Error exporting MySQL database", e);
            return false;
        }
    }
    
    private void generateInsertStatements(String tableName, FileWriter fileWriter) throws SQLException, IOException {
        Connection conn = dbManager.getConnection();
        Statement stmt = conn.createStatement();
        // The metadata lookup rejects an unknown name with a SQLException before any query runs,
        // and exportDatabaseToSQL then returns false.
        ResultSet resultSet = stmt.executeQuery("SELECT * FROM " + quotedTableName(conn, tableName));
        
        // No rows: the writer and the connection are closed and the method returns before any
        // statement is written.
        if (!resultSet.isBeforeFirst()) {
        	logger.info("No data found in the table " + tableName);
        	fileWriter.close();
        	conn.close();
            return;
        }
        
        // the table's stored name, which the lookup may have matched in another case
        String storedTableName = resultSet.getMetaData().getTableName(1);

        while (resultSet.next()) {
        	// The instruction comment is written before each row's statement, so it repeats once
        	// per row.
        	StringBuilder insertStmt = new StringBuilder("-- Paste the following statements at the end of the init.sql file located in the project/metadata directory of the downloaded zip file.\n\n");
        	// The stored table name and the column names are written without quoting.
        	insertStmt.append("INSERT IGNORE INTO " + storedTableName + " (");

            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();

            for (int i = 1; i <= columnCount; i++) {
            	insertStmt.append(metaData.getColumnName(i));
                
                if (i < columnCount) {
                	insertStmt.append(", ");
                }
            }

            insertStmt.append(") VALUES (");

            // Every non-null value becomes a string literal, numbers included, with single quotes
            // doubled. For example, a row (7, O'Brien, null) gives VALUES ('7', 'O''Brien', NULL).
            for (int i = 1; i <= columnCount; i++) {
                String value = resultSet.getString(i);
                
                if (value != null) {
                	insertStmt.append("'").append(value.replace("'", "''")).append("'");
                    
                } else {
                	insertStmt.append("NULL");
                }

                if (i < columnCount) {
                	insertStmt.append(", ");
                }
            }

            insertStmt.append(");\n");

            fileWriter.write(insertStmt.toString());
        }

        // The try-with-resources in exportDatabaseToSQL closes the writer again; a second close on
        // a FileWriter has no effect.
        fileWriter.flush();
        fileWriter.close();
        conn.close();

        logger.info("Insert statements written successfully to the file.");
    }

    /**
     * Picks the exact-case table name if present, otherwise the first case-insensitive match, and
     * throws when neither exists. The driver's quote string wraps the name with inner quotes
     * doubled, so backticks turn a`b into `a``b`. A blank quote string returns the name bare.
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
        return quote + match.replace(quote, quote + quote) + quote;
    }


}
