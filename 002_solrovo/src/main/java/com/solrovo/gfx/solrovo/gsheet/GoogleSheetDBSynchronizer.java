package com.solrovo.gfx.solrovo.gsheet;

import com.solrovo.gfx.solrovo.db.SolrovoSqlService;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mirrors a sheet into the first table of the database model by diffing two CSV snapshots keyed on
 * their first column.
 */
public class GoogleSheetDBSynchronizer {

	private SolrovoSqlService solrovoSqlService;
	private SyncConfig config;

	public GoogleSheetDBSynchronizer(SyncConfig config) throws Exception {
		this.config = config;
		buildDBManager();
	}

	/**
	 * Order matters: the old snapshot must exist before the diff, and the new one replaces it only
	 * after every database change succeeded, so a failed run leaves the old file untouched.
	 */
	public void refresh() throws Exception {

		// retrieving most up to date database state
		if (config.isFetchOldSnapshotFromDatabase()) {
			getCurrentDBContents(); // this overwrites the old snapshot file with the database state
		} else {
			// check if old.csv exists
			createOldSnapshotIfNotPresent();
		}

		// retrieving most up to date gsheet/externalApllication state into the new
		// new.csv file
		storeGoogleSheetInFile();

		// computing the differences between the old and new cvs files
		processSnapshotDifferences();

		// making the current google sheet state as the old state
		copyNewSnapshotToOld();
	}

	private void copyNewSnapshotToOld() throws Exception {
		copyFile(config.getNewSnapshotFile(), config.getOldSnapshotFile());
	}

	private void storeGoogleSheetInFile() throws Exception {
		saveStringToFile(config.getNewSnapshotFile(), config.getCsvFetcher().fetch(), "UTF-8");
	}

	private void createOldSnapshotIfNotPresent() throws Exception {
		File oldSnapshot = new File(config.getOldSnapshotFile());
		if (!oldSnapshot.exists()) {
			// readCSV skips the first line, so this header-only file yields no records and every
			// sheet row becomes an addition.
			String header = "a,b,c";
			// call the save string to file
			saveStringToFile(config.getOldSnapshotFile(), header, "UTF-8");
		}
	}

	private void buildDBManager() throws Exception {
		solrovoSqlService = new SolrovoSqlService();
		solrovoSqlService.setResponseFileName(null);
	}

	// old and new Record comparison for add, modify and delete
	private void processSnapshotDifferences() throws Exception {

		Map<String, String[]> oldRecords = readCSV(config.getOldSnapshotFile());

		Map<String, String[]> newRecords = readCSV(config.getNewSnapshotFile());

		compareCSV(oldRecords, newRecords);

	}

	private Map<String, String[]> readCSV(String filePath) throws IOException, CsvException {
		Map<String, String[]> data = new HashMap<>();
		try (CSVReader reader = new CSVReader(new FileReader(filePath, StandardCharsets.UTF_8))) {
			List<String[]> lines = reader.readAll();
			boolean firstLine = true;

			for (String[] parts : lines) {

				// skip header
				if (firstLine) {
					firstLine = false;
					continue;
				}

				// delegate post conversion on CSV read to the user of the library so they can
				// customize
				config.getCsvReadPostConversion().convert(parts);

				// Rows with fewer than two fields are dropped; a repeated id keeps its last row.
				if (parts.length >= 2) {
					String id = parts[0];
					String[] otherColumns = new String[parts.length - 1];
					System.arraycopy(parts, 1, otherColumns, 0, parts.length - 1);
					data.put(id, otherColumns);
				}
			}
		}
		return data;
	}

	private void compareCSV(Map<String, String[]> data1, Map<String, String[]> data2) throws Exception {
		for (Map.Entry<String, String[]> entry : data1.entrySet()) {
			String id = entry.getKey();
			String[] values1 = entry.getValue();
			if (!data2.containsKey(id)) {
				System.out.println("Deletion: " + id + ", Values: " + String.join(", ", values1));
				// Ids must parse as a long, or the refresh stops with a NumberFormatException.
				deleteRecord(Long.valueOf(id));
			} else {
				String[] values2 = data2.get(id);
				// Any difference in any column, even whitespace or case, triggers an update.
				if (!Arrays.equals(values1, values2)) {
					System.out.println("Modification: " + id + ", Old Values: " + String.join(", ", values1)
							+ ", New Values: " + String.join(", ", values2));
					updateRecord(Long.valueOf(id), values2);
				}
				// Matched ids are removed so the second loop sees only additions.
				data2.remove(id);
			}
		}
		for (Map.Entry<String, String[]> entry : data2.entrySet()) {
			String id = entry.getKey();
			String[] values2 = entry.getValue();
			System.out.println("Addition: " + id + ", Values: " + String.join(", ", values2));
			addRecord(id, values2);
		}
	}

