/*
 * Checked exception with no members of its own, declared by save, create and update.
 */
package com.solrovo.gfx.solrovo.db;

public class DuplicatedRecordException extends Exception {
	private static final long serialVersionUID = 4464062907096789409L;
	
}
