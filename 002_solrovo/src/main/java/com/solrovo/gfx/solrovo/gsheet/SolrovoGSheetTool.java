package com.solrovo.gfx.solrovo.gsheet;

/**
 * Holds a static test method that does nothing.
 */
public class SolrovoGSheetTool {

	public static void test() {
	}
	
}
