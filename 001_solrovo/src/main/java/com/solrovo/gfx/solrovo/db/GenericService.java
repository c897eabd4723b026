/*
 * Declares the service-level counterpart of GenericRepository, with the same parameters and
 * checked exceptions under different names, such as getById for findById, create for save and
 * newTable for createTable.
 */
package com.solrovo.gfx.solrovo.db;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface GenericService<T, ID> {
    T getById(ID id) throws SQLException;
    List<T> getAll() throws SQLException;
    List<T> getMany(List<String> columnsSelect, Map<String, String> filters, Map<String, Map<String, String>> joinTables, Map<String, String> orderBy, boolean orderByDesc, int offset, int limit) throws SQLException;
    List<T> getByCustom(String stringQuery, List<String> fieldsSelect, boolean dummy) throws SQLException;
    String create(T entity) throws SQLException, DuplicatedRecordException;
    boolean update(T entity) throws SQLException, NumberFormatException,DuplicatedRecordException;
    boolean delete(ID id) throws SQLException;
    /**
     * Returns a Long count and, like countRows, declares NumberFormatException besides
     * SQLException.
     */
    Long getTotalRows(String tableName, String filter) throws SQLException, NumberFormatException;
    
    boolean newTable(String name, T column, T key) throws SQLException;
    boolean newColumn(String tableName, String columnName, String newType, String onClause, String pointTo) throws SQLException;
    boolean updateColumn(String tableName, String oldColumnName, String newColumnDefinition) throws SQLException;
    boolean deleteColumn(String tableName, String columnName, boolean cascade) throws SQLException;
    boolean deleteTable(String tableName) throws SQLException;
    
    
}
