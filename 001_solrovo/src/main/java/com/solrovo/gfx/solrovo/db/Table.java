package com.solrovo.gfx.solrovo.db;

/**
 * One entry of the model's "tables" in config.json; tables[0] is the base table.
 */
public class Table {

	private String name;

	public String getName() {
		return name;
	}
}
