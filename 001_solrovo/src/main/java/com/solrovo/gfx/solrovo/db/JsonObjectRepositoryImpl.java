/*
 * Maps rows of the configured base table to and from Gson JsonObjects; every SQL string is built
 * here and run through the shared DBManager. Reads go through select, which opens its own
 * connection, binds the parameters and turns each row into a JsonObject. Writes go through
 * DBManager.genericInsert, genericStatement or genericExecute. Each identifier passes through
 * quoted, which uses the driver's quote string, while filter and record values travel as bound
 * parameters. Schema calls build DDL from the given names and type texts and run it via execute.
 */
package com.solrovo.gfx.solrovo.db;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records as JsonObjects, one member per column label. SQL runs on the base table unless a table
 * is passed; identifiers are quoted and values are parameters.
 */
public class JsonObjectRepositoryImpl implements GenericRepository<JsonObject, Long> {

	/**
	 * These are the only comparison texts findMany accepts. The operator is spliced into the SQL
	 * rather than bound, so anything else, such as "; DROP", is refused with SQLException.
	 * Matching happens after trimming and upper-casing, so "like" passes as LIKE.
	 */
	private static final List<String> OPERATORS = Arrays.asList("=", "<>", "<", "<=", ">", ">=", "LIKE");

	private DBManager dbManager;
	/**
	 * Table used by every record read and write, except findByCustom and countRows, which take
	 * their own query text, and the schema calls, which take their own names.
	 */
	private String baseTable;

	public JsonObjectRepositoryImpl(DBManager dbManager, String baseTable) {
		this.dbManager = dbManager;
		this.baseTable = baseTable;
	}

	@Override
	public JsonObject findById(Long id) throws SQLException {
		// The id is bound as a parameter; only the first row is used, and an empty result gives
		// null.
		List<JsonObject> rows = select("SELECT * FROM " + quoted(baseTable) + " WHERE " + quoted("id") + " = ?", null, id);
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Override
	public List<JsonObject> findAll() throws SQLException {
		return select("SELECT * FROM " + quoted(baseTable), null);
	}

	/**
	 * filters gives one "column = ?" each; joinTables one "column operator ?" per inner entry, e.g.
	 * {"age": {">": "30"}}.
	 */
	@Override
	public List<JsonObject> findMany(List<String> columnsSelect, Map<String, String> filters, Map<String, Map<String, String>> joinTables, Map<String, String> orderBy, boolean orderByDesc, int offset, int limit) throws SQLException {
		// A null or empty column list selects every column.
		List<String> columns = new ArrayList<>();
		if (columnsSelect != null) {
			for (String column : columnsSelect) {
				columns.add(quoted(column));
			}
		}
		List<String> conditions = new ArrayList<>();
		List<Object> parameters = new ArrayList<>();
		if (filters != null) {
			for (Map.Entry<String, String> filter : filters.entrySet()) {
				conditions.add(quoted(filter.getKey()) + " = ?");
				parameters.add(filter.getValue());
			}
		}
		if (joinTables != null) {
			for (Map.Entry<String, Map<String, String>> filter : joinTables.entrySet()) {
				for (Map.Entry<String, String> condition : filter.getValue().entrySet()) {
					String operator = condition.getKey().trim().toUpperCase();
					if (!OPERATORS.contains(operator)) {
						throw new SQLException("Unknown operator: " + condition.getKey());
					}
					conditions.add(quoted(filter.getKey()) + " " + operator + " ?");
					parameters.add(condition.getValue());
				}
			}
		}
		List<String> orders = new ArrayList<>();
		if (orderBy != null) {
			for (Map.Entry<String, String> order : orderBy.entrySet()) {
				// A missing or unknown direction falls back to orderByDesc: {"name": "x"} with
				// orderByDesc false yields name ASC.
				String direction = order.getValue() == null ? "" : order.getValue().trim().toUpperCase();
				if (!direction.equals("ASC") && !direction.equals("DESC")) {
					direction = orderByDesc ? "DESC" : "ASC";
				}
				orders.add(quoted(order.getKey()) + " " + direction);
			}
		}
		// LIMIT and OFFSET are bound last, in that order, to match their placeholders after all
		// the WHERE values. For example, age > 30 and age <= 60 with limit 1 and offset 1 binds
		// ["30", "60", 1, 1].
		parameters.add(limit);
		parameters.add(offset);
		String query = "SELECT " + (columns.isEmpty() ? "*" : String.join(", ", columns)) + " FROM " + quoted(baseTable)
				+ (conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions))
				+ (orders.isEmpty() ? "" : " ORDER BY " + String.join(", ", orders)) + " LIMIT ? OFFSET ?";
		return select(query, null, parameters.toArray());
	}

