/*
 * Bean holding one MessagePayload as message; PayloadResponse serializes it with Gson as the
 * "error" entry of a response.
 */
package com.solrovo.gfx.solrovo.db.messages;

public class ErrorPayload {

  private MessagePayload message;

  public ErrorPayload() {
  }
  public ErrorPayload(MessagePayload message) {
    this.message = message;
  }

  public MessagePayload getMessage() {
    return message;
  }
  public void setMessage(MessagePayload message) {
    this.message = message;
  }
}
