package com.solrovo.gfx.solrovo.gsheet;

//add an interface to allow flexible fetching of CSV data

public interface CSVFetcher {

	/**
	 * Returns the whole CSV text with a header line first, since the reader skips that line.
	 */
	String fetch() throws Exception ;
}
