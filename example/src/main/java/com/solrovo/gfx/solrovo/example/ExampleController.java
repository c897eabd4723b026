package com.solrovo.gfx.solrovo.example;

import com.solrovo.gfx.solrovo.gsheet.BlankPostConversion;
import com.solrovo.gfx.solrovo.gsheet.SolrovoGSheet;

import java.util.Arrays;

/**
 * The example back end's controller: the sync has no static entry point of its own.
 */
public class ExampleController {

	public static void syncSheet(String spreadsheetId, String range, String query, String[] dbColumns) {
		new SolrovoGSheet(new BlankPostConversion(), Arrays.asList(dbColumns), spreadsheetId, range, query).syncRecords();
	}
}
