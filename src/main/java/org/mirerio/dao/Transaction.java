/*
 * Declares begin, commit and rollback for a unit of work, and gives back the PersistenceManager
 * the transaction belongs to.
 */
package org.mirerio.dao;

import java.sql.SQLException;

/**
 * 
 * <p><b>Base Transaction define</b></p>
 */
public interface Transaction {

	public void begin() throws SQLException;

	public void commit() throws SQLException;

	public void rollback() throws SQLException;

	public PersistenceManager getPersistenceManager();
}
