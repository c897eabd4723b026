/*
 * Builds the controller JSON config from @MethodSpec annotations instead of from reflected
 * signatures. toJsonAsString walks the class's declared methods and, for each annotated one,
 * copies its route and the ParameterType entries listed in params into a methods array. The JSON
 * is kept in result and echoed to standard output. writeJsonFile then writes it to config.json
 * under basePath, so toJsonAsString must be called first.
 */
package com.solrovo.gfx.solrovo.dev;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MigrateAnnotations {

  // Values

    private String jsonFileName = "config.json";
    private String basePath = "../controller";
    /**
     * This is what writeJsonFile writes when migration is never called; null after a failed
     * migration, when writeJsonFile writes nothing.
     */
    private String result = "{ \"methods\": [] }";

  // Methods

    public MigrateAnnotations toJsonAsString(Class clazz) {

      try {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode json = mapper.createObjectNode();
        ArrayNode arrayMethodsNode = mapper.createArrayNode();

        json.set("methods", arrayMethodsNode);

        Method[] allMethods = clazz.getDeclaredMethods();
        // Debug output lists every declared method, annotated or not, before filtering.
        System.out.println("MTH " + allMethods.length);

        for (Method method : allMethods) {
            System.out.println("[ M ] " + method.getName());

            // Methods without the annotation are skipped; route comes from the annotation while
            // name is the Java method name, so the two can differ.
            MethodSpec methodSpec = method.getAnnotation(MethodSpec.class);
            if (methodSpec != null) {

              ObjectNode methodSpecNode = mapper.createObjectNode();
              methodSpecNode.put("route", methodSpec.route());
              methodSpecNode.put("name", method.getName());
              methodSpecNode.put("url", "/");
              ObjectNode accessNode = mapper.createObjectNode();
              accessNode.put("type", "public");
              methodSpecNode.set("access", accessNode);

              ArrayNode arrayParamsNode = mapper.createArrayNode();
              // Parameters come from the annotation, not from the method's real signature, so
              // their count, order and types are whatever the annotation lists.
              ParameterType[] parameterTypes = methodSpec.params();
              for (ParameterType param : parameterTypes) {
  
                ObjectNode paramsObjNode = mapper.createObjectNode();
                paramsObjNode.put("name", param.name());
                paramsObjNode.put("type", param.type());
                // The fieldTypes text parsed next must be comma-separated integers: "18, 12, 1"
                // splits and trims to 18, 12 and 1, while an empty string or a non-number throws
                // NumberFormatException and the whole migration fails.
                paramsObjNode.put("dimension", param.dimension());

                // convertir una cadena con números separados por comas en una lista de números enteros
                List<Integer> fieldTypes = Stream.of(param.fieldTypes().split(","))
                                                  .map(String::trim)
                                                  .map(Integer::parseInt)
                                                  .collect(Collectors.toList());
          
                ArrayNode arrayFieldTypesNode = mapper.createArrayNode();

                for (Integer n: fieldTypes)
                  arrayFieldTypesNode.add(n);
                  
                paramsObjNode.set("fieldTypes", arrayFieldTypesNode);
                // outputType is text in the annotation and must parse as an integer, so "-1"
                // becomes -1; any other text lands in the catch below.
                paramsObjNode.put("outputType", Integer.parseInt(param.outputType()));
                paramsObjNode.put("targetType",param.targetType());
                paramsObjNode.set("targetSpec", mapper.createObjectNode());
                arrayParamsNode.add(paramsObjNode);
              }

              methodSpecNode.set("params", arrayParamsNode);
              arrayMethodsNode.add(methodSpecNode);
            }
        }

        System.out.println(">>> " + json.toPrettyString());
        this.result = json.toPrettyString();

      } catch (Exception e) {
        // Only the message is printed, and writeJsonFile keeps the config file there is.
        System.out.println("[ ERROR MIGRATE TO JSON ] " + e.getMessage());
        this.result = null;
      }
      return this;
    }

    public void writeJsonFile() {
      if (result == null) return;
      try {

        File directory = new File(basePath);
        if (!directory.exists()) {
          directory.mkdir();
          // If you require it to make the entire directory path including parents,
          // use directory.mkdirs(); here instead.
        }

        // Overwrites any existing config.json, the same default path JsonConfigBuilder writes.
        try (OutputStreamWriter bw = new OutputStreamWriter(new FileOutputStream(basePath + "/" + jsonFileName), "UTF-8")) {
          bw.write(result);
        }

      } catch (IOException ex) {
        System.err.println("Error writting file: " + ex.getMessage());
      }
    }

}
