package com.solrovo.gfx.solrovo.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class SolrovoDevTest {

	private static final String CONFIG = "../controller/config.json";

	static class Controller {
		public static void greet(String name, int[] counts, double[][] grid) {
		}

		public static void sum(long a) {
		}

		public static void hidden(String secret) {
		}

		@MethodSpec(route = "/greet", params = {
				@ParameterType(name = "who", type = "String", dimension = "Primitive", fieldTypes = "1, 4", outputType = "-1", targetType = "none", targetSpec = "") })
		public static void annotated(String who) {
		}
	}

	static class MistypedController {
		@MethodSpec(route = "/add", params = {
				@ParameterType(name = "n", type = "int", dimension = "Primitive", fieldTypes = "21", outputType = "none", targetType = "none", targetSpec = "") })
		public static void add(int n) {
		}
	}

	private static JsonNode method(String name) throws Exception {
		for (JsonNode method : new ObjectMapper().readTree(new File(CONFIG)).get("methods")) {
			if (method.get("name").asText().equals(name)) {
				return method;
			}
		}
		return null;
	}

	private static String validate(String path) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			SolrovoDev.validateControllerJsonConfig(path);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void builJsonConfigListsTheExposedMethodsWithTheirParams() throws Exception {
		SolrovoDev.builJsonConfig(Controller.class, new String[] { "greet", "sum" });
		assertEquals(2, new ObjectMapper().readTree(new File(CONFIG)).get("methods").size());
		JsonNode params = method("greet").get("params");
		assertEquals("String", params.get(0).get("type").asText());
		assertEquals("Primitive", params.get(0).get("dimension").asText());
		assertEquals("int", params.get(1).get("type").asText());
		assertEquals("Array", params.get(1).get("dimension").asText());
		assertEquals("[21]", params.get(1).get("fieldTypes").toString());
		assertEquals("2D Array", params.get(2).get("dimension").asText());
		assertEquals("[18,12,1,4]", method("sum").get("params").get(0).get("fieldTypes").toString());
	}

	@Test
	void migrateTakesRouteAndParamsFromTheAnnotations() throws Exception {
		SolrovoDev.migrate(Controller.class);
		JsonNode method = method("annotated");
		assertEquals(1, new ObjectMapper().readTree(new File(CONFIG)).get("methods").size());
		assertEquals("/greet", method.get("route").asText());
		JsonNode param = method.get("params").get(0);
		assertEquals("who", param.get("name").asText());
		assertEquals("[1,4]", param.get("fieldTypes").toString());
		assertEquals(-1, param.get("outputType").asInt());

		// a migration that fails keeps the config there is
		SolrovoDev.migrate(MistypedController.class);
		assertEquals("/greet", method("annotated").get("route").asText());
	}

	@Test
	void validateControllerJsonConfigCountsTheSchemaErrors() throws Exception {
		SolrovoDev.builJsonConfig(Controller.class, new String[] { "greet", "sum" });
		assertTrue(validate(CONFIG).startsWith("JSON errors: 0"));

		Files.writeString(Paths.get("broken.json"), "{\"methods\": [{\"name\": \"greet\", \"params\": [{\"fieldTypes\": [\"1\"]}]}],"
				+ " \"model\": {\"tables\": [{}]}}");
		String printed = validate("broken.json");
		assertTrue(Integer.parseInt(printed.lines().findFirst().get().replace("JSON errors: ", "")) > 0);
		assertTrue(printed.contains("Message: "));
	}
}
