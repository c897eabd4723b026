package com.solrovo.gfx.solrovo.gsheet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrovo.gfx.solrovo.db.DBManager;
import com.solrovo.gfx.solrovo.db.SolrovoSqlService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The sync against MariaDB and the Sheets stand-in, which serves sheets.dir/{spreadsheetId}.csv.
 */
class SolrovoGSheetTest {

	private static final String QUERY = "SELECT id, name, email FROM people ORDER BY id";

	private DBManager db;

	@BeforeEach
	void emptyPeople() throws Exception {
		Path config = Paths.get("../controller/config.json");
		Files.createDirectories(config.getParent());
		Files.writeString(config, "{\"methods\": [], \"model\": {\"tables\": [{\"name\": \"people\"}]}}");
		db = new SolrovoSqlService().getDbManager();
		db.genericExecute("setup", "DROP TABLE IF EXISTS people", null, false);
		db.genericExecute("setup", "CREATE TABLE people (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50), email VARCHAR(80))", null, false);
	}

	private String people() throws Exception {
		return db.genericSelect("check", QUERY, null, false).toString();
	}

	@Test
	void syncRecordsAddsModifiesAndDeletesWithTheSheetsIds() throws Exception {
		Path sheet = Paths.get(System.getProperty("sheets.dir"), "people-sheet.csv");
		SolrovoGSheet gSheet = new SolrovoGSheet(new BlankPostConversion(), List.of("id", "name", "email"), "people-sheet", "Sheet1!A1:C", QUERY);

		Files.writeString(sheet, "id,name,email\n2,Ann,ann@example.com\n10,Bo,bo@example.com\n");
		gSheet.syncRecords();
		assertEquals("[{id=2, name=Ann, email=ann@example.com}, {id=10, name=Bo, email=bo@example.com}]", people());

		Files.writeString(sheet, "id,name,email\n2,Ann,ann@example.org\n11,Cy,cy@example.com\n");
		gSheet.syncRecords();
		String synced = "[{id=2, name=Ann, email=ann@example.org}, {id=11, name=Cy, email=cy@example.com}]";
		assertEquals(synced, people());

		gSheet.syncRecords();
		assertEquals(synced, people());
	}

	@Test
	void syncRecordsDropsACellUnderAnEmptyHeader() throws Exception {
		Files.writeString(Paths.get(System.getProperty("sheets.dir"), "notes-sheet.csv"), "id,name,email,\n2,Ann,ann@example.com,call back\n");
		new SolrovoGSheet(new BlankPostConversion(), List.of("id", "name", "email"), "notes-sheet", "Sheet1!A1:D", QUERY).syncRecords();
		assertEquals("[{id=2, name=Ann, email=ann@example.com}]", people());
	}

	@Test
	void synchronizerDiffsAgainstTheLastSnapshotFile() throws Exception {
		String[] csv = { "id,name,email\n1,Ann,ann@example.com\n2,Bo,bo@example.com\n" };
		SyncConfig config = new SyncConfig();
		Files.deleteIfExists(Paths.get("fetched-old.csv"));
		config.setOldSnapshotFile("fetched-old.csv");
		config.setNewSnapshotFile("fetched-new.csv");
		config.setDbColumns(new String[] { "id", "name", "email" });
		config.setCsvReadPostConversion(new BlankPostConversion());
		config.setCsvFetcher(() -> csv[0]);
		config.setFetchOldSnapshotFromDatabase(false);

		new GoogleSheetDBSynchronizer(config).refresh();
		assertEquals("[{id=1, name=Ann, email=ann@example.com}, {id=2, name=Bo, email=bo@example.com}]", people());

		csv[0] = "id,name,email\n2,Bo,bo@example.org\n";
		new GoogleSheetDBSynchronizer(config).refresh();
		assertEquals("[{id=2, name=Bo, email=bo@example.org}]", people());
	}
}
