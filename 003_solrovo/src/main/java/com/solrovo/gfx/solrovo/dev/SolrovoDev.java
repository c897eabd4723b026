/*
 * Static entry points that each create a fresh helper and run it once: validate a JSON file, or
 * generate config.json from annotations or from method names; both generators write the same path.
 */
package com.solrovo.gfx.solrovo.dev;

public class SolrovoDev {

  public static void validateControllerJsonConfig(String jsonFilePath) {
    JsonSchemaValidator jsonValidator = new JsonSchemaValidator();
    jsonValidator.validate(jsonFilePath);
  }

  public static void migrate(Class clazz) {
    MigrateAnnotations migrateAnnotations = new MigrateAnnotations();
    migrateAnnotations.toJsonAsString(clazz).writeJsonFile();
  }

  public static void builJsonConfig(Class clazz, String[] exposedMethodNames) {
    JsonConfigBuilder jsonConfigBuilder = new JsonConfigBuilder();
    jsonConfigBuilder.build(clazz, exposedMethodNames).writeJsonFile();
  }

}
