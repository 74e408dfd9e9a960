package org.mirerio.dao;

import java.sql.SQLException;

/**
 * <p><b>a simple implement of a transaction using a connection</b></p>
 * <p>every SQL operation just using a connection</p>
 */
public class SingleConnectionTransaction implements Transaction {
	SqlOperator dao ;
	PersistenceManager pm;
	public SingleConnectionTransaction(SqlOperator dao
			,PersistenceManager pm)
	{
		this.dao=dao;
		this.pm=pm;
	}
	/* (non-Javadoc)
	 * @see org.mirerio.dao.Transaction#begin()
	 */
	public void begin() throws SQLException {
		dao.getConnection().setAutoCommit(false);
	}
	/* (non-Javadoc)
	 * @see org.mirerio.dao.Transaction#commit()
	 */
	public void commit() throws SQLException {
		dao.getConnection().commit();
	}
	/* (non-Javadoc)
	 * @see org.mirerio.dao.Transaction#rollback()
	 */
	public void rollback() throws SQLException {
		dao.getConnection().rollback();
	}
	/* (non-Javadoc)
	 * @see org.mirerio.dao.Transaction#getPersistenceManager()
	 */
	public PersistenceManager getPersistenceManager() {
		return pm;
	}

}
