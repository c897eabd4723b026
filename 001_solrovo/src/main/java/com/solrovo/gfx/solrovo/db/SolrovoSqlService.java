/*
 * Takes Base64-encoded JSON requests, decodes and parses them with Gson, and passes them to
 * JsonObjectServiceImpl for table and column changes, record insert, update, delete and lookups,
 * or to an exporter for an SQL dump. The constructor reads ../controller/config.json, maps its
 * "model" object to a Model and builds a Config from it. Unless isNew is set, it also wires
 * DBManager, then the repository, then the service onto the model's first table. Each request may
 * carry an alias key that sets responseFileName, which is shared instance state, so every request
 * sets it before anything is written. The table and column methods always write their
 * PayloadResponse to that file, while the record and query methods return the JSON and also write
 * it when the response type is FILE.
 */
package com.solrovo.gfx.solrovo.db;

import com.solrovo.gfx.solrovo.db.messages.PayloadResponse;
import com.solrovo.gfx.solrovo.db.messages.PayloadResponseType;
import com.solrovo.gfx.solrovo.db.utils.FileUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolrovoSqlService {

    /**
     * Shared logger for the record and query methods; the table and column methods print to
     * standard output instead.
     */
    private static Logger logger = LoggerFactory.getLogger(SolrovoSqlService.class);

    /**
     * JSON key whose string value names a subdirectory of the working directory that receives
     * response.json and dump.sql for that request; if the key is absent, null, empty or a literal
     * pair of quote characters, the working directory itself is used.
     */
    private static final String ALIAS_SHARE_KEY = "alias_shared__dir__name";

    /**
     * Built only when the instance is constructed with isNew false; findMany also uses it to quote
     * identifiers in its count query, and exportDB hands it to the exporter.
     */
    private DBManager dbManager;
    /**
     * Repository bound to dbManager and baseTable; the service reads and writes through it.
     */
    private JsonObjectRepositoryImpl repository;
    /**
     * Every table, column and record operation goes through this service; like dbManager it stays
     * null for instances built with isNew true.
     */
    private JsonObjectServiceImpl service;
    private Model model;
    // response.json until a request's alias is read, so a request that fails to decode still answers
    private String responseFileName = "response.json";
    /**
     * Parsed contents of ../controller/config.json, read once during initialization; null if the
     * file could not be read or parsed.
     */
    private JsonObject controllerConfig;
    /**
     * Name of the first table in the model, or an empty string if the model has no tables; the
     * record queries, the row count and the export all target this one table.
     */
    private String baseTable;
    /**
     * Built from the model's database name; supplies the user, password, URL and IP for
     * connections and the name that createNewDatabase checks.
     */
    private Config config;

    /**
     * Full initialization: loads the model and builds the database wiring that the table and
     * record methods need.
     */
    public SolrovoSqlService() throws Exception {
        initializeService(false);
    }

    /**
     * With isNew true only the config and the model are loaded, and dbManager, repository and
     * service stay null. Such an instance suits createNewDatabase, but any method that reaches the
     * service ends in its error path.
     */
    public SolrovoSqlService(boolean isNew) throws Exception {
        initializeService(isNew);
    }

    // SERVICE

    private void initializeService(boolean isNew) throws Exception {

        // Order matters: getDbModel checks the controllerConfig field for null and for the "model"
        // key, so the field has to be filled first.
        controllerConfig = getControllerConfig();

        model = getDbModel();

        // Config depends only on the database name, so it is built even for isNew instances, which
        // createNewDatabase relies on.
        config = new Config(model.getDatabaseName());

        if (!isNew)
        {
            // For example, a model whose tables are [orders, items] gives baseTable "orders"; the
            // later tables are not bound to the repository.
            baseTable = model.getTables().size() > 0 ? model.getTables().get(0).getName() : "";
            // The connection details come from Config, while the database name comes from the
            // model.
            dbManager = new DBManager(config.getUser(), config.getPassword(), config.getUrl(), model.getDatabaseName());
            repository = new JsonObjectRepositoryImpl(dbManager, baseTable);
            service = new JsonObjectServiceImpl(repository);
        }
    }

    /**
     * Maps the "model" object of the controller config into a Model and lets it derive its
     * database name. Throws RuntimeException when the config is unreadable or has no "model" key,
     * and that exception propagates out of the constructors.
     */
    public Model getDbModel() {

        // Reads the config file again on each call; the checks below look at the controllerConfig
        // field, while this fresh copy is the one that gets mapped.
        JsonObject config = getControllerConfig();

        if (controllerConfig == null) {
            System.out.println("JSON config file not found.");
            throw new RuntimeException("An unexpected error occurred while reading the json config file");
        }

        if (!controllerConfig.has("model")) {
            throw new RuntimeException("model not found");
        }

        // map json to model
        Model model = new Gson().fromJson(config.get("model").getAsJsonObject(), Model.class);
        // setNameOfDB runs before returning so that getDatabaseName is ready for the Config that
        // initializeService builds right after.
        model.setNameOfDB();

        return model;
    }

    /**
     * Reads the file from a path relative to the process working directory; any I/O or JSON error
     * is printed and turned into a null return instead of being thrown.
     */
    private JsonObject getControllerConfig() {

        // try-with-resources closes the JsonReader, and with it the underlying file reader, on
        // both success and failure.
        try (JsonReader reader = new JsonReader(Files.newBufferedReader(Paths.get("../controller/config.json")))) {
            return new Gson().fromJson(reader, JsonObject.class);
        } catch (Exception ex) {
            System.out.println("[ ERROR READ JSON CONF ] " + ex.getMessage());
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Example: alias "team1" gives "team1/response.json", while a null or empty alias gives plain
     * "response.json".
     */
    private String getResponseFileName(String alias) {
        StringBuilder fileName = new StringBuilder(getAliasPrefix(alias));
        fileName.append("response.json");
        return fileName.toString();
    }

    /**
     * Returns the directory prefix with a trailing slash, or an empty string when there is no
     * alias. The response file and the SQL dump name both use it, so they land in the same
     * directory.
     */
    private String getAliasPrefix(String alias) {
        // A value made of two double-quote characters is treated the same as no alias.
        if (alias == null || alias.isEmpty() || alias.equals("\"\"")) {
            return "";
        }
        // Both paths are normalized so that ".." segments collapse before the containment check.
        // With base /srv/app, alias "a/../b" resolves to /srv/app/b and passes, while "../other"
        // resolves to /srv/other and is rejected.
        Path base = Paths.get("").toAbsolutePath().normalize();
        Path dir = base.resolve(alias).normalize();
        // Path.startsWith compares whole name elements, so "../app2" (resolving to /srv/app2) and
        // an absolute alias such as "/tmp" both fail this check.
        if (!dir.startsWith(base)) {
            throw new IllegalArgumentException("Invalid alias: " + alias);
        }
        // The alias text as given is used as the prefix, not the normalized path.
        return alias + "/";
    }

    /**
     * Public so that a caller can point responses at an alias directory before calling
     * createNewDatabase, which does not read an alias itself.
     */
    public void setResponseFileName(String alias) {
        this.responseFileName = getResponseFileName(alias);
    }

    /**
     * Every request parser calls this before doing any work, so that both the success and the
     * error response of that request go under its alias. A request without the key resets the name
     * to plain response.json.
     */
    private void setAlias(JsonObject jsonObject) {
        // check and set alias if not null
        String alias = jsonObject.has(ALIAS_SHARE_KEY) ? 
        (jsonObject.get(ALIAS_SHARE_KEY).isJsonNull() ? null : jsonObject.get(ALIAS_SHARE_KEY).getAsString()) : null;
        // If the alias escapes the working directory, the IllegalArgumentException leaves
        // responseFileName unchanged, so the error is written to the file set by the previous
        // request.
        setResponseFileName(alias);
    }

    // ###### GETTER ######

    public JsonObjectServiceImpl getService() {
        // Null for instances built with isNew true.
        return service;
    }

    /**
     * Null for instances built with isNew true, like the service.
     */
    public DBManager getDbManager() {
        return dbManager;
    }

    // ########################################################

    // ######## DB MODEL ########

    public String createNewDatabase(PayloadResponseType payloadResponseType) {
        // Only database names with the USER_ prefix may be created; a null name or any other name
        // gets an error payload without contacting the server.
        if (config.getDatabaseName() != null && config.getDatabaseName().startsWith("USER_")) {
            // This is a static call that uses the configured IP and credentials rather than an
            // instance DBManager, which is why it works on an isNew instance.
            PayloadResponse payloadResponse = DBManager.createDatabase(config.getIp(), null, config.getUser(), config.getPassword(),config.getDatabaseName());
            String result = payloadResponse.toJson();
            // The file is written only for FILE, but the JSON string is returned either way, the
            // same as in buildPayloadResponse.
            if (payloadResponseType.equals(PayloadResponseType.FILE)) {
                FileUtil.writeFile(this.responseFileName, "UTF-8", result);
            }
            return result;
        } else {
            // The error branch goes through buildPayloadResponse, so it also follows the FILE
            // rule.
            return buildPayloadResponse(new PayloadResponse().setErrorMessage("Database name invalid name."), payloadResponseType);
        }

    }

    /**
     * Expects Base64 of JSON with "model" holding tableName and a non-empty "columns" object, plus
     * the optional alias key. The outcome is only written to responseFileName; nothing is
     * returned.
     */
    public void createNewTable(String encodedJson) {

        // The response starts as OK and each failure path adds an error message, so the single
        // file write at the end covers every outcome.
        PayloadResponse payloadResponse = new PayloadResponse(PayloadResponse.OK);

        try {
            // decode payload
            String decodedJson = decodeBase64(encodedJson);
            System.out.println("decodedJson:: " + decodedJson);

            // init deserializer
            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            // read json payload
            JsonObject jsonObject = gson.fromJson(decodedJson, JsonObject.class);

            // check and set alias if not null
            setAlias(jsonObject);

            // set table properties
            JsonObject tableModel = jsonObject.has("model") ? (jsonObject.get("model").isJsonNull() ? null : jsonObject.get("model").getAsJsonObject()) : null;
            // A missing or null "model" leaves tableModel null, so this line throws and the catch
            // records "Create table error: ..." instead.
            String tableName = tableModel.has("tableName") ? (tableModel.get("tableName").isJsonNull() ? null : tableModel.get("tableName").getAsString()) : null;
            JsonObject columns = tableModel.has("columns") ? (tableModel.get("columns").isJsonNull() ? null : tableModel.get("columns").getAsJsonObject()) : null;

            // The order of checks decides the message: a missing name is reported before missing
            // columns, and an empty columns object counts as missing.
            if (tableName == null || tableName.isEmpty()) {
                payloadResponse.addErrorMessage("Missing table name");
            } else if (columns == null || columns.isEmpty()) {
                payloadResponse.addErrorMessage("Missing columns");
            } else {

                // create new table
                boolean error = service.newTable(tableName, columns, new JsonObject());

                // check result
                if (error) {
                    // The service returns true on failure, not on success.
                    payloadResponse.addErrorMessage("An error occurred and the table could not be created");
                } else {
                    // On success the table name is added under data as "table".
                    payloadResponse.addToDataProperty("table", tableName);
                }

            }

        } catch (Exception e) {
            // The catch also covers invalid Base64 and malformed JSON, so every failure still
            // reaches the file write below.
            e.printStackTrace();
            payloadResponse.addErrorMessage("Create table error: " + e.getMessage());
        }

        // write response to file
        FileUtil.writeFile(this.responseFileName, "UTF-8", payloadResponse.toJson());
    }

    /**
     * Adds one column described by tableName, column and columnType inside "model".
     * foreignKeyTable and foreignKeyColumn are optional and passed on as null when absent.
     */
    public void addNewColumn(String encodedJson) {

        PayloadResponse payloadResponse = new PayloadResponse(PayloadResponse.OK);

        try {

            // decode payload
            String decodedJson = decodeBase64(encodedJson);
            System.out.println("decodedJson:: " + decodedJson);

            // init deserializer
            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            // read json payload
            JsonObject jsonObject = gson.fromJson(decodedJson, JsonObject.class);

           // check and set alias if not null
            setAlias(jsonObject);

            // set table properties
            JsonObject tableModel = jsonObject.has("model") ? (jsonObject.get("model").isJsonNull() ? null : jsonObject.get("model").getAsJsonObject()) : null;
            String tableName = tableModel.has("tableName") ? (tableModel.get("tableName").isJsonNull() ? null : tableModel.get("tableName").getAsString()) : null;
            String column = tableModel.has("column") ? (tableModel.get("column").isJsonNull() ? null : tableModel.get("column").getAsString()) : null;
            String columnType = tableModel.has("columnType") ? (tableModel.get("columnType").isJsonNull() ? null : tableModel.get("columnType").getAsString()) : null;
            // check if the column is a foreign key
            String foreignKeyTable = tableModel.has("foreignKeyTable") ? (tableModel.get("foreignKeyTable").isJsonNull() ? null : tableModel.get("foreignKeyTable").getAsString()) : null;
            // The two foreign key fields are forwarded as read, together with the column
            // definition.
            String foreignKeyColumn = tableModel.has("foreignKeyColumn") ? (tableModel.get("foreignKeyColumn").isJsonNull() ? null : tableModel.get("foreignKeyColumn").getAsString()) : null;

            // Only the table name, the column name and the type are required here; the foreign key
            // fields are not checked.
            if (tableName == null || tableName.isEmpty()) {
                payloadResponse.addErrorMessage("Missing table name");
            } else if (column == null || column.isEmpty() || columnType == null || columnType.isEmpty()) {
                payloadResponse.addErrorMessage("Missing column properties");
            } else {

                // new column
                boolean error = service.newColumn(tableName, column, columnType, foreignKeyTable, foreignKeyColumn);

                // check result
                if (error) {
                    // As with newTable, a true result from newColumn means the column was not
                    // added.
                    payloadResponse.addErrorMessage("An error occurred and the column could not be added");
                } else {
                    payloadResponse.addToDataProperty("table", tableName);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            payloadResponse.addErrorMessage("Add new column error: " + e.getMessage());
        }

        FileUtil.writeFile(this.responseFileName, "UTF-8", payloadResponse.toJson());
    }

    /**
     * Sends a new columnType for an existing column to the service; the request shape matches
     * addNewColumn without the foreign key fields.
     */
    public void modifyColumn(String encodedJson) {

        PayloadResponse payloadResponse = new PayloadResponse(PayloadResponse.OK);

        try {

            // decode payload
            String decodedJson = decodeBase64(encodedJson);
            System.out.println("decodedJson:: " + decodedJson);

            // init deserializer
            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            // read json payload
            JsonObject jsonObject = gson.fromJson(decodedJson, JsonObject.class);

            // check and set alias if not null
            setAlias(jsonObject);

            // set table properties
            JsonObject tableModel = jsonObject.has("model") ? (jsonObject.get("model").isJsonNull() ? null : jsonObject.get("model").getAsJsonObject()) : null;
            String tableName = tableModel.has("tableName") ? (tableModel.get("tableName").isJsonNull() ? null : tableModel.get("tableName").getAsString()) : null;
            String column = tableModel.has("column") ? (tableModel.get("column").isJsonNull() ? null : tableModel.get("column").getAsString()) : null;
            String columnType = tableModel.has("columnType") ? (tableModel.get("columnType").isJsonNull() ? null : tableModel.get("columnType").getAsString()) : null;

            // Same checks as addNewColumn: the table name first, then both column and type, each
            // rejected when null or empty.
            if (tableName == null || tableName.isEmpty()) {
                payloadResponse.addErrorMessage("Missing table name");
            } else if (column == null || column.isEmpty() || columnType == null || columnType.isEmpty()) {
                payloadResponse.addErrorMessage("Missing column properties");
            } else {

                // update column
                boolean error = service.updateColumn(tableName, column, columnType);

                // check result
                if (error) {
                    payloadResponse.addErrorMessage("An error occurred and the column could not be updated");
                } else {
                    payloadResponse.addToDataProperty("table", tableName);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            payloadResponse.addErrorMessage("Modify column error: " + e.getMessage());
        }

        FileUtil.writeFile(this.responseFileName, "UTF-8", payloadResponse.toJson());
    }

    /**
     * Unlike the methods that add or change a column, this one reads the name from "columnName",
     * and an isForeignKey flag tells the service whether the column is a foreign key.
     */
    public void deleteColumn(String encodedJson) {
        PayloadResponse payloadResponse = new PayloadResponse(PayloadResponse.OK);
        
        try {

            // decode payload
            String decodedJson = decodeBase64(encodedJson);
            System.out.println("decodedJson:: " + decodedJson);

            // init deserializer
            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            // read json payload
            JsonObject jsonObject = gson.fromJson(decodedJson, JsonObject.class);

            // check and set alias if not null
            setAlias(jsonObject);

            // set table properties
            JsonObject tableModel = jsonObject.has("model") ? (jsonObject.get("model").isJsonNull() ? null : jsonObject.get("model").getAsJsonObject()) : null;
            String tableName = tableModel.has("tableName") ? (tableModel.get("tableName").isJsonNull() ? null : tableModel.get("tableName").getAsString()) : null;
            String columnName = tableModel.has("columnName") ? (tableModel.get("columnName").isJsonNull() ? null : tableModel.get("columnName").getAsString()) : null;
            // A missing or null isForeignKey defaults to false.
            Boolean isForeignKey = tableModel.has("isForeignKey") ? (tableModel.get("isForeignKey").isJsonNull()  ? false : tableModel.get("isForeignKey").getAsBoolean()) : false;

            // Missing table name wins over missing column name when both are absent.
            if (tableName == null || tableName.isEmpty()) {
                payloadResponse.addErrorMessage("Missing table name");
            } else if (columnName == null || columnName.isEmpty()) {
                payloadResponse.addErrorMessage("Missing column name");
            } else {

                // delete column
                boolean error = service.deleteColumn(tableName, columnName, isForeignKey);

                // check result
                if (error) {
                    payloadResponse.addErrorMessage("An error occurred and the column could not be deleted");
                } else {
                    payloadResponse.addToDataProperty("table", tableName);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            payloadResponse.addErrorMessage("Delete column error: " + e.getMessage());
        }

        FileUtil.writeFile(this.responseFileName, "UTF-8", payloadResponse.toJson());
        
    }

    /**
     * tableName is read from the top level of the request, not from a "model" object as in the
     * other table and column methods.
     */
    public void deleteTable(String encodedJson) {
        PayloadResponse payloadResponse = new PayloadResponse(PayloadResponse.OK);
        
        try {

            // decode payload
            String decodedJson = decodeBase64(encodedJson);
            System.out.println("decodedJson:: " + decodedJson);

            // init deserializer
            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            // read json payload
            JsonObject jsonObject = gson.fromJson(decodedJson, JsonObject.class);

            // check and set alias if not null
            setAlias(jsonObject);

            // set table properties
            String tableName = jsonObject.has("tableName") ? (jsonObject.get("tableName").isJsonNull() ? null : jsonObject.get("tableName").getAsString()) : null;

            // Only emptiness is checked; the service gets the name exactly as given.
            if (tableName == null || tableName.isEmpty()) {
                payloadResponse.addErrorMessage("Missing table name");
            } else {

                // delete table
                boolean error = service.deleteTable(tableName);

                // check result
                if (error) {
                    payloadResponse.addErrorMessage("An error occurred and the table could not be removed");
                } else {
                    payloadResponse.addToDataProperty("table", tableName);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            payloadResponse.addErrorMessage("Delete table error: " + e.getMessage());
        }

        FileUtil.writeFile(this.responseFileName, "UTF-8", payloadResponse.toJson());
        
    }

    // ##############################

    public String createOrUpdate(String encodedJson, PayloadResponseType payloadResponseType) {

        // Chooses by the "id" inside "rows": a missing or null id inserts, and any other value
        // updates that record. For example, {"rows":{"name":"x"}} inserts, while
        // {"rows":{"id":7,"name":"x"}} updates record 7.
        try {

            // decode payload
            String decodedJson = decodeBase64(encodedJson);
            System.out.println("decodedJson:: " + decodedJson);

            // init deserializer
            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            // read json payload
            JsonObject jsonObject = gson.fromJson(decodedJson, JsonObject.class);

            // set rows
            JsonObject rows = jsonObject.has("rows") ? (jsonObject.get("rows").isJsonNull() ? null : jsonObject.get("rows").getAsJsonObject()) : null;

            // check and set alias if not null
            setAlias(jsonObject);
            
            // get id
            Long id = rows.has("id") ? (rows.get("id").isJsonNull() ? null : rows.get("id").getAsLong()) : null;

            // insert or update
            if (id == null) {
                // insertRecord and updateRecord build their own response and, for FILE, write it;
                // this method returns their string unchanged.
                return insertRecord(rows, payloadResponseType);
            } else {
                return updateRecord(rows, id, payloadResponseType);
            }

        } catch (Exception e) {
            // Reached for bad Base64, bad JSON, a missing rows object or an id that is not a
            // number.
            e.printStackTrace();
            return buildPayloadResponse(new PayloadResponse().setErrorMessage("Error create or update " + e.getMessage()), payloadResponseType);
        }

    }

    /**
     * Does not read an alias, so when it is called directly its FILE output goes to whatever
     * responseFileName the last request set.
     */
    public String insertRecord(JsonObject jsonObject, PayloadResponseType payloadResponseType) {
        PayloadResponse payloadResponse = new PayloadResponse(PayloadResponse.OK);

        try {

            // insert new record
            logger.info("[ adding new record ] - [ ... ]");

            // insert
            String id = service.create(jsonObject);

            // check result
            Long result = id != null ? Long.parseLong(id) : null;
            // The status text only feeds the log line.
            String status = result != null ? "[ OK ]" : "[ FAIL ]";

            // service.create returns the new id as a string, which is parsed to a Long so the
            // response carries a number; a non-numeric string throws NumberFormatException into
            // the catch below.
            if (result != null) {
                logger.info("[ new record added ] - " + status);
                // add result
                payloadResponse.addToDataProperty("id", result);
                return buildPayloadResponse(payloadResponse, payloadResponseType);
            } else {
                payloadResponse.addErrorMessage("An error was occured. Record not added");
                return buildPayloadResponse(payloadResponse, payloadResponseType);
            }

        } catch (Exception ex) {
            // The failure is logged at both info and error level, and the error payload carries
            // the exception message.
            logger.info("[ record not added ] - [ FAIL ]");
            ex.printStackTrace();
            logger.error("error insert record", ex);
            payloadResponse.addErrorMessage("Error insert " + ex.getMessage());
            return buildPayloadResponse(payloadResponse, payloadResponseType);
        }

    }

    /**
     * service.update receives only jsonObject, so the record it changes comes from that object;
     * createOrUpdate passes rows with the id still inside. The id parameter only feeds the logs
     * and the response.
     */
    public String updateRecord(JsonObject jsonObject, Long id, PayloadResponseType payloadResponseType) {
        PayloadResponse payloadResponse = new PayloadResponse(PayloadResponse.OK);

        try {

            // update record
            logger.info("[ updating record with id: " + id + " ] - [ ... ]");

            // update
            boolean result = service.update(jsonObject);

            // check result
            String status = result ? "[ OK ]" : "[ FAIL ]";

            // Here true means success, the opposite of the table and column methods and of
            // deleteRecord, where true signals an error.
            if (result) {
                logger.info("[ record with id: " + id + " updated ]" + " - " + status);
                // add result
                payloadResponse.addToDataProperty("id", id);
                return buildPayloadResponse(payloadResponse, payloadResponseType);
            } else {
                payloadResponse.addErrorMessage("An error was occured. Record not updated");
                return buildPayloadResponse(payloadResponse, payloadResponseType);
            }

        } catch (Exception ex) {
            logger.info("[ record " + id + " not updated ] - [ FAIL ]");
            ex.printStackTrace();
            logger.error("error update record", ex);
            payloadResponse.addErrorMessage("Error update " + ex.getMessage());
            return buildPayloadResponse(payloadResponse, payloadResponseType);
        }

    }

    /**
     * Expects {"id": n} plus the optional alias key; id stays null when absent and is passed to
     * the service as it is.
     */
    public String deleteRecord(String encodedJson, PayloadResponseType payloadResponseType) {
        // Declared outside the try so that the catch can log it; it is still null if decoding or
        // parsing failed.
        Long id = null;

        try {

            // decode payload
            String decodedJson = decodeBase64(encodedJson);

            // init deserializer
            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            // read json payload
            JsonObject jsonObject = gson.fromJson(decodedJson, JsonObject.class);

            // check and set alias if not null
            setAlias(jsonObject);

            // get id
            id = jsonObject.has("id") ? (jsonObject.get("id").isJsonNull() ? null : jsonObject.get("id").getAsLong()) : null;

            // delete record
            logger.info("[ deleting record with id: " + id + " ] - [ ... ]");

            // delete
            boolean error = service.delete(id);
            
            // check result
            String status = (error) ? "[ FAIL ]" : "[ OK ]";

            // The boolean from service.delete is true on failure.
            if (error) {
                return buildPayloadResponse(new PayloadResponse().setErrorMessage("An error was occured. Record not deleted"), payloadResponseType);
            } else {
                logger.info("[ record with id: " + id + " deleted ] - " + status);
                //result OK
                PayloadResponse payloadResponse = new PayloadResponse(PayloadResponse.OK);
                payloadResponse.addToDataProperty("id", id);
                return buildPayloadResponse(payloadResponse, payloadResponseType);
            }

        } catch (Exception ex) {
            logger.info("[ record " + id + " not deleted ] - [ FAIL ]");
            ex.printStackTrace();
            logger.error("error delete record", ex);
            return buildPayloadResponse(new PayloadResponse().setErrorMessage("Error delete " + ex.getMessage()), payloadResponseType);
        }

    }

    /**
     * Looks up one record of the base table by the top-level "id" and puts the service's
     * JsonObject under "data" in the response.
     */
    public String findOne(String encodedJson, PayloadResponseType payloadResponseType) {
        Long id = null;

        try {

            // decode payload
            String decodedJson = decodeBase64(encodedJson);

            // init deserializer
            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            // read json payload
            JsonObject jsonObject = gson.fromJson(decodedJson, JsonObject.class);

            // check and set alias if not null
            setAlias(jsonObject);

            // get id
            id = jsonObject.has("id") ? (jsonObject.get("id").isJsonNull() ? null : jsonObject.get("id").getAsLong()) : null;

            // find by id
            JsonObject result = service.getById(id);
            // add result
            PayloadResponse payloadResponse = new PayloadResponse(PayloadResponse.OK);
            // addElement takes the single JsonObject as a JSON element, while the lists in findAll
            // and findMany go through addObject.
            payloadResponse.addElement("data", result);

            return buildPayloadResponse(payloadResponse, payloadResponseType);

        } catch (Exception ex) {
            logger.info("[ searching record by id ] - [ FAIL ]");
            ex.printStackTrace();
            logger.error("error search record by id", ex);
            return buildPayloadResponse(new PayloadResponse().setErrorMessage("Error find one " + ex.getMessage()), payloadResponseType);
        }

    }

    /**
     * The request body is parsed only to read the alias; every row of the base table is returned
     * under "data" with no paging or filter.
     */
    public String findAll(String encodedJson, PayloadResponseType payloadResponseType) {
        try {

            // decode payload
            String decodedJson = decodeBase64(encodedJson);

            // init deserializer
            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            // read json payload
            JsonObject jsonObject = gson.fromJson(decodedJson, JsonObject.class);

            // check and set alias if not null
            setAlias(jsonObject);

            // find all
            List<JsonObject> results = service.getAll();

            // add result
            PayloadResponse payloadResponse = new PayloadResponse(PayloadResponse.OK);
            // The whole result list goes into one response, so its size grows with the table.
            payloadResponse.addObject("data", results);

            return buildPayloadResponse(payloadResponse, payloadResponseType);

        } catch (Exception ex) {
            logger.info("[ searching records ] - [ FAIL ]");
            ex.printStackTrace();
            logger.error("error search records", ex);

            return buildPayloadResponse(new PayloadResponse().setErrorMessage("Error find All " + ex.getMessage()), payloadResponseType);
        }

    }

    /**
     * Paged query on the base table. It requires limit and offset and takes optional filters (an
     * object of objects), columns (an array of names) and orderBy (an object of scalar values);
     * when present, filters, columns and orderBy must have these JSON types.
     */
    public String findMany(String encodedJson, PayloadResponseType payloadResponseType) {
        try {

            // decode payload
            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            // Building the Gson instance before decoding makes no difference; the order matches
            // the other parsers in effect.
            String decodedJson = decodeBase64(encodedJson);
            JsonObject jsonObject = gson.fromJson(decodedJson, JsonObject.class);

            // check and set alias if not null
            setAlias(jsonObject);

            // get filters
            Map<String, Map<String, String>> filters = jsonObject.has("filters") ? convertJsonObjectToMap(jsonObject.get("filters").getAsJsonObject()) : null;

            // get columns
            List<String> columns = jsonObject.has("columns") ? convertJsonArrayToList(jsonObject.get("columns").getAsJsonArray()) : null;

            // get order by
            Map<String, String> orderBy = jsonObject.has("orderBy") ? convertJsonToMap(jsonObject.get("orderBy").getAsJsonObject()) : null;

            // limit and offset
            int limit = jsonObject.get("limit").getAsInt();
            // limit and offset must both be present and numeric; a missing one throws and the
            // catch returns an error payload.
            int offset = jsonObject.get("offset").getAsInt();

            // count total rows ( withot filters )
            Long totalRows = service.getTotalRows("SELECT count(" + dbManager.quoteIdentifier("id") + ") as " + dbManager.quoteIdentifier("total") + " FROM " + dbManager.quoteIdentifier(this.baseTable), "total");
            // The total counts every row of the table and ignores the filters, so with filters set
            // it can exceed the number of matching rows.
            System.out.println("TOTAL - ROW " + totalRows);

            // find many
            List<JsonObject> results = service.getMany(columns, null,  filters, orderBy, true, offset, limit);

            // add result
            PayloadResponse payloadResponse = new PayloadResponse(PayloadResponse.OK);
            // rows, limit and offset are echoed as top-level values next to data, so a client can
            // compute the next page, e.g. offset 20 plus limit 10 gives 30.
            payloadResponse.addValue("rows", totalRows);
            payloadResponse.addValue("limit", limit);
            payloadResponse.addValue("offset", offset);
            payloadResponse.addObject("data", results);

            return buildPayloadResponse(payloadResponse, payloadResponseType);

        } catch (Exception ex) {
            logger.info("[ searching many records ] - [ FAIL ]");
            ex.printStackTrace();
            logger.error("error search many records", ex);
            return buildPayloadResponse(new PayloadResponse().setErrorMessage("Error find many " + ex.getMessage()), payloadResponseType);
        }

    }

    /**
     * Sends the "query" string from the request to the service, together with an optional list of
     * column names, and returns the rows under "data"; a missing query is passed on as null.
     */
    public String customFind(String encodedJson, PayloadResponseType payloadResponseType) {
        try {

            // decode payload
            String decodedJson = decodeBase64(encodedJson);

            // init deserializer
            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            // read json payload
            JsonObject jsonObject = gson.fromJson(decodedJson, JsonObject.class);

             // check and set alias if not null
            setAlias(jsonObject);

            // get query
            String query = jsonObject.has("query") ? (jsonObject.get("query").isJsonNull() ? null : jsonObject.get("query").getAsString()) : null;

            // get columns
            List<String> columns = jsonObject.has("columns") ? convertJsonArrayToList(jsonObject.get("columns").getAsJsonArray()) : null;

            // custom find
            List<JsonObject> results = service.getByCustom(query, columns, false);

            // add result
            PayloadResponse payloadResponse = new PayloadResponse(PayloadResponse.OK);
            // Same response shape as findAll: only data, with no total, limit or offset.
            payloadResponse.addObject("data", results);

            return buildPayloadResponse(payloadResponse, payloadResponseType);

        } catch (Exception ex) {
            logger.info("[ searching custom record ] - [ FAIL ]");
            ex.printStackTrace();
            logger.error("error search custom record", ex);
            return buildPayloadResponse(new PayloadResponse().setErrorMessage("Error custom find " + ex.getMessage()), payloadResponseType);
        }

    }

    /**
     * Writes an SQL dump starting from baseTable to dump.sql under the alias directory and reports
     * that path under data.sqlFile. It reads the alias inline instead of through setAlias, with
     * the same effect on responseFileName.
     */
    public String exportDB(String encodedJson, PayloadResponseType payloadResponseType) {

        try {

            // decode payload
            String decodedJson = decodeBase64(encodedJson);

            // init deserializer
            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            // read json payload
            JsonObject jsonObject = gson.fromJson(decodedJson, JsonObject.class);

            // read alias if not null
            String alias = jsonObject.has(ALIAS_SHARE_KEY) ? 
        (jsonObject.get(ALIAS_SHARE_KEY).isJsonNull() ? null : jsonObject.get(ALIAS_SHARE_KEY).getAsString()) : null;

            // init response file
            setResponseFileName(alias);

            // DB type to export
            String dbToExport = jsonObject.has("dbType") ? (jsonObject.get("dbType").isJsonNull() ? null : jsonObject.get("dbType").getAsString()) : null;
            // dbType is required and is checked after the response file name is set, so this error
            // also goes to the alias directory. Exactly "MYSQL" selects the MySQL exporter; any
            // other non-null value, such as "mysql" or "HSQL", selects the HSQL exporter.
            if (dbToExport == null) {
                return buildPayloadResponse(new PayloadResponse().setErrorMessage("An error was occured. Database not exported. Missing db type to export."), payloadResponseType);
            }

            // exported file name
            String sqlFileName = new StringBuilder(getAliasPrefix(alias)).append("dump.sql").toString();

            // export db
            IDBExporter dbExporter = dbToExport.equals("MYSQL") ? 
                new DBExporterToMySQL(dbManager) : 
                    new DBExporterToHSQL(dbManager);
            // export
            boolean exported = dbExporter.exportDatabaseToSQL(this.baseTable, sqlFileName);

            // The exporter reports success as a boolean; on success the returned path is relative,
            // e.g. "team1/dump.sql".
            if (!exported)
                return buildPayloadResponse(new PayloadResponse().setErrorMessage("An error was occured. Database not exported"), payloadResponseType);
            else {
                // add result
                PayloadResponse payloadResponse = new PayloadResponse(PayloadResponse.OK);
                payloadResponse.addToDataProperty("sqlFile", sqlFileName);
                return buildPayloadResponse(payloadResponse, payloadResponseType);
            }


        } catch (Exception ex) {
            logger.info("[ export DB internal error ] - [ FAIL ]");
            ex.printStackTrace();
            logger.error("error export db", ex);
            return buildPayloadResponse(new PayloadResponse().setErrorMessage("Error export database " + ex.getMessage()), payloadResponseType);
        }

    }

    // ############## UTILS ##############

    private String decodeBase64(String encodedString) {
        // The basic decoder accepts only the standard Base64 alphabet, not the URL-safe one;
        // invalid input throws IllegalArgumentException, which every caller catches.
        Base64.Decoder decoder = Base64.getDecoder();
        byte[] decodedBytes = decoder.decode(encodedString);
        // The bytes are read as UTF-8, so clients must UTF-8 encode the JSON before Base64
        // encoding it.
        return new String(decodedBytes, StandardCharsets.UTF_8);
    }

    /**
     * Flattens a JSON object one level into string values for orderBy. Primitives become their
     * string form (5 becomes "5", true becomes "true"), JSON null becomes a null value, and nested
     * objects or arrays become their compact JSON text.
     */
    private Map<String, String> convertJsonToMap(JsonObject jsonObject) {

        // A null argument gives null, not an empty map.
        if (jsonObject == null) {
            return null;
        }

        Map<String, String> resultMap = new HashMap<>();
        
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {

            String key = entry.getKey();
            JsonElement element = entry.getValue();
            String value;

            if (element.isJsonPrimitive()) {
                // Caso primitivo (stringa, numero, ecc.)
                value = element.getAsString();
            } else if (element.isJsonNull()) {
                value = null;
            } else {
                // Per gestire oggetti/array ecc.
                value = element.toString();
            }

            // check for key duplicate
            if (resultMap.containsKey(key)) {

            } else {
                // Inserisci nella mappa
                resultMap.put(key, value);
            }
        }

        return resultMap;
    }

    /**
     * Builds the filters map, where each top-level value must be an object of primitives. For
     * example, {"a":{"b":"1","c":2}} becomes {a={b=1, c=2}}; any other shape throws, and findMany
     * reports that as an error.
     */
    private Map<String, Map<String, String>> convertJsonObjectToMap(JsonObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }

        Map<String, Map<String, String>> resultMap = new HashMap<>();
        
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {

            String key = entry.getKey();
            // getAsJsonObject throws if a filter value is a string, array or null.
            JsonObject nestedObject = entry.getValue().getAsJsonObject();
            Map<String, String> nestedMap = new HashMap<>();
            
            for (Map.Entry<String, JsonElement> nestedEntry : nestedObject.entrySet()) {
                // Numbers are stored as their text, so 2 becomes "2".
                nestedMap.put(nestedEntry.getKey(), nestedEntry.getValue().getAsString());
            }
            
            resultMap.put(key, nestedMap);
        }

        return resultMap;
    }
   
    /**
     * Converts a JSON array of primitives to strings, keeping their order; numbers become their
     * text, and a nested object, array or null element throws.
     */
    private List<String> convertJsonArrayToList(JsonArray jsonArray) {

        List<String> resultList = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            resultList.add(element.getAsString());
        }

        return resultList;
    }

    /**
     * Counts all rows of baseTable through the service; a return value of -1 marks a failed count.
     */
    public Long countRows() {
        try
        {
            // count total rows ( withot filters )
            return service.getTotalRows("SELECT count(id) as total FROM " + this.baseTable, "total");
        } catch (Exception ex) {
        logger.info("[ count records ] - [ FAIL ]");
        ex.printStackTrace();
        logger.error("error scount records", ex);
        // The -1 sentinel is returned instead of rethrowing, so callers must test for it.
        return -1L;
    }
    }

    /**
     * Final response step for the record and query methods. The JSON is always returned, and for
     * FILE it is also written to the current responseFileName, so the alias has to be set before
     * this runs.
     */
    private String buildPayloadResponse(PayloadResponse payloadResponse, PayloadResponseType payloadResponseType) {
        String payloadResponseAsJson = payloadResponse.toJson();
        if (payloadResponseType.equals(PayloadResponseType.FILE)) {
            // Write response to file
            FileUtil.writeFile(this.responseFileName, "UTF-8", payloadResponseAsJson);
        } 
        
        // The same string is returned whether or not it was also written to the file.
        return payloadResponseAsJson;
    }

}
