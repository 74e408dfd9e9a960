package org.mirerio.dao;

import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * <p><b>a simple generate PersistenceManager </b></p>
 * <p>create a new PersistenceManager</p>
 */
public class PersistenceManagerFactory {
	private PersistenceManagerFactory() {

	}

	private static PersistenceManagerFactory m_PersistenceManagerFactory = new PersistenceManagerFactory();

	public static PersistenceManagerFactory instance() {
		return m_PersistenceManagerFactory;
	}

	/**
	 * create a new PersistenceManager in current setting
	 * @throws SQLException
	 * @throws NamingException
	 */
	public PersistenceManager createPersistenceManager() throws SQLException,
			NamingException {
		return p_CreatePersistenceManager(null);
	}
	
	/**
	 * create a new PersistenceManager using dataSourceName
	 * @param dataSourceName
	 * @throws SQLException
	 * @throws NamingException
	 */
	public PersistenceManager createPersistenceManager(String dataSourceName)
			throws SQLException, NamingException {
		return p_CreatePersistenceManager(dataSourceName);
	}

	private PersistenceManager p_CreatePersistenceManager(String dataSourceName)
			throws SQLException, NamingException {
		if (dataSourceName == null) {
			return new CommonSingleTablePM(ConnectionFactory.getSqlOperator());
		} else {
			return new CommonSingleTablePM(ConnectionFactory
					.getSqlOperator(dataSourceName));
		}
	}

}
