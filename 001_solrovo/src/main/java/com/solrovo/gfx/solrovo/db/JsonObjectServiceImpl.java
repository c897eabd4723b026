/*
 * Binds GenericServiceImpl to Gson JsonObject entities keyed by Long, passing the repository to
 * the superclass.
 */
package com.solrovo.gfx.solrovo.db;

import com.google.gson.JsonObject;

public class JsonObjectServiceImpl extends GenericServiceImpl<JsonObject, Long> {

	protected JsonObjectServiceImpl(GenericRepository<JsonObject, Long> repository) {
		super(repository);
	}

}
