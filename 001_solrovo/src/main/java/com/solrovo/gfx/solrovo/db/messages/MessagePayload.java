package com.solrovo.gfx.solrovo.db.messages;

/**
 * The message held by an ErrorPayload.
 */
public class MessagePayload {

  private String message;

  public MessagePayload(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
