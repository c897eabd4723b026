/*
 * Generates a controller JSON config by reflection. build scans a class's declared methods and
 * keeps those whose names appear in a caller-supplied list. It maps each Java parameter type to a
 * type, a dimension and a list of field type codes, and stores the pretty-printed JSON in result.
 * writeJsonFile then writes that string to config.json under basePath, so build must run first or
 * the empty default is written.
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
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.List;

public class JsonConfigBuilder {

  // Values

    private String jsonFileName = "config.json";
    private String basePath = "../controller";
    /**
     * Default JSON with an empty methods array; writeJsonFile writes it as is if build was never
     * called or threw before finishing.
     */
    private String result = "{ \"methods\": [] }";

  // Methods

    public JsonConfigBuilder build(Class clazz, String[] exposedMethodNames) {

      try {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode json = mapper.createObjectNode();
        ArrayNode arrayMethodsNode = mapper.createArrayNode();

        json.set("methods", arrayMethodsNode);

        // getDeclaredMethods includes private and static methods but not inherited ones, in no
        // fixed order, so the JSON method order can vary; overloads sharing an exposed name each
        // produce their own entry with the same route.
        Method[] allMethods = clazz.getDeclaredMethods();

        for (Method method : allMethods) {

          String methodName = method.getName();

          if (isMethodPresent(methodName, exposedMethodNames)) {

            ObjectNode methodSpecNode = mapper.createObjectNode();
            methodSpecNode.put("route", methodName);
            methodSpecNode.put("name", methodName);
            methodSpecNode.put("url", "/");
            ObjectNode accessNode = mapper.createObjectNode();
            accessNode.put("type", "public");
            methodSpecNode.set("access", accessNode);

            ArrayNode arrayParamsNode = mapper.createArrayNode();

            // Recolectamos los datos de los parámetros
            Parameter[] parameters = method.getParameters();
            for (Parameter parameter : parameters) {

              // Without the -parameters compiler flag, reflection reports synthetic names such as
              // arg0, and those end up in the JSON.
              String paramName = parameter.getName();
              String paramSimpleName = parameter.getType().getSimpleName();

              // Obtenemos toda la valiedación que se debe especificar en el JSON
              String type = getParameterType(paramSimpleName);
              // Example: a String[][] parameter has simple name "String[][]", giving type "String"
              // and dimension "2D Array", so its fieldTypes list is just 21.
              String dimension = getParameterDimension(paramSimpleName);
              List<Integer> fieldTypes = getMethodFieldTypes(type, dimension);
      
              ObjectNode paramsObjNode = mapper.createObjectNode();
              paramsObjNode.put("name", paramName);
              paramsObjNode.put("type", type);
              paramsObjNode.put("dimension", dimension);
              ArrayNode arrayFieldTypesNode = mapper.createArrayNode();

              for (Integer n: fieldTypes)
                arrayFieldTypesNode.add(n);
                
              paramsObjNode.set("fieldTypes", arrayFieldTypesNode);
              paramsObjNode.put("outputType", -1);
              paramsObjNode.put("targetType","none");
              paramsObjNode.set("targetSpec", mapper.createObjectNode());
              arrayParamsNode.add(paramsObjNode);
            }

            methodSpecNode.set("params", arrayParamsNode);
            arrayMethodsNode.add(methodSpecNode);
          }
        }

        // Only reached when the loop finishes; an exception anywhere, such as from a null
        // exposedMethodNames array, leaves result at its previous value.
        this.result = json.toPrettyString();

      } catch (Exception e) {
        e.printStackTrace();
      }
      return this;
    }

    /**
     * Any array dimension gets the single code 21; otherwise the lowercased type picks a list, and
     * unlisted types such as String or Integer ("integer" does not match "int") fall to the
     * default list.
     */
    private List<Integer> getMethodFieldTypes(String type, String dimension) {
      // Define los fieldTypes de cada tipo
      if (!dimension.equals("Primitive")) {
        return Arrays.asList(21);
      } else {
        switch(type.toLowerCase()) {
          case "int":
          case "long":
          case "byte":
          case "short":
              return Arrays.asList(18, 12, 1, 4);
          case "char":
              return Arrays.asList(1, 4);
          case "double":
          case "float":
              return Arrays.asList(18, 12, 1, 4, 7);
          default:
              return Arrays.asList(1, 2, 4, 5, 6, 8, 9, 10, 11, 13, 14, 15, 17, 20);
          }
      }
    }
    
    private String getParameterDimension(String paramSimpleName) {
      // "[][]" is tested before "[]" because "int[][]" also ends with "[]".
      return (paramSimpleName.endsWith("[][]")) ? "2D Array" : (paramSimpleName.endsWith("[]")) ? "Array" : "Primitive";
    }

    private String getParameterType(String paramSimpleName) {
      // split drops trailing empty strings, so "int[][]" yields ["int"] and element 0 is the base
      // name; a non-array name comes back whole.
      return paramSimpleName.split("\\[\\]")[0];
    }

    private boolean isMethodPresent(String methodName, String[] exposedMethodNames) {
      for (int i = 0; i < exposedMethodNames.length; i++) {
        if (methodName.equals(exposedMethodNames[i]))
          return true;
      }
      return false;
    }

    public void writeJsonFile() {
      try {

        // The relative basePath resolves against the JVM working directory, and mkdir creates only
        // its last segment.
        File directory = new File(basePath);
        if (!directory.exists()) {
          directory.mkdir();
          // If you require it to make the entire directory path including parents,
          // use directory.mkdirs(); here instead.
        }

        // FileOutputStream truncates any existing config.json, and try-with-resources closes the
        // writer even if write fails.
        try (OutputStreamWriter bw = new OutputStreamWriter(new FileOutputStream(basePath + "/" + jsonFileName), "UTF-8")) {
          bw.write(result);
        }

      } catch (IOException ex) {
        System.err.println("Error writting file: " + ex.getMessage());
      }
    }


}
