/*
 * Offers static operations that each build a new SolrovoSqlService and forward one request to it,
 * so no state carries from one call to the next. Calls that have an AsJson twin pass FILE in the
 * plain form and JSON in the twin, and createNewDatabase pairs with createNewDB in the same way.
 * The schema calls pass no response type, and exportDB passes FILE with no JSON twin. Both
 * database-creation calls take no file name; every other call takes the name of a JSON request
 * file.
 */
package com.solrovo.gfx.solrovo.db;

import com.solrovo.gfx.solrovo.db.messages.PayloadResponse;
import com.solrovo.gfx.solrovo.db.messages.PayloadResponseType;

/**
 * Static entry points that each build a fresh SolrovoSqlService for one JSON request file. Plain
 * variants print any exception and return normally. AsJson variants return the service's JSON
 * string.
 */
public class SolrovoSql {

	public static void createOrUpdate(String jsonFileName) {
		try {
			// The service is built inside the try, so a failure while constructing it is caught
			// the same way as one from the call.
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			solrovoSqlService.createOrUpdate(jsonFileName, PayloadResponseType.FILE);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	public static String createOrUpdateAsJson(String jsonFileName) {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			return solrovoSqlService.createOrUpdate(jsonFileName, PayloadResponseType.JSON);
		}
		catch(Exception e) {
			e.printStackTrace();
			// The error payload carries the exception message after "Server Error "; a null
			// message appears as the text null.
			return new PayloadResponse().setErrorMessage("Server Error " + e.getMessage()).toJson();
		}
	}
	
	
	public static void delete(String jsonFileName) {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			solrovoSqlService.deleteRecord(jsonFileName, PayloadResponseType.FILE);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	public static String deleteAsJson(String jsonFileName) {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			return solrovoSqlService.deleteRecord(jsonFileName, PayloadResponseType.JSON);
		}
		catch(Exception e) {
			e.printStackTrace();
			return new PayloadResponse().setErrorMessage("Server Error " + e.getMessage()).toJson();
		}
	}
	
	
	public static void findOne(String jsonFileName) {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			solrovoSqlService.findOne(jsonFileName, PayloadResponseType.FILE);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	public static String findOneAsJson(String jsonFileName) {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			return solrovoSqlService.findOne(jsonFileName, PayloadResponseType.JSON);
		}
		catch(Exception e) {
			e.printStackTrace();
			return new PayloadResponse().setErrorMessage("Server Error " + e.getMessage()).toJson();
		}
	}
	
	
	public static void findAll(String jsonFileName) {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			solrovoSqlService.findAll(jsonFileName, PayloadResponseType.FILE);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	public static String findAllAsJson(String jsonFileName) {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			return solrovoSqlService.findAll(jsonFileName, PayloadResponseType.JSON);
		}
		catch(Exception e) {
			e.printStackTrace();
			return new PayloadResponse().setErrorMessage("Server Error " + e.getMessage()).toJson();
		}
	}
	

	public static void findMany(String jsonFileName) {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			solrovoSqlService.findMany(jsonFileName, PayloadResponseType.FILE);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	public static String findManyAsJson(String jsonFileName) {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			return solrovoSqlService.findMany(jsonFileName, PayloadResponseType.JSON);
		}
		catch(Exception e) {
			e.printStackTrace();
			return new PayloadResponse().setErrorMessage("Server Error " + e.getMessage()).toJson();
		}
	}

	public static void createNewDatabase() {
		try {
			// Only this method and createNewDB build the service with the true flag. The response
			// file name is cleared before createNewDatabase runs, so the cleared value is the one
			// it sees.
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService(true);
			//override default
			solrovoSqlService.setResponseFileName(null);
			solrovoSqlService.createNewDatabase(PayloadResponseType.FILE);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * JSON counterpart of createNewDatabase, with the same flag and cleared response file name,
	 * returning the service's result string.
	 */
	public static String createNewDB() {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService(true);
			//override default
			solrovoSqlService.setResponseFileName(null);
			return solrovoSqlService.createNewDatabase(PayloadResponseType.JSON);
		}
		catch(Exception e) {
			e.printStackTrace();
			return new PayloadResponse().setErrorMessage("Server Error " + e.getMessage()).toJson();
		}
	}
	
	
	public static void createNewTable(String jsonFileName) {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			// Schema calls pass no PayloadResponseType and have no JSON counterpart; any exception
			// is only printed.
			solrovoSqlService.createNewTable(jsonFileName);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	public static void addNewColumn(String jsonFileName) {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			solrovoSqlService.addNewColumn(jsonFileName);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void modifyColumn(String jsonFileName) {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			solrovoSqlService.modifyColumn(jsonFileName);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void deleteColumn(String jsonFileName) {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			solrovoSqlService.deleteColumn(jsonFileName);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void deleteTable(String jsonFileName) {
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			solrovoSqlService.deleteTable(jsonFileName);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	public static void exportDB(String jsonFileName) {
		// Prints the request file name to standard output before the export is attempted.
		System.out.println("EXPORT - FUNC " + jsonFileName);
		try {
			SolrovoSqlService solrovoSqlService = new SolrovoSqlService();
			solrovoSqlService.exportDB(jsonFileName, PayloadResponseType.FILE);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