	@Override
	public List<JsonObject> findByCustom(String stringQuery, List<String> fieldsSelect, boolean dummy) throws SQLException {
		// The query text runs as given with no bound parameters; fieldsSelect, when not null,
		// keeps only the column labels it names.
		return select(stringQuery, fieldsSelect);
	}

	@Override
	public String save(JsonObject entity) throws SQLException, DuplicatedRecordException {
		try {
			// The id member is left out so the database assigns it; a unique-key clash becomes
			// DuplicatedRecordException.
			return dbManager.genericInsert(null, "save", baseTable, values(entity));
		} catch (SQLIntegrityConstraintViolationException e) {
			throw new DuplicatedRecordException();
		}
	}

	@Override
	public boolean update(JsonObject entity) throws SQLException, NumberFormatException, DuplicatedRecordException {
		Map<String, String> values = values(entity);
		List<String> assignments = new ArrayList<>();
		String[] types = new String[values.size() + 1];
		String[] parameters = new String[values.size() + 1];
		int i = 0;
		for (Map.Entry<String, String> value : values.entrySet()) {
			assignments.add(quoted(value.getKey()) + " = ?");
			types[i] = "string";
			parameters[i++] = value.getValue();
		}
		types[i] = "long";
		// The entity must carry an id member, and a non-numeric id fails with
		// NumberFormatException when bound as a long. For example, {"id": 5, "name": "Bo", "age":
		// null} sets name to "Bo" and age to NULL where id is 5.
		parameters[i] = entity.get("id").getAsString();
		String query = "UPDATE " + quoted(baseTable) + " SET " + String.join(", ", assignments) + " WHERE " + quoted("id") + " = ?";
		try {
			// True when the update count is above zero; a unique-key clash becomes
			// DuplicatedRecordException.
			return Integer.parseInt(dbManager.genericStatement(null, "update", query, types, parameters)) > 0;
		} catch (SQLIntegrityConstraintViolationException e) {
			throw new DuplicatedRecordException();
		}
	}

	@Override
	public boolean deleteById(Long id) throws SQLException {
		return dbManager.genericExecute("delete", "DELETE FROM " + quoted(baseTable) + " WHERE " + quoted("id") + " = ?", new Object[] { id }, false);
	}

	@Override
	public Long countRows(String tableName, String filter) throws SQLException, NumberFormatException {
		// tableName is executed as a complete query, and filter names the result column to read.
		// Only the first row is used, no row gives null, and a non-numeric value throws
		// NumberFormatException.
		try (Connection connection = dbManager.getConnection();
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(tableName)) {
			return resultSet.next() ? Long.valueOf(resultSet.getString(filter)) : null;
		}
	}

	@Override
	public boolean createTable(String name, JsonObject column, JsonObject key) throws SQLException {
		// Every table gets an auto-increment BIGINT id primary key first. Each member of column
		// then adds its quoted name and its value as raw type text, so {"title": "VARCHAR(40)"}
		// adds title VARCHAR(40).
		StringBuilder query = new StringBuilder("CREATE TABLE " + quoted(name) + " (" + quoted("id") + " BIGINT AUTO_INCREMENT PRIMARY KEY");
		for (Map.Entry<String, JsonElement> definition : column.entrySet()) {
			query.append(", ").append(quoted(definition.getKey())).append(" ").append(definition.getValue().getAsString());
		}
		return execute(query.append(")").toString());
	}

