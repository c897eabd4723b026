/*
 * Exposes the service API over a GenericRepository by forwarding each call to the matching
 * repository method, with its arguments in the same order, and returning that result as is.
 * SQLException and the other declared exceptions pass straight through. The only state is the
 * repository given at construction.
 */
package com.solrovo.gfx.solrovo.db;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Hands each service call on to its repository twin.
 */
public class GenericServiceImpl<T, ID> implements GenericService<T, ID> {

	/**
	 * Set once in the constructor and read by every method, so a null repository makes each call
	 * fail.
	 */
	private GenericRepository<T, ID> repository;

	public GenericServiceImpl(GenericRepository<T, ID> repository) {
		this.repository = repository;
	}

	@Override
	public T getById(ID id) throws SQLException {
		// With JsonObjectRepositoryImpl this is null when no row has the id.
		return repository.findById(id);
	}

	@Override
	public List<T> getAll() throws SQLException {
		return repository.findAll();
	}

	@Override
	public List<T> getMany(List<String> columnsSelect, Map<String, String> filters, Map<String, Map<String, String>> joinTables, Map<String, String> orderBy, boolean orderByDesc, int offset, int limit) throws SQLException {
		// Argument order is kept exactly; offset comes before limit both here and in the
		// repository.
		return repository.findMany(columnsSelect, filters, joinTables, orderBy, orderByDesc, offset, limit);
	}

	@Override
	public List<T> getByCustom(String stringQuery, List<String> fieldsSelect, boolean dummy) throws SQLException {
		return repository.findByCustom(stringQuery, fieldsSelect, dummy);
	}

	@Override
	public String create(T entity) throws SQLException, DuplicatedRecordException {
		// With JsonObjectRepositoryImpl the result is the generated key as text, or null when the
		// insert produced none.
		return repository.save(entity);
	}

	@Override
	public boolean update(T entity) throws SQLException, NumberFormatException, DuplicatedRecordException {
		return repository.update(entity);
	}

	@Override
	public boolean delete(ID id) throws SQLException {
		return repository.deleteById(id);
	}

	@Override
	public Long getTotalRows(String tableName, String filter) throws SQLException, NumberFormatException {
		return repository.countRows(tableName, filter);
	}

	@Override
	public boolean newTable(String name, T column, T key) throws SQLException {
		return repository.createTable(name, column, key);
	}

	@Override
	public boolean newColumn(String tableName, String columnName, String newType, String onClause, String pointTo) throws SQLException {
		return repository.addColumn(tableName, columnName, newType, onClause, pointTo);
	}

	@Override
	public boolean updateColumn(String tableName, String oldColumnName, String newColumnDefinition) throws SQLException {
		return repository.modifyColumn(tableName, oldColumnName, newColumnDefinition);
	}

	@Override
	public boolean deleteColumn(String tableName, String columnName, boolean cascade) throws SQLException {
		// cascade tells the repository to drop the column's foreign keys before the column itself.
		return repository.removeColumn(tableName, columnName, cascade);
	}

	@Override
	public boolean deleteTable(String tableName) throws SQLException {
		return repository.removeTable(tableName);
	}
}
