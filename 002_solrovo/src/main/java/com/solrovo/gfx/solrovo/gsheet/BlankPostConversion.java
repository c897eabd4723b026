/*
 * No-op post-conversion hook that leaves each parsed CSV row unchanged.
 */
package com.solrovo.gfx.solrovo.gsheet;

public class BlankPostConversion implements CSVReadPostConversion {

	public BlankPostConversion() {}

	public void convert(String[] entries) {
		//do nothing		
	}
	

}
