package com.solrovo.gfx.solrovo.gsheet;

import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.model.ValueRange;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.GoogleCredentials;
import com.opencsv.CSVWriter;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads one sheet range with read-only scope and renders it as CSV text.
 */
public class GoogleSheetsToCSV  {
	
	private String spreadsheetId;
	private String range;
	private String credentialsFile;
	
	public GoogleSheetsToCSV(String spreadsheetId, String range, String credentialsFile) {
		this.spreadsheetId = spreadsheetId;
		this.range = range;
		this.credentialsFile = credentialsFile;
	}
	
    /**
     * credentialsFile names a classpath resource; a new client is built on every call.
     */
    public String execute() throws Exception  {
    	// Load the credentials from the classpath resource
      
    	GoogleCredentials credentials;
    	try (InputStream credentialsStream = getClass().getClassLoader().getResourceAsStream(credentialsFile)) {
    		credentials = GoogleCredentials.fromStream(credentialsStream)
                .createScoped(Collections.singleton("https://www.googleapis.com/auth/spreadsheets.readonly"));
    	}
     
    	
    	HttpRequestInitializer requestInitializer = new HttpCredentialsAdapter(credentials);

        // Build the Sheets API service
        Sheets sheetsService = new Sheets.Builder(
                GoogleNetHttpTransport.newTrustedTransport(),
                JacksonFactory.getDefaultInstance(),
                requestInitializer)
                .setApplicationName("Google Sheets to CSV")
                .build();

        // Fetch data from the specified spreadsheet and sheet
        ValueRange response = sheetsService.spreadsheets().values()
                .get(spreadsheetId, range)
                .execute();

        List<List<Object>> values = response.getValues();
        // an empty range comes back without values
        if (values == null) {
            values = Collections.emptyList();
        }

        // The first row fixes the width. Shorter rows are padded with empty strings so every CSV
        // line has the same field count; cells beyond the first row's width are left out.
        int maxColumns = values.isEmpty() ? 0 : values.get(0).size();

        StringWriter stringWriter = new StringWriter();
        try (CSVWriter writer = new CSVWriter(stringWriter)) {
            for (List<Object> row : values) {
                String[] rowArray = new String[maxColumns];
                Arrays.fill(rowArray, ""); // fill the array with empty strings

                for (int i = 0; i < row.size() && i < maxColumns; i++) {
                    rowArray[i] = row.get(i).toString();
                }

                writer.writeNext(rowArray);
            }
        }
        // An empty range gives an empty string, which readCSV turns into no records.
        return stringWriter.toString();
    }
}
