package com.solrovo.gfx.solrovo.db;

import com.solrovo.gfx.solrovo.db.messages.PayloadResponse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens connections to the configured database and runs the generic statements. Each call opens
 * and closes its own connection, so an embedded database with shutdown=true is shut down cleanly
 * after it.
 */
public class DBManager {

	private static Logger logger = LoggerFactory.getLogger(DBManager.class);

	private String user;
	private String password;
	private String url;
	private String databaseName;
	private String identifierQuote;

	public DBManager(String user, String password, String url, String databaseName) {
		this.user = user;
		this.password = password;
		this.url = url;
		this.databaseName = databaseName;
	}

	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * Creates the database on the MySQL server at ip and port (the driver's default port when
	 * null).
	 */
	public static PayloadResponse createDatabase(String ip, String port, String user, String password, String name) {
		String serverUrl = "jdbc:mysql://" + ip + (port != null ? ":" + port : "") + "/";
		try (Connection connection = DriverManager.getConnection(serverUrl, user, password);
				Statement statement = connection.createStatement()) {
			statement.execute("CREATE DATABASE " + quote(connection.getMetaData().getIdentifierQuoteString(), name));
			logger.info("[ database " + name + " created ] - [ OK ]");
			return new PayloadResponse(PayloadResponse.OK).setToDataProperty("database", name);
		} catch (SQLException e) {
			logger.error("error create database", e);
			return new PayloadResponse().setErrorMessage(e.getMessage());
		}
	}

	/**
	 * Wraps the name in the driver's identifier quote string, doubling any embedded quote.
	 */
	public String quoteIdentifier(String name) throws SQLException {
		if (identifierQuote == null) {
			try (Connection connection = getConnection()) {
				identifierQuote = connection.getMetaData().getIdentifierQuoteString();
			}
		}
		return quote(identifierQuote, name);
	}

	private static String quote(String quote, String name) {
		if (quote == null || quote.trim().isEmpty()) {
			return name;
		}
		return quote + name.replace(quote, quote + quote) + quote;
	}

	/**
	 * Rows as column label to text, in the query's column order.
	 */
	public List<Map<String, String>> genericSelect(String name, String query, Object[] parameters, boolean flag) throws SQLException {
		log(name, query, flag);
		List<Map<String, String>> rows = new ArrayList<>();
		try (Connection connection = getConnection();
				PreparedStatement statement = prepare(connection, query, parameters);
				ResultSet resultSet = statement.executeQuery()) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (resultSet.next()) {
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					row.put(metaData.getColumnLabel(i), resultSet.getString(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	public boolean genericExecute(String name, String query, Object[] parameters, boolean flag) throws SQLException {
		log(name, query, flag);
		try (Connection connection = getConnection();
				PreparedStatement statement = prepare(connection, query, parameters)) {
			return statement.execute();
		}
	}

	/**
	 * Binds values[i] as a long when types[i] is "long", else as a string; returns the update
	 * count. A null connection means one of its own.
	 */
	public String genericStatement(Connection connection, String name, String query, String[] types, String[] values) throws SQLException {
		try (Connection own = connection == null ? getConnection() : null;
				PreparedStatement statement = (own != null ? own : connection).prepareStatement(query)) {
			for (int i = 0; i < values.length; i++) {
				if ("long".equals(types[i])) {
					statement.setLong(i + 1, Long.parseLong(values[i]));
				} else {
					statement.setString(i + 1, values[i]);
				}
			}
			return String.valueOf(statement.executeUpdate());
		}
	}

	/**
	 * Inserts the record's columns into the table; returns the generated key, or null when there
	 * is none. A null connection means one of its own.
	 */
	public String genericInsert(Connection connection, String name, String table, Map<String, String> record) throws SQLException {
		List<String> columns = new ArrayList<>();
		List<String> marks = new ArrayList<>();
		for (String column : record.keySet()) {
			columns.add(quoteIdentifier(column));
			marks.add("?");
		}
		String query = "INSERT INTO " + quoteIdentifier(table) + " (" + String.join(", ", columns) + ") VALUES (" + String.join(", ", marks) + ")";
		try (Connection own = connection == null ? getConnection() : null;
				PreparedStatement statement = (own != null ? own : connection).prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
			int i = 1;
			for (String value : record.values()) {
				statement.setString(i++, value);
			}
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				return keys.next() ? keys.getString(1) : null;
			}
		}
	}

	PreparedStatement prepare(Connection connection, String query, Object[] parameters) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(query);
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			statement.setObject(i + 1, parameters[i]);
		}
		return statement;
	}

	private void log(String name, String query, boolean flag) {
		if (flag) {
			logger.info("[ " + name + " ] " + query);
		}
	}
}
