package com.solrovo.gfx.solrovo.gsheet;

//allow free, custom post conversion

public interface CSVReadPostConversion {

	/**
	 * Called once per data row before the id is split off; may edit entries in place.
	 */
	void convert(String[] entries);
}
