/*
 * Checks a JSON file on disk against the config schema bundled on the classpath, using draft
 * 2020-12. It prints the number of violations, then each one's type and message. readFile loads
 * the file into a string, which is parsed with the same ObjectMapper the schema factory uses.
 */
package com.solrovo.gfx.solrovo.dev;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.networknt.schema.JsonSchema;
import com.networknt.schema.JsonSchemaFactory;
import com.networknt.schema.SpecVersion;
import com.networknt.schema.ValidationMessage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

import org.slf4j.LoggerFactory;

public class JsonSchemaValidator {

  // Methods

    public void validate(String jsonFilePath) {

      // Sets the root logback logger to ERROR for the whole process, so logging stays lowered
      // after validate returns.
      Logger logger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
      logger.setLevel(Level.toLevel("error"));

      // Create a JsonSchemaFactory instance
  
      ObjectMapper mapper = new ObjectMapper();
      JsonSchemaFactory factory =  JsonSchemaFactory.builder(JsonSchemaFactory.getInstance(SpecVersion.VersionFlag.V202012))
              .jsonMapper(mapper)
              .build();
  
      // Load the JSON schema from the classpath
      try {
        JsonSchema jsonSchema = factory.getSchema(
                        JsonSchemaValidator.class.getResourceAsStream("/configSchema.json"));

        // readFile's try-with-resources closes this stream; a missing file throws
        // FileNotFoundException, caught below.
        String jsonString = readFile(new FileInputStream(jsonFilePath), "UTF-8", true);

        if (jsonString == null) return;
        
        JsonNode json = mapper.readTree(jsonString);
  
        Set<ValidationMessage> errors = jsonSchema.validate(json);
  
        System.out.println("JSON errors: " + errors.size());
  
        errors
                .stream()
                .forEach(err -> {
                  System.out.printf("Type: %s%n", err.getType());
                  System.out.printf("Message: %s%n", err.getMessage());
                });
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    /**
     * Returns null on any read or decoding error; with preserveCR false, lines are joined with no
     * separator, so "a" and "b" become "ab".
     */
    private String readFile(InputStream inputStream, String encoding, boolean preserveCR) {

      StringBuilder strBuilder = null;

      try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, encoding))) {

          strBuilder = new StringBuilder();
          String line;
          while ((line = reader.readLine()) != null) {
            strBuilder.append(line + (preserveCR?'\n':""));
          }

      } catch (Exception ex) {
        System.err.println("Error reading file: " + ex.getMessage());
        return null;
      }

      return strBuilder.toString();
    }

}
