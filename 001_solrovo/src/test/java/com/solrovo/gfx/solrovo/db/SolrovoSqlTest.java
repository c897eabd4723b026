/*
 * Exercises each database entry point end to end, as a back end would call it: requests go in as
 * Base64, and answers are read from the returned JSON text or from response.json. Before every
 * test a fresh config naming solrovo_test is written, any old response.json is removed and an
 * empty users table is recreated. Ids therefore restart at 1, and no test sees another's rows.
 * Status 200 marks success and 400 marks a refused or failed request.
 */
package com.solrovo.gfx.solrovo.db;

import static com.solrovo.gfx.solrovo.db.BackEnd.parse;
import static com.solrovo.gfx.solrovo.db.BackEnd.request;
import static com.solrovo.gfx.solrovo.db.BackEnd.response;
import static com.solrovo.gfx.solrovo.db.BackEnd.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solrovo.gfx.solrovo.db.messages.PayloadResponseType;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The db entry points on MariaDB, called as a back end calls them; the database is named by the encrypted
 * access in config.json.
 */
class SolrovoSqlTest {

	private static final String DATABASE = "solrovo_test";

	@BeforeEach
	void freshUsers() throws Exception {
		BackEnd.writeConfig(DATABASE);
		Files.deleteIfExists(Paths.get("response.json"));
		// teams is dropped in the same statement because several tests create it and users may
		// hold a foreign key to it.
		sql("DROP TABLE IF EXISTS users, teams");
		sql("CREATE TABLE users (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50) UNIQUE, age INT)");
	}

	private static long insert(String name, int age) {
		// The rows request is built by string concatenation, so name must not contain double
		// quotes; the new id comes back as data.id.
		String json = SolrovoSql.createOrUpdateAsJson(request("{\"rows\": {\"name\": \"" + name + "\", \"age\": " + age + "}}"));
		return parse(json).getAsJsonObject("data").get("id").getAsLong();
	}

	private static JsonArray all() {
		return parse(SolrovoSql.findAllAsJson(request("{}"))).getAsJsonArray("data");
	}

	private static Connection connection() throws Exception {
		return new SolrovoSqlService().getDbManager().getConnection();
	}

	@Test
	void createOrUpdateInsertsWithoutIdAndUpdatesWithId() throws Exception {
		// Without an id the request inserts; the status and the new id are read from
		// response.json.
		SolrovoSql.createOrUpdate(request("{\"rows\": {\"name\": \"Ann\", \"age\": 30}}"));
		JsonObject inserted = response("response.json");
		assertEquals(200, inserted.get("statusCode").getAsInt());
		long id = inserted.getAsJsonObject("data").get("id").getAsLong();

		// With the id, the same call updates: a JSON null age must be stored as SQL NULL, and no
		// second row may appear.
		String updated = SolrovoSql.createOrUpdateAsJson(request("{\"rows\": {\"id\": " + id + ", \"name\": \"Bo\", \"age\": null}}"));
		assertEquals(id, parse(updated).getAsJsonObject("data").get("id").getAsLong());
		JsonObject row = all().get(0).getAsJsonObject();
		assertEquals("Bo", row.get("name").getAsString());
		assertTrue(row.get("age").isJsonNull());
		assertEquals(1, all().size());
	}

	@Test
	void deleteRemovesTheRecord() throws Exception {
		long id = insert("Ann", 30);
		insert("Bo", 40);
		SolrovoSql.delete(request("{\"id\": " + id + "}"));
		assertEquals(id, response("response.json").getAsJsonObject("data").get("id").getAsLong());
		// Deleting an id that does not exist still answers 200.
		assertEquals(200, parse(SolrovoSql.deleteAsJson(request("{\"id\": 999}"))).get("statusCode").getAsInt());
		assertEquals(1, all().size());
		assertEquals("Bo", all().get(0).getAsJsonObject().get("name").getAsString());
	}

