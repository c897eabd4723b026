package com.solrovo.gfx.solrovo.db.messages;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Builds one JSON object for a response. The add* methods return nothing, and each set* twin does
 * the same and returns this for chaining. Writing a key that already exists replaces its value.
 */
public class PayloadResponse {
  public static final int OK = 200;
  public static final int FAIL = 400;
  private JsonObject jsonObject;

  /**
   * Leaves out statusCode. It appears only once an error is set or a property named statusCode is
   * added.
   */
  public PayloadResponse() {
    this.jsonObject = new JsonObject();
  }

  /**
   *
   * @param statusCode 200 for success or 400 for error
   */
  public PayloadResponse(int statusCode) {
    this.jsonObject = new JsonObject();
    // Any int is stored as given. OK and FAIL are the only values this class itself writes.
    this.jsonObject.addProperty("statusCode", statusCode);
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public void addValue(String property, String value) {
    this.jsonObject.addProperty(property, value);
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public void addValue(String property, Number value)  {
    this.jsonObject.addProperty(property, value);
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public void addValue(String property, Boolean value) {
    this.jsonObject.addProperty(property, value);
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public void addValue(String property, Character value) {
    this.jsonObject.addProperty(property, value);
  }

  /**
   *
   * @param property key/name of the property
   * @param element    value of the property
   */
  public void addElement(String property, JsonElement element) {
    this.jsonObject.add(property, element);
  }

  /**
   *
   * @param property key/name of the property
   */
  public void addNullValue(String property) {
    // Kept in the output only because toJson serializes nulls.
    this.jsonObject.add(property, JsonNull.INSTANCE);
  }

  public void addObject(String property, Object src)  {
    // serializeNulls keeps null fields of src as JSON null, and a null src becomes JsonNull. A new
    // Gson is built on every call.
    JsonElement jsonElement = new GsonBuilder()
      .disableHtmlEscaping()
      .serializeNulls()
      .create()
      .toJsonTree(src);
    this.jsonObject.add(property, jsonElement);
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public void addToDataProperty(String property, Number value) {
    // The data object is created on first use. If "data" was already set to a value that is not an
    // object, getAsJsonObject below throws IllegalStateException.
    if (!this.jsonObject.has("data")) {
      this.jsonObject.add("data", new JsonObject());
    }
    this.jsonObject.get("data").getAsJsonObject().addProperty(property, value);
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public PayloadResponse setToDataProperty(String property, Number value) {
    if (!this.jsonObject.has("data")) {
      this.jsonObject.add("data", new JsonObject());
    }
    this.jsonObject.get("data").getAsJsonObject().addProperty(property, value);
    return this;
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public void addToDataProperty(String property, String value) {
    if (!this.jsonObject.has("data")) {
      this.jsonObject.add("data", new JsonObject());
    }
    this.jsonObject.get("data").getAsJsonObject().addProperty(property, value);
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public PayloadResponse setToDataProperty(String property, String value) {
    if (!this.jsonObject.has("data")) {
      this.jsonObject.add("data", new JsonObject());
    }
    this.jsonObject.get("data").getAsJsonObject().addProperty(property, value);
    return this;
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public void addToDataProperty(String property, Character value) {
    if (!this.jsonObject.has("data")) {
      this.jsonObject.add("data", new JsonObject());
    }
    this.jsonObject.get("data").getAsJsonObject().addProperty(property, value);
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public PayloadResponse setToDataProperty(String property, Character value) {
    if (!this.jsonObject.has("data")) {
      this.jsonObject.add("data", new JsonObject());
    }
    this.jsonObject.get("data").getAsJsonObject().addProperty(property, value);
    return this;
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public void addToDataProperty(String property, Boolean value) {
    if (!this.jsonObject.has("data")) {
      this.jsonObject.add("data", new JsonObject());
    }
    this.jsonObject.get("data").getAsJsonObject().addProperty(property, value);
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public PayloadResponse setToDataProperty(String property, Boolean value) {
    if (!this.jsonObject.has("data")) {
      this.jsonObject.add("data", new JsonObject());
    }
    this.jsonObject.get("data").getAsJsonObject().addProperty(property, value);
    return this;
  }


  /**
   *
   * @param property key/name of the property
   * @param element  value of the property
   */
  public void addToDataProperty(String property, JsonElement element) {
      if (!this.jsonObject.has("data")) {
          this.jsonObject.add("data", new JsonObject());
      }
      this.jsonObject.get("data").getAsJsonObject().add(property, element);
  }

  /**
   *
   * @param property key/name of the property
   * @param element  value of the property
   */
  public PayloadResponse setToDataProperty(String property, JsonElement element) {
      if (!this.jsonObject.has("data")) {
          this.jsonObject.add("data", new JsonObject());
      }
      this.jsonObject.get("data").getAsJsonObject().add(property, element);
      return this;
  }

  /**
   *
   * @param property key/name of the property inside the field data
   * @param value    value of the property
   */
  public void addToDataProperty(String property, Object value) {
    if (!this.jsonObject.has("data")) {
      this.jsonObject.add("data", new JsonObject());
    }
    // Same settings as addObject, so values serialize alike inside data and at the top level.
    JsonElement jsonElement = new GsonBuilder()
      .disableHtmlEscaping()
      .serializeNulls()
      .create()
      .toJsonTree(value);
    this.jsonObject.get("data").getAsJsonObject().add(property, jsonElement);
  }

  /**
   *
   * @param property key/name of the property inside the field data
   * @param value    value of the property
   */
  public PayloadResponse setToDataProperty(String property, Object value) {
    if (!this.jsonObject.has("data")) {
      this.jsonObject.add("data", new JsonObject());
    }
    JsonElement jsonElement = new GsonBuilder()
      .disableHtmlEscaping()
      .serializeNulls()
      .create()
      .toJsonTree(value);
    this.jsonObject.get("data").getAsJsonObject().add(property, jsonElement);
    return this;
  }

  /**
   *
   * @param message message describing error
   */
  public void addErrorMessage(String message) {
    ErrorPayload errorPayload = new ErrorPayload(new MessagePayload(message));
    // Overwrites any statusCode set earlier, including a 200 from the constructor.
    jsonObject.addProperty("statusCode", FAIL);
    // Plain Gson leaves null fields of the payload out of the tree, unlike addObject. Any earlier
    // "error" entry is replaced.
    jsonObject.add("error", new Gson().toJsonTree(errorPayload));
  }
  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public PayloadResponse setValue(String property, String value) {
    this.jsonObject.addProperty(property, value);
    return this;
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public PayloadResponse setValue(String property, Number value)  {
    this.jsonObject.addProperty(property, value);
    return this;
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public PayloadResponse setValue(String property, Boolean value) {
    this.jsonObject.addProperty(property, value);
    return this;
  }

  /**
   *
   * @param property key/name of the property
   * @param value    value of the property
   */
  public PayloadResponse setValue(String property, Character value) {
    this.jsonObject.addProperty(property, value);
    return this;
  }

  /**
   *
   * @param property key/name of the property
   * @param element    value of the property
   */
  public PayloadResponse setElement(String property, JsonElement element) {
    this.jsonObject.add(property, element);
    return this;
  }

  /**
   *
   * @param property key/name of the property
   */
  public PayloadResponse setNullValue(String property) {
    this.jsonObject.add(property, JsonNull.INSTANCE);
    return this;
  }

  public PayloadResponse setObject(String property, Object src)  {

    JsonElement jsonElement = new GsonBuilder()
      .disableHtmlEscaping()
      .serializeNulls()
      .create()
      .toJsonTree(src);
    this.jsonObject.add(property, jsonElement);
    return this;
  }

  /**
   *
   * @param message message describing error
   */
  public PayloadResponse setErrorMessage(String message) {
    ErrorPayload errorPayload = new ErrorPayload(new MessagePayload(message));
    jsonObject.addProperty("statusCode", FAIL);
    jsonObject.add("error", new Gson().toJsonTree(errorPayload));
    return this;
  }

  /**
   * Merges two json-objects into a new one.
   * Keys holding json-objects in both inputs are merged recursively;
   * for any other shared key the value of jsonObject2 wins.
   *
   * @param jsonObject1 the first json-object to be merged
   * @param jsonObject2 the second json-object to be merged
   * @return             the merged json-object containing both jsonObject1's and jsonObject2's data.
   */
  public JsonObject mergeJsonObjects(JsonObject jsonObject1, JsonObject jsonObject2) {
    // Builds a new object and never touches this response's own JSON. Values that are not merged
    // are the same element instances as in the inputs, so later changes to them show through.
    // Example: {a:{x:1},b:1} merged with {a:{y:2},b:[2]} gives {a:{x:1,y:2},b:[2]}.
    JsonObject result = new JsonObject();
    for (Map.Entry<String, JsonElement> entry : jsonObject1.entrySet()) {
      result.add(entry.getKey(), entry.getValue());
    }
    for (Map.Entry<String, JsonElement> entry : jsonObject2.entrySet()) {
      String key = entry.getKey();
      JsonElement value = entry.getValue();
      // Recurses only when both sides are objects. An object meeting an array or a primitive is
      // replaced outright by jsonObject2's value.
      if (result.has(key) && result.get(key).isJsonObject() && value.isJsonObject()) {
        JsonObject resultValue = result.get(key).getAsJsonObject();
        JsonObject valueObject = value.getAsJsonObject();
        result.add(key, mergeJsonObjects(resultValue, valueObject));
      } else {
        result.add(key, value);
      }
    }
    return result;
  }

  public String toJson() {
    // serializeNulls is needed so members added as null are written at all. disableHtmlEscaping
    // keeps characters such as < and = literal in the output.
    return new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(jsonObject);
  }

}
