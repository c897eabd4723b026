/*
 * Mutable settings read by GoogleSheetDBSynchronizer: the snapshot paths, column names,
 * current-contents query, row post-conversion hook and fetcher, plus the flag that picks where the
 * old snapshot comes from. Each field stays null or false until its setter runs. The getters
 * return the stored arrays and objects themselves, so changes made through them affect the config.
 */
package com.solrovo.gfx.solrovo.gsheet;

public class SyncConfig {

	private String googleSheetUrl;
	
	private String oldSnapshotFile;
	private String newSnapshotFile;
	/**
	 * Entry 0 names the id column; each later entry names the column for the matching CSV field
	 * after the id.
	 */
	private String[] dbColumns;
	private String[] tableHeaders;
	private String dbGetCurrentContentsQuery;
	private CSVReadPostConversion csvReadPostConversion;
	/**
	 * When this is true, refresh overwrites the old snapshot with the query result. When it is
	 * false, refresh writes a header-only file only if the old snapshot does not exist.
	 */
	private boolean fetchOldSnapshotFromDatabase;
	private CSVFetcher csvFetcher;
	
	public String getGoogleSheetUrl() {
		return googleSheetUrl;
	}
	public void setGoogleSheetUrl(String googleSheetUrl) {
		this.googleSheetUrl = googleSheetUrl;
	}
	public String getOldSnapshotFile() {
		return oldSnapshotFile;
	}
	public void setOldSnapshotFile(String oldSnapshotFile) {
		this.oldSnapshotFile = oldSnapshotFile;
	}
	public String getNewSnapshotFile() {
		return newSnapshotFile;
	}
	public void setNewSnapshotFile(String newSnapshotFile) {
		this.newSnapshotFile = newSnapshotFile;
	}
	public String[] getDbColumns() {
		return dbColumns;
	}
	public void setDbColumns(String[] dbColumns) {
		this.dbColumns = dbColumns;
	}
	public String getDbGetCurrentContentsQuery() {
		return dbGetCurrentContentsQuery;
	}
	public void setDbGetCurrentContentsQuery(String dbGetCurrentContentsQuery) {
		this.dbGetCurrentContentsQuery = dbGetCurrentContentsQuery;
	}
	public CSVReadPostConversion getCsvReadPostConversion() {
		return csvReadPostConversion;
	}
	public void setCsvReadPostConversion(CSVReadPostConversion csvReadPostConversion) {
		this.csvReadPostConversion = csvReadPostConversion;
	}
	public CSVFetcher getCsvFetcher() {
		return csvFetcher;
	}
	public void setCsvFetcher(CSVFetcher csvFetcher) {
		this.csvFetcher = csvFetcher;
	}
	public boolean isFetchOldSnapshotFromDatabase() {
		return fetchOldSnapshotFromDatabase;
	}
	public void setFetchOldSnapshotFromDatabase(boolean fetchOldSnapshotFromDatabase) {
		this.fetchOldSnapshotFromDatabase = fetchOldSnapshotFromDatabase;
	}
	public String[] getTableHeaders() {
		return tableHeaders;
	}
	public void setTableHeaders(String[] tableHeaders) {
		this.tableHeaders = tableHeaders;
	}
	
	
}
