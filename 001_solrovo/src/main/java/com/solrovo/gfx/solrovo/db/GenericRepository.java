/*
 * Declares a data-access contract over an entity type T and a key type ID. It covers single and
 * bulk reads, a filtered, joined, sorted and paged query, a row count, inserts, updates and
 * deletes. It also covers schema changes that create, alter and drop tables and columns. Every
 * method can throw SQLException.
 */
package com.solrovo.gfx.solrovo.db;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface GenericRepository<T, ID> {
    T findById(ID id) throws SQLException;
    List<T> findAll() throws SQLException;
    List<T> findMany(List<String> columnsSelect, Map<String, String> filters, Map<String, Map<String, String>> joinTables, Map<String, String> orderBy, boolean orderByDesc, int offset, int limit) throws SQLException;
    List<T> findByCustom(String stringQuery, List<String> fieldsSelect, boolean dummy) throws SQLException;
    /**
     * save returns a String rather than an ID, and only save and update declare
     * DuplicatedRecordException.
     */
    String save(T entity) throws SQLException,DuplicatedRecordException;
    boolean update(T entity) throws SQLException, NumberFormatException,DuplicatedRecordException;
    boolean deleteById(ID id) throws SQLException;
    Long countRows(String tableName, String filter) throws SQLException, NumberFormatException;
    
    boolean createTable(String name, T column, T key) throws SQLException;
    boolean addColumn(String tableName, String columnName, String newType, String onClause, String pointTo) throws SQLException;
    boolean modifyColumn(String tableName, String oldColumnName, String newColumnDefinition) throws SQLException;
    boolean removeColumn(String tableName, String columnName, boolean cascade) throws SQLException;
    boolean removeTable(String tableName) throws SQLException;
    
}
