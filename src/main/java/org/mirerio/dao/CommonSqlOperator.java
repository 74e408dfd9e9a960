/*
 * Runs SQL on one JDBC connection, given directly or obtained from ConnectionFactory. Each method
 * uses a PreparedStatement when the parameter list is non-empty and a plain Statement otherwise.
 * executeQuery returns a live ResultSet whose statement the caller must close. executeRowSet
 * copies all rows into a CachedRowSet and closes the statement itself, and executeUpdate closes
 * its statement before returning. close closes the connection shared by every call.
 */
package org.mirerio.dao;

import com.sun.rowset.CachedRowSetImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.naming.NamingException;
import javax.sql.RowSet;
import javax.sql.rowset.CachedRowSet;

/**
 * <p><b>base SqlOperator for basic function</b></p>
 * <p>every SQL operation just using a connection</p>
 */
public class CommonSqlOperator implements SqlOperator {

	/**
	 * The single connection behind every call. Auto-commit changes made on it by a transaction
	 * apply to all later statements.
	 */
	private Connection conn;

	public CommonSqlOperator() throws NamingException, SQLException {
		conn = ConnectionFactory.getConnection();
	}
	public CommonSqlOperator(Connection connection) {
		conn = connection;
	}
	/* (non-Javadoc)
	 * @see org.mirerio.dao.SqlOperator#executeQuery(java.lang.String)
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		return executeQuery(sql, null);
	}
	/* (non-Javadoc)
	 * @see org.mirerio.dao.SqlOperator#executeQuery(java.lang.String, java.util.ArrayList)
	 */
	public ResultSet executeQuery(String sql, ArrayList parameters)
			throws SQLException {
		// A null or empty list both take the plain Statement path, so the SQL must then contain no
		// ? placeholders.
		if (parameters != null && parameters.size() > 0) {
			PreparedStatement pst = conn.prepareStatement(sql);
			for (int i = 0; i < parameters.size(); i++) {

				// JDBC parameter indices start at 1, so list element 0 binds to the first ?.
				pst.setObject(i + 1, parameters.get(i));
			}
			ResultSet rs = pst.executeQuery();

			pst.clearParameters();
			// The statement stays open while the result set is read. Callers close it with
			// rs.getStatement().close(), as the query and manager code does.
			return rs;
		} else {
			Statement st = conn.createStatement();
			return st.executeQuery(sql);

		}
	}
	public RowSet executeRowSet(String sql) throws SQLException {
		return executeRowSet(sql, null);
	}
	
	public RowSet executeRowSet(String sql, ArrayList parameters)
	throws SQLException {
		ResultSet rs;
		if (parameters != null && parameters.size() > 0) {
			PreparedStatement pst = conn.prepareStatement(sql);
			for (int i = 0; i < parameters.size(); i++) {
				pst.setObject(i + 1, parameters.get(i));
			}
			rs = pst.executeQuery();

			pst.clearParameters();

		} else {
			Statement st = conn.createStatement();
			rs = st.executeQuery(sql);
			

		}
		CachedRowSet rows =new CachedRowSetImpl(); // CachedRowSetImpl is "JDK implements CachedRowSet"
		try {
			// The rowset holds a full copy of the rows, so it stays readable after the statement
			// is closed below.
			rows.populate(rs);
		} finally {
			rs.getStatement().close();
		}
		return rows;

	}
	
	/* (non-Javadoc)
	 * @see org.mirerio.dao.SqlOperator#executeUpdate(java.lang.String)
	 */
	public int executeUpdate(String sql) throws SQLException {

		return executeUpdate(sql, null);
	}
	/* (non-Javadoc)
	 * @see org.mirerio.dao.SqlOperator#executeUpdate(java.lang.String, java.util.ArrayList)
	 */
	public int executeUpdate(String sql, ArrayList parameters)
			throws SQLException {
		if (parameters != null && parameters.size() > 0) {
			PreparedStatement pst = conn.prepareStatement(sql);
			try {
				for (int i = 0; i < parameters.size(); i++) {
					pst.setObject(i + 1, parameters.get(i));
				}
				// Returns the driver's count of affected rows.
				int returnValue = pst.executeUpdate();

				pst.clearParameters();
				return returnValue;
			} finally {
				// The statement is closed whether the update succeeds or throws.
				pst.close();
			}
		} else {
			Statement st = conn.createStatement();
			try {
				return st.executeUpdate(sql);
			} finally {
				st.close();
			}
		}

	}
	/* (non-Javadoc)
	 * @see org.mirerio.dao.SqlOperator#close()
	 */
	public void close() throws SQLException {
		// Closes the shared connection, which also ends any result set still open from
		// executeQuery.
		conn.close();
	}
	/* (non-Javadoc)
	 * @see org.mirerio.dao.SqlOperator#isClosed()
	 */
	public boolean isClosed() throws SQLException {
		return conn.isClosed();
	}
	/* (non-Javadoc)
	 * @see org.mirerio.dao.SqlOperator#getConnection()
	 */
	public Connection getConnection() {
		return conn;
	}

}
