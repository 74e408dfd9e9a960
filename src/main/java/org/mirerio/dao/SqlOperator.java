/*
 * Declares how SQL runs on one JDBC connection. Queries return a ResultSet and updates return an
 * affected-row count. Either form may take an ArrayList of values for the statement's
 * placeholders, in order.
 */
package org.mirerio.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 
 * <p><b>Base SqlOperator define</b></p>
 * <p>run SQL with or without parameters on a connection</p>
 */
public interface SqlOperator {

	public ResultSet executeQuery(String sql) throws SQLException;

	public ResultSet executeQuery(String sql, ArrayList parameters)
			throws SQLException;

	public int executeUpdate(String sql) throws SQLException;

	public int executeUpdate(String sql, ArrayList parameters)
			throws SQLException;

	public void close() throws SQLException;

	public boolean isClosed() throws SQLException;

	public Connection getConnection();
}
