package com.solrovo.gfx.solrovo.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrovo.gfx.solrovo.db.SolrovoSqlService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SolrovoToolsTest {

	static class Controller {
		static Object[] received;
		static boolean unlistedCalled;

		public static void greet(String name, int times, int[] values, String json) {
			received = new Object[] { name, times, values, json };
		}

		public static void unlisted(String name) {
			unlistedCalled = true;
		}
	}

	private static String param(String type, String dimension) {
		return "{\"name\": \"p\", \"type\": \"" + type + "\", \"dimension\": \"" + dimension
				+ "\", \"fieldTypes\": [1], \"outputType\": -1, \"targetType\": \"none\", \"targetSpec\": {}}";
	}

	@BeforeEach
	void writeConfig() throws Exception {
		Controller.received = null;
		Path config = Paths.get("../controller/config.json");
		Files.createDirectories(config.getParent());
		Files.writeString(config, "{\"methods\": ["
				+ "{\"route\": \"greet\", \"name\": \"greet\", \"url\": \"/\", \"access\": {\"type\": \"public\"}, \"params\": ["
				+ param("String", "Primitive") + ", " + param("int", "Primitive") + ", " + param("int", "Array") + ", " + param("json", "Primitive") + "]},"
				+ "{\"route\": \"findOne\", \"name\": \"findOne\", \"url\": \"/\", \"access\": {\"type\": \"public\"}, \"params\": [" + param("String", "Primitive") + "]}],"
				+ " \"model\": {\"tables\": [{\"name\": \"tools_users\"}]}}");
	}

	@Test
	void invokeMethodTypesTheArgumentsByConfig() {
		SolrovoTools.invokeMethod(new String[] { Controller.class.getName() + ".greet", "Ann", "3", "[1, 2]", "{\"a\": 1}" });
		assertEquals("Ann", Controller.received[0]);
		assertEquals(3, Controller.received[1]);
		assertArrayEquals(new int[] { 1, 2 }, (int[]) Controller.received[2]);
		assertEquals("{\"a\": 1}", Controller.received[3]);

		SolrovoTools.invokeMethod(new String[] { "greet", "Ann \"Annie\" C:\\docs" }, Controller.class);
		assertEquals("Ann \"Annie\" C:\\docs", Controller.received[0]);
	}

	@Test
	void invokeMethodGivesDefaultsForMissingArguments() {
		SolrovoTools.invokeMethod(new String[] { "greet" }, Controller.class);
		assertNull(Controller.received[0]);
		assertEquals(0, Controller.received[1]);
		assertArrayEquals(new int[0], (int[]) Controller.received[2]);
		assertEquals("{}", Controller.received[3]);
	}

	@Test
	void invokeMethodCallsNoMethodAbsentFromConfig() {
		SolrovoTools.invokeMethod(new String[] { "unlisted", "Ann" }, Controller.class);
		assertFalse(Controller.unlistedCalled);
	}

	@Test
	void invokeMethodReachesSolrovoSqlFindOne() throws Exception {
		SolrovoSqlService service = new SolrovoSqlService();
		service.getDbManager().genericExecute("setup", "CREATE TABLE IF NOT EXISTS tools_users (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(20))", null, false);
		String id = service.getDbManager().genericInsert(null, "setup", "tools_users", Map.of("name", "Ann"));
		String request = Base64.getEncoder().encodeToString(("{\"id\": " + id + "}").getBytes());
		SolrovoTools.invokeMethod(new String[] { "com.solrovo.gfx.solrovo.db.SolrovoSql.findOne", request });
		JsonObject response = JsonParser.parseString(Files.readString(Paths.get("response.json"))).getAsJsonObject();
		assertEquals("Ann", response.getAsJsonObject("data").get("name").getAsString());
	}

	@Test
	void decodeBase64GivesTheText() {
		assertEquals("{\"id\": 1}", SolrovoTools.decodeBase64("eyJpZCI6IDF9"));
	}
}
