/*
 * CSVFetcher that passes every fetch to one GoogleSheetsToCSV, built once from the spreadsheet id,
 * range and credentials file.
 */
package com.solrovo.gfx.solrovo.gsheet;

public class GoogleAPICSVFetcher implements CSVFetcher {

	private GoogleSheetsToCSV api;
	
	public GoogleAPICSVFetcher(String spreadsheetId, String range, String credentialsFile) {
		api = new GoogleSheetsToCSV(spreadsheetId, range, credentialsFile);
	}
	
	@Override
	public String fetch() throws Exception  {
		return api.execute();
	}

}
