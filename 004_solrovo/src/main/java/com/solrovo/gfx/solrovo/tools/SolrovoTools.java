package com.solrovo.gfx.solrovo.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class SolrovoTools {

    /**
     * Calls the static method named args[0] on the class, converting args[1..] by the types listed
     * for it in the config file.
     */
    public static final void invokeMethod (String[] args, Class controllerClazzObj) {
        try {
            // With no arguments the name is empty, so no declared method matches and nothing runs.
            String methodName = args.length > 0 ? args[0] : "";
            List<Object> objects = new ArrayList<>();
            Method[] allMethods = controllerClazzObj.getDeclaredMethods();

            JsonObject config = getControllerConfig();
            if (config == null) { System.out.println("JSON config file not found."); return; }

            for (Method m : allMethods) {

                // check if controller has method
                if (!m.getName().equals(methodName)) continue;
                
                // need class and signature
                JsonObject methodSpec = getMethodSpec(config, methodName, controllerClazzObj.getCanonicalName() + "." + methodName);
                // Only methods listed in the config can be called; a declared method missing from
                // the config is skipped.
                if (methodSpec == null) continue;

                // build arguments
                JsonArray params = methodSpec.getAsJsonArray("params");
                // Index 0 holds the method name, so parameters start at args[1].
                int i = 1;
                for (JsonElement param : params) {
                    // Parameters beyond the supplied arguments get the defaults from
                    // getSanitizedArg.
                    String arg = args.length <= i ? null : args[i];
                    objects.add(parseArgument(param.getAsJsonObject(), arg));
                    i++;
                }
                            
                // invoke and return
                m.invoke(methodName, objects.toArray());
                    // Only the first overload that has both a matching name and a config entry
                    // runs.
                    break;
            }
        } catch (Exception e) {
            // an exception thrown by the called method arrives wrapped, as the cause
            System.out.println("[ ERROR CALL METHOD ] " + (e.getCause() != null ? e.getCause() : e));
        } 
    }

    /**
     * Expects args[0] as "pkg.Class.method", for example "a.b.C.run" gives class "a.b.C" and
     * method "run".
     */
    public static final void invokeMethod (String[] args) {
        if (args.length < 1) return;
        try {
            String fullMethod = args[0];
            String fullyQualifiedClassName = getFullyQualifiedClassName(fullMethod);
            String methodName = getMethodName(fullMethod);
            // This overwrites the caller's array, so args[0] afterwards holds only the method
            // name.
            args[0] = methodName;
            Class<?> clazz = Class.forName(fullyQualifiedClassName);
            invokeMethod(args, clazz);
        } catch (ClassNotFoundException e) {
            System.out.println("[ ERROR INVOKE METHOD FROM CLASS FOR NAME - ] " + e.getMessage());
        }
    }

    public static String decodeBase64(String encodedString) { return SolrovoStringTool.decodeBase64(encodedString); }

    private static String getFullyQualifiedClassName (String fullMethod) {
        int lastDotIndex = fullMethod.lastIndexOf(".");
        // With no dot, the whole string is used as the class name.
        if (lastDotIndex != -1) return fullMethod.substring(0, lastDotIndex); 
        return fullMethod;
    }

    private static String getMethodName (String fullMethod) {
        int lastDotIndex = fullMethod.lastIndexOf(".");
        // Without a dot, or with a trailing dot as in "a.b.C.", the name is empty.
        if (lastDotIndex != -1 && lastDotIndex < fullMethod.length() - 1) return fullMethod.substring(lastDotIndex + 1);
        return "";
    }

    private static JsonObject getControllerConfig () {
        // The path is resolved against the current working directory.
        try (JsonReader reader = new JsonReader(Files.newBufferedReader(Paths.get("../controller/config.json")))) {
            return new Gson().fromJson(reader, JsonObject.class);
        } catch (Exception ex) {
            System.out.println("[ ERROR READ JSON CONF ] " + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    private static JsonObject getMethodSpec (JsonObject config, String methodName, String fullMethodName) {
        try {
            JsonArray methods = config.getAsJsonArray("methods");
            if (methods == null) return null;

            for (JsonElement method : methods) {
                JsonObject methodJSON = method.getAsJsonObject();
                if (methodJSON == null) continue;

                JsonElement name = methodJSON.get("name");
                if (name == null) continue;

                String nameString = name.getAsString();
                // The first entry matching either the short or the qualified name wins.
                if (nameString.equals(methodName) || nameString.equals(fullMethodName)) return methodJSON;
            }
        } catch (Exception ex) { 
            System.out.println("[ ERROR PARSING JSON ARRAY METHODS ] " + ex.getMessage());
            ex.printStackTrace();
        }

        return null;
    }

    private static final Object parseArgument (JsonObject param, String arg) {
        String type = param.get("type").getAsString();
        String dimension = param.get("dimension").getAsString();
        Class clazz = getClassType(type, dimension);
        arg = getSanitizedArg(type, dimension, arg);
        // a json parameter arrives as its JSON text
        if (type.equalsIgnoreCase("json")) return arg;
        
        return new Gson().fromJson(arg, clazz);
    }

    private static String getSanitizedArg (String type, String dimension, String arg) {
        // A String argument is written as a JSON string, quotes and backslashes escaped, so Gson
        // reads it back as the same text and not as a bare token.
        if (arg != null) return type.equals("String") && dimension.equals("Primitive") ? new Gson().toJson(arg) : arg;
        if (dimension.equals("Primitive")) {
            if (type.equals("String")) return null;
            if (type.equals("json")) return "{}";
            // the NUL character, as null cannot go into a char parameter
            if (type.equals("char")) return "\"\\u0000\"";
            return "0";
        }
        if (dimension.equals("Array")) return "[]";
        // Any dimension other than Primitive or Array is treated as two-dimensional.
        return "[[]]";
    }

    private static Class getClassType (final String type, final String dimension) {
        switch (type) {
            case "int":
            case "Integer":
                return dimension.equals("Primitive") ? Integer.class : dimension.equals("Array") ? int[].class : int[][].class;
            case "long":
            case "Long":
                return dimension.equals("Primitive") ? Long.class : dimension.equals("Array") ? long[].class : long[][].class;
            case "byte":
            case "Byte":
                return dimension.equals("Primitive") ? Byte.class : dimension.equals("Array") ? byte[].class : byte[][].class;
            case "short":
            case "Short":
                return dimension.equals("Primitive") ? Short.class : dimension.equals("Array") ? short[].class : short[][].class;
            case "double":
            case "Double":
                return dimension.equals("Primitive") ? Double.class : dimension.equals("Array") ? double[].class : double[][].class;
            case "float":
            case "Float":
                return dimension.equals("Primitive") ? Float.class : dimension.equals("Array") ? float[].class : float[][].class;
			case "char":
				return dimension.equals("Primitive") ? Character.class : dimension.equals("Array") ? char[].class : char[][].class;
            case "json":
            case "Json":
            case "JSON":
                return String.class;
            default:
                return dimension.equals("Primitive") ? String.class : dimension.equals("Array") ? String[].class : String[][].class;
        }
	}
}