	private String genericUpdate(String table, String[][] record, Long id) throws Exception {
		String keySet = "";
		int i = 0;
		String[] columnTypes = new String[record.length + 1];
		String[] columnValues = new String[record.length + 1];

		for (String[] data : record) {
			keySet += data[0] + " = ?,";
			columnTypes[i] = "string";
			columnValues[i] = data[1];
			i++;
		}
		columnTypes[i] = "long";
		columnValues[i] = String.valueOf(id);

		// Drops the trailing comma; record needs at least one entry, or substring throws.
		keySet = keySet.substring(0, keySet.length() - 1);

		// E.g. columns {id, name, email} give "UPDATE t SET name = ?,email = ? WHERE id = ?" with
		// types string, string, long.
		String query = "UPDATE " + table + " SET " + keySet + " WHERE id = ?";

		return solrovoSqlService.getDbManager().genericStatement(null, "update", query, columnTypes, columnValues);

	}

	private boolean genericDelete(String table, Long id) throws Exception {
		String query = "DELETE FROM " + table + " WHERE id = ?";
		String[] parameters = { String.valueOf(id) };
		return solrovoSqlService.getDbManager().genericExecute("delete", query, parameters, false);
	}

	private void addRecord(String id, String[] values) throws Exception {

		Map<String, String> dbRecord = new HashMap<String, String>();
		dbRecord.put(config.getDbColumns()[0], id);
		for (int i = 0; i < values.length; i++) {
			dbRecord.put(config.getDbColumns()[i + 1], values[i]);
		}

		solrovoSqlService.getDbManager().genericInsert(null, "insert",
				solrovoSqlService.getDbModel().getTables().get(0).getName(), dbRecord);

	}

	private void addRecord(String[] values) throws Exception {

		Map<String, String> dbRecord = new HashMap<String, String>();

		// values starts after the id, hence the i + 1 column offset.
		for (int i = 0; i < values.length; i++) {
			dbRecord.put(config.getDbColumns()[i + 1], values[i]);
		}

		solrovoSqlService.getDbManager().genericInsert(null, "insert",
				solrovoSqlService.getDbModel().getTables().get(0).getName(), dbRecord);

	}

	private void updateRecord(Long id, String[] values) throws Exception {

		// dbColumns[0] is the id column; values must hold at least dbColumns.length - 1 entries,
		// or indexing fails.
		String[][] dbRecord = new String[config.getDbColumns().length - 1][2];
		for (int i = 0; i < config.getDbColumns().length - 1; i++) {
			dbRecord[i][0] = config.getDbColumns()[i + 1];
			dbRecord[i][1] = values[i];
		}

		genericUpdate(solrovoSqlService.getDbModel().getTables().get(0).getName(), dbRecord, id);
	}

	private void deleteRecord(Long id) throws Exception {

		genericDelete(solrovoSqlService.getDbModel().getTables().get(0).getName(), id);

	}

	// writes the current database contents into the old snapshot file, used when
	// fetchOldSnapshotFromDatabase is set to true
	private void getCurrentDBContents() throws Exception {
		List<Map<String, String>> queryResult = solrovoSqlService.getDbManager().genericSelect("getCurrent",
				config.getDbGetCurrentContentsQuery(), null, false);

		FileWriter fileWriter = new FileWriter(config.getOldSnapshotFile(), StandardCharsets.UTF_8);
		CSVWriter csvWriter = new CSVWriter(fileWriter);

		// The header is needed because readCSV skips the first line; an empty result writes an
		// empty file, so every sheet row is then added.
		if (!queryResult.isEmpty()) {
			String[] header = queryResult.get(0).keySet().toArray(new String[0]);
			csvWriter.writeNext(header);
		}

		// Write data to CSV
		for (Map<String, String> row : queryResult) {
			String[] values = row.values().toArray(new String[0]);
			csvWriter.writeNext(values);
		}

		csvWriter.close();
	}

	/**
	 * Method to save a string to a file. The file is always written as UTF-8.
	 * 
	 * @param fileName Full file name of file to save to.
	 * @param source   String that holds the entire contents of a file.
	 * @param encoding Requested encoding; not applied to the written file.
	 * @throws Exception if creating, writing or closing the file fails
	 */
	private void saveStringToFile(String fileName, String source, String encoding) throws Exception {
		try (OutputStreamWriter bw = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8")) {
			if (encoding == null)
				encoding = "UTF-16";

			bw.write(source);
		} catch (IOException ioe) {
			throw new Exception();
		}
	}

	private void copyFile(String sourceFilePath, String destinationFilePath) throws IOException {
		Path sourcePath = Paths.get(sourceFilePath);
		Path destinationPath = Paths.get(destinationFilePath);

		// REPLACE_EXISTING lets the copy overwrite the previous snapshot; without it Files.copy
		// throws when the target exists.
		Files.copy(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);
	}
}
