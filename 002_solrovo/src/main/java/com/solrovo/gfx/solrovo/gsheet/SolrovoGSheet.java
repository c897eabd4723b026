/*
 * Builds a sync configuration from the constructor arguments and runs one sheet-to-database
 * synchronization on each syncRecords call. The snapshot files are fixed at ./old.csv and
 * ./new.csv, and the credentials resource is fixed at key.json. Because the old snapshot is always
 * taken from the database through the given query, each run compares the live table against the
 * sheet.
 */
package com.solrovo.gfx.solrovo.gsheet;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolrovoGSheet {

	private static Logger logger = LoggerFactory.getLogger(SolrovoGSheet.class);
	
	private String spreadsheetId;
	private String range;
	private String query;
	private List<String> dbColumns;
	private CSVReadPostConversion csvReadPostConversion;
	
	public SolrovoGSheet(CSVReadPostConversion csvReadPostConversion, List<String> dbColumns, String spreadsheetId, String range, String query) {
		this.dbColumns = dbColumns;
		this.csvReadPostConversion = csvReadPostConversion;
		this.spreadsheetId = spreadsheetId;
		this.range = range;
		this.query = query;
	}
		
	private SyncConfig getConfig() {
		SyncConfig config = new SyncConfig();
		config.setOldSnapshotFile("./old.csv");
		config.setNewSnapshotFile("./new.csv");
		// Order matters here: entry 0 names the id column, and each later entry names the column
		// for the sheet field at the same position after the id.
		config.setDbColumns(dbColumns.stream().toArray(String[]::new));
		config.setDbGetCurrentContentsQuery(query);
		config.setCsvReadPostConversion(csvReadPostConversion);
		config.setCsvFetcher(buildGoogleAPICSVFetcher());
		config.setFetchOldSnapshotFromDatabase(true);
		return config;
	}
	
	private GoogleAPICSVFetcher buildGoogleAPICSVFetcher() {
		String credentialsFile = "key.json";
		return new GoogleAPICSVFetcher(spreadsheetId, range, credentialsFile);
	}
	
	public void syncRecords() {
		
		// Any failure, including building the synchronizer, is printed and logged here instead of
		// being passed to the caller.
		try {
 			GoogleSheetDBSynchronizer sync = new GoogleSheetDBSynchronizer(getConfig());
			sync.refresh();
		}catch(Exception e1) {
			e1.printStackTrace();
			logger.error("error sync CSV", e1);
		}
	}
}