	@Test
	void findOneGivesTheRecordOrNull() throws Exception {
		insert("Ann", 30);
		long id = insert("Bo", 40);
		SolrovoSql.findOne(request("{\"id\": " + id + "}"));
		JsonObject row = response("response.json").getAsJsonObject("data");
		assertEquals("Bo", row.get("name").getAsString());
		assertEquals(40, row.get("age").getAsInt());
		// A missing id gives JSON null data rather than an error.
		assertTrue(parse(SolrovoSql.findOneAsJson(request("{\"id\": 999}"))).get("data").isJsonNull());
	}

	@Test
	void findAllGivesEveryRecord() throws Exception {
		insert("Ann", 30);
		insert("Bo", 40);
		SolrovoSql.findAll(request("{}"));
		JsonArray rows = response("response.json").getAsJsonArray("data");
		assertEquals(2, rows.size());
		assertEquals(30, rows.get(0).getAsJsonObject().get("age").getAsInt());
	}

	@Test
	void findManyGivesAPageWithColumnsFiltersOrderAndTotal() throws Exception {
		insert("Ann", 25);
		insert("Bo", 35);
		insert("Cy", 45);
		insert("Di", 65);
		// With ages 25, 35, 45 and 65, the filters keep 35 and 45. Descending order gives Cy then
		// Bo, and offset 1 with limit 1 leaves only Bo, with just the name column.
		SolrovoSql.findMany(request("{\"columns\": [\"name\"], \"filters\": {\"age\": {\">\": \"30\", \"<=\": \"60\"}},"
				+ " \"orderBy\": {\"age\": \"desc\"}, \"limit\": 1, \"offset\": 1}"));
		JsonObject page = response("response.json");
		// rows is expected to be 4, the whole table, not the two filtered matches.
		assertEquals(4, page.get("rows").getAsInt());
		assertEquals(1, page.get("limit").getAsInt());
		assertEquals(1, page.get("offset").getAsInt());
		assertEquals(parse("{\"name\": \"Bo\"}"), page.getAsJsonArray("data").get(0));
		assertEquals(1, page.getAsJsonArray("data").size());

		// "%i" matches only Di, and the unknown direction "x" falls back to the default.
		String liked = SolrovoSql.findManyAsJson(request("{\"filters\": {\"name\": {\"like\": \"%i\"}}, \"orderBy\": {\"name\": \"x\"}, \"limit\": 10, \"offset\": 0}"));
		assertEquals("Di", parse(liked).getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
	}

	@Test
	void findManyRefusesAnUnknownOperator() {
		insert("Ann", 25);
		// An operator outside the allowed list is refused with 400 before any SQL runs, so the
		// table keeps its single row.
		String json = SolrovoSql.findManyAsJson(request("{\"filters\": {\"age\": {\"; DROP\": \"1\"}}, \"limit\": 10, \"offset\": 0}"));
		assertEquals(400, parse(json).get("statusCode").getAsInt());
		assertEquals(1, all().size());
	}

	@Test
	void customFindRunsTheQueryAndKeepsTheColumns() throws Exception {
		insert("Ann", 25);
		insert("Bo", 35);
		// Only Bo is over 30, and the columns list trims the row to its name.
		String json = new SolrovoSqlService().customFind(request("{\"query\": \"SELECT name, age FROM users WHERE age > 30\", \"columns\": [\"name\"]}"), PayloadResponseType.JSON);
		assertEquals("[{\"name\":\"Bo\"}]", parse(json).get("data").toString());
	}

	@Test
	void countRowsCountsTheBaseTable() throws Exception {
		insert("Ann", 25);
		insert("Bo", 35);
		// countRows is expected to count users, the base table from config.json.
		assertEquals(2L, new SolrovoSqlService().countRows());
	}

	@Test
	void createNewDatabaseCreatesAUserDatabase() throws Exception {
		// nanoTime makes the name unique per run; the USER_ prefix is what createNewDatabase
		// requires, as the next test shows.
		String name = "USER_solrovo_" + System.nanoTime();
		BackEnd.writeConfig(name);
		SolrovoSql.createNewDatabase();
		assertEquals(name, response("response.json").getAsJsonObject("data").get("database").getAsString());
		try {
			assertEquals(name, new SolrovoSqlService().getDbManager().genericSelect("check", "SELECT DATABASE() AS name", null, false).get(0).get("name"));
			// A second creation of the same database is expected to fail with 400.
			JsonObject again = parse(SolrovoSql.createNewDB());
			assertEquals(400, again.get("statusCode").getAsInt());
		} finally {
			// Dropped in finally so that a failed assertion leaves no database behind.
			sql("DROP DATABASE " + name);
		}
	}

	@Test
	void createNewDatabaseRefusesANameWithoutUserPrefix() {
		// solrovo_test lacks the USER_ prefix, so creation is refused with the message checked
		// below.
		JsonObject json = parse(SolrovoSql.createNewDB());
		assertEquals(400, json.get("statusCode").getAsInt());
		assertEquals("Database name invalid name.", json.getAsJsonObject("error").getAsJsonObject("message").get("message").getAsString());
	}

	@Test
	void createNewTableMakesTheTableWithAnId() throws Exception {
		SolrovoSql.createNewTable(request("{\"model\": {\"tableName\": \"teams\", \"columns\": {\"title\": \"VARCHAR(40)\"}}}"));
		assertEquals("teams", response("response.json").getAsJsonObject("data").get("table").getAsString());
		// Inserting without an id shows that the generated id column is auto-increment.
		new SolrovoSqlService().getDbManager().genericInsert(null, "check", "teams", java.util.Map.of("title", "Red"));
		assertEquals(1, new SolrovoSqlService().getDbManager().genericSelect("check", "SELECT id, title FROM teams", null, false).size());
	}

	@Test
	void schemaCallsRefuseAMissingTableName() throws Exception {
		SolrovoSql.createNewTable(request("{\"model\": {\"columns\": {\"title\": \"VARCHAR(40)\"}}}"));
		JsonObject json = response("response.json");
		assertEquals(400, json.get("statusCode").getAsInt());
		assertEquals("Missing table name", json.getAsJsonObject("error").getAsJsonObject("message").get("message").getAsString());
	}

	@Test
	void addNewColumnAddsAColumnWithItsForeignKey() throws Exception {
		sql("CREATE TABLE teams (id BIGINT AUTO_INCREMENT PRIMARY KEY)");
		SolrovoSql.addNewColumn(request("{\"model\": {\"tableName\": \"users\", \"column\": \"team_id\", \"columnType\": \"BIGINT\","
				+ " \"foreignKeyTable\": \"teams\", \"foreignKeyColumn\": \"id\"}}"));
		assertEquals(200, response("response.json").get("statusCode").getAsInt());
		try (Connection connection = connection();
				ResultSet keys = connection.getMetaData().getImportedKeys(DATABASE, null, "users")) {
			assertTrue(keys.next());
			assertEquals("team_id", keys.getString("FKCOLUMN_NAME"));
			assertEquals("teams", keys.getString("PKTABLE_NAME"));
		}
	}

	@Test
	void modifyColumnChangesItsDefinition() throws Exception {
		SolrovoSql.modifyColumn(request("{\"model\": {\"tableName\": \"users\", \"column\": \"name\", \"columnType\": \"VARCHAR(5)\"}}"));
		assertEquals(200, response("response.json").get("statusCode").getAsInt());
		try (Connection connection = connection();
				ResultSet columns = connection.getMetaData().getColumns(DATABASE, null, "users", "name")) {
			assertTrue(columns.next());
			// A COLUMN_SIZE of 5 confirms that the VARCHAR(5) definition took effect.
			assertEquals(5, columns.getInt("COLUMN_SIZE"));
		}
	}

	@Test
	void deleteColumnDropsItsForeignKeyFirst() throws Exception {
		sql("CREATE TABLE teams (id BIGINT AUTO_INCREMENT PRIMARY KEY)");
		sql("ALTER TABLE users ADD COLUMN team_id BIGINT, ADD FOREIGN KEY (team_id) REFERENCES teams(id)");
		// isForeignKey true is expected to drop the foreign key before the column, which the
		// server would otherwise refuse.
		SolrovoSql.deleteColumn(request("{\"model\": {\"tableName\": \"users\", \"columnName\": \"team_id\", \"isForeignKey\": true}}"));
		assertEquals(200, response("response.json").get("statusCode").getAsInt());
		assertThrows(SQLException.class, () -> sql("SELECT team_id FROM users"));
		// teams can be dropped here because the foreign key that pointed at it is gone.
		sql("DROP TABLE teams");
	}

	@Test
	void deleteTableDropsIt() throws Exception {
		sql("CREATE TABLE teams (id BIGINT AUTO_INCREMENT PRIMARY KEY)");
		SolrovoSql.deleteTable(request("{\"tableName\": \"teams\"}"));
		assertEquals("teams", response("response.json").getAsJsonObject("data").get("table").getAsString());
		assertThrows(SQLException.class, () -> sql("SELECT id FROM teams"));
	}

	@Test
	void exportDBWritesInsertIgnoreForMysqlAndMergeOtherwise() throws Exception {
		// O'Brien gets id 1 in the fresh table; the MySQL dump must double the quote and write
		// every value as a quoted string.
		insert("O'Brien", 30);
		SolrovoSql.exportDB(request("{\"dbType\": \"MYSQL\"}"));
		assertEquals("dump.sql", response("response.json").getAsJsonObject("data").get("sqlFile").getAsString());
		assertTrue(Files.readString(Paths.get("dump.sql")).contains("INSERT IGNORE INTO users (id, name, age) VALUES ('1', 'O''Brien', '30');"));

		// Any other dbType is expected to produce MERGE statements with a quoted table name
		// instead.
		SolrovoSql.exportDB(request("{\"dbType\": \"HSQL\"}"));
		String merge = Files.readString(Paths.get("dump.sql"));
		assertTrue(merge.contains("MERGE INTO \"users\" AS target"));
		assertFalse(merge.contains("INSERT IGNORE"));
	}

	@Test
	void exportDBRefusesAMissingDbType() throws Exception {
		SolrovoSql.exportDB(request("{}"));
		assertEquals(400, response("response.json").get("statusCode").getAsInt());
	}

	@Test
	void databaseNameComesFromTheEncryptedAccess() throws Exception {
		// The service must decrypt the database name from the access written in freshUsers.
		assertEquals(DATABASE, new SolrovoSqlService().getDbModel().getDatabaseName());
	}

	@Test
	void aliasPutsTheResponseInItsFolder() throws Exception {
		Files.createDirectories(Paths.get("alias1"));
		Files.deleteIfExists(Paths.get("alias1/response.json"));
		// alias_shared__dir__name redirects response.json into that folder, and none is written in
		// the working directory.
		SolrovoSql.createOrUpdate(request("{\"alias_shared__dir__name\": \"alias1\", \"rows\": {\"name\": \"Ann\"}}"));
		assertEquals(200, response("alias1/response.json").get("statusCode").getAsInt());
		assertFalse(Files.exists(Paths.get("response.json")));
	}

	@Test
	void aDuplicateRecordIsRefused() {
		insert("Ann", 30);
		long id = insert("Bo", 40);
		// name is UNIQUE, so inserting Ann again and renaming Bo to Ann both answer 400, and the
		// row count stays at 2.
		assertEquals(400, parse(SolrovoSql.createOrUpdateAsJson(request("{\"rows\": {\"name\": \"Ann\"}}"))).get("statusCode").getAsInt());
		assertEquals(400, parse(SolrovoSql.createOrUpdateAsJson(request("{\"rows\": {\"id\": " + id + ", \"name\": \"Ann\"}}"))).get("statusCode").getAsInt());
		assertEquals(2, all().size());
	}
}
