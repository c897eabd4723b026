/*
 * Lists the two response kinds a payload can take: JSON or FILE.
 */
package com.solrovo.gfx.solrovo.db.messages;

public enum PayloadResponseType {
  JSON,
  FILE
}