	@Override
	public boolean addColumn(String tableName, String columnName, String newType, String onClause, String pointTo) throws SQLException {
		String query = "ALTER TABLE " + quoted(tableName) + " ADD COLUMN " + quoted(columnName) + " " + newType;
		// The foreign key is added in the same ALTER only when onClause is non-empty; onClause
		// names the referenced table and pointTo names its column.
		if (onClause != null && !onClause.isEmpty()) {
			query += ", ADD FOREIGN KEY (" + quoted(columnName) + ") REFERENCES " + quoted(onClause) + "(" + quoted(pointTo) + ")";
		}
		return execute(query);
	}

	@Override
	public boolean modifyColumn(String tableName, String oldColumnName, String newColumnDefinition) throws SQLException {
		return execute("ALTER TABLE " + quoted(tableName) + " MODIFY COLUMN " + quoted(oldColumnName) + " " + newColumnDefinition);
	}

	/**
	 * With cascade, the foreign keys on the column are dropped first, as the server refuses to
	 * drop the column before.
	 */
	@Override
	public boolean removeColumn(String tableName, String columnName, boolean cascade) throws SQLException {
		if (cascade) {
			List<String> foreignKeys = new ArrayList<>();
			// Keys are collected and the metadata connection is closed before any DROP runs, each
			// DROP in its own statement. The column name is matched ignoring case.
			try (Connection connection = dbManager.getConnection();
					ResultSet keys = connection.getMetaData().getImportedKeys(connection.getCatalog(), null, tableName)) {
				while (keys.next()) {
					if (columnName.equalsIgnoreCase(keys.getString("FKCOLUMN_NAME"))) {
						foreignKeys.add(keys.getString("FK_NAME"));
					}
				}
			}
			for (String foreignKey : foreignKeys) {
				execute("ALTER TABLE " + quoted(tableName) + " DROP FOREIGN KEY " + quoted(foreignKey));
			}
		}
		return execute("ALTER TABLE " + quoted(tableName) + " DROP COLUMN " + quoted(columnName));
	}

	@Override
	public boolean removeTable(String tableName) throws SQLException {
		return execute("DROP TABLE " + quoted(tableName));
	}

	private boolean execute(String query) throws SQLException {
		// Schema statements carry no parameters and are not logged.
		return dbManager.genericExecute("schema", query, null, false);
	}

	private String quoted(String identifier) throws SQLException {
		// DBManager looks the quote string up once and reuses it afterwards.
		return dbManager.quoteIdentifier(identifier);
	}

	// every member but "id", JSON null as SQL NULL
	private Map<String, String> values(JsonObject entity) {
		// Insertion order is kept so that columns and placeholders line up in save and update.
		// Primitives become their text, for example 30 becomes "30", while arrays and objects are
		// stored as JSON text.
		Map<String, String> values = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> member : entity.entrySet()) {
			JsonElement value = member.getValue();
			if (!member.getKey().equals("id")) {
				values.put(member.getKey(), value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
			}
		}
		return values;
	}

	/**
	 * fields, when not null, drops every column whose label it lacks.
	 */
	private List<JsonObject> select(String query, List<String> fields, Object... parameters) throws SQLException {
		List<JsonObject> rows = new ArrayList<>();
		try (Connection connection = dbManager.getConnection();
				PreparedStatement statement = dbManager.prepare(connection, query, parameters);
				ResultSet resultSet = statement.executeQuery()) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (resultSet.next()) {
				JsonObject row = new JsonObject();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					String label = metaData.getColumnLabel(i);
					if (fields != null && !fields.contains(label)) {
						continue;
					}
					// Numbers stay JSON numbers, SQL NULL becomes JsonNull, and anything else is
					// read back as text.
					Object value = resultSet.getObject(i);
					if (value == null) {
						row.add(label, JsonNull.INSTANCE);
					} else if (value instanceof Number) {
						row.addProperty(label, (Number) value);
					} else {
						row.addProperty(label, resultSet.getString(i));
					}
				}
				rows.add(row);
			}
		}
		return rows;
	}
}
