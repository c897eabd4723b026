package com.solrovo.gfx.solrovo.db;

/**
 * Declares no fields or methods.
 */
public class Relation {
}
