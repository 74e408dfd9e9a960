/*
 * Declares object-level persistence: insert, update, delete, reload and key lookup of
 * PersistenceCapable objects. It also provides a transaction handle, factories for Query objects
 * tied to this manager, and the underlying connection.
 */
package org.mirerio.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 
 * <p><b>Base PersistenceManager define</b></p>
 */
public interface PersistenceManager {

	public void close();
	
	public boolean isClosed();
	
	public Transaction currentTransaction();
	
	public void persistNewObject(PersistenceCapable pc) throws SQLException;
	
	public void updateObject(PersistenceCapable pc) throws SQLException;
	
	public void deleteObject(PersistenceCapable pc) throws SQLException;
	
	public void reload(PersistenceCapable pc) throws SQLException;

	/**
	 * In CommonSingleTablePM, k is one key value or an Object[] in getKeyFields order, and null is
	 * returned when no row matches.
	 */
	public PersistenceCapable findObjectByPrimaryKey(Object k,Class pcClass)
			throws SQLException;

	public Query newQuery();

	public Query newQuery(Class entityType);

	public Query newQuery(Class entityType, String filter);

	public Query newQuery(Class entityType, String filter,ArrayList paramColletion);
	
	public Connection getConnection();
}
