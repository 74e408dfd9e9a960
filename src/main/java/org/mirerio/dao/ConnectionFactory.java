package org.mirerio.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * 
 * <p><b>A simple generate DataSource Connection </b></p>
 * <p>
 * the configuration file is src directory should like the below
 * db_fromdatasource=false
 * db_url=jdbc:hsqldb:file:data/sampledb
 * db_driver=org.hsqldb.jdbcDriver
 * db_user=sa
 * db_password=
 * db_datasourcename=sampledb</p>
 *
 * 
 */
public class ConnectionFactory {
	private ConnectionFactory() {

	}

	private static String dataSource = null;

	/**
	 * <p> get a new connection
	 * <ul>
	 * <li> if the configuration file db_fromdatasource is false, 
	 * the connection will using JDBC and db_url db_driver db_user db_password</li> 
	 * <li> otherwise, 
	 * the connection will using DataSource db_datasourcename </li> 
	 * </ul>
	 * @return a new connection
	 * @throws NamingException
	 * @throws SQLException
	 */
	public static Connection getConnection() throws NamingException,
			SQLException {
		ResourceBundle rb = ResourceBundle
				.getBundle("ApplicationResources");
		String fromdatasource = rb.getString("db_fromdatasource");
		if (fromdatasource.toLowerCase().equals("false")) { // direct

			String url = rb.getString("db_url");
			String driver = rb.getString("db_driver");
			String userId = rb.getString("db_user");
			String password = rb.getString("db_password");
			try { 
				Class.forName(driver);

			} catch (ClassNotFoundException e) {
				throw new SQLException(e.toString(), e);
			}
			return DriverManager.getConnection(url, userId, password);

		} else {//datasource
			dataSource = rb.containsKey("db_datasourcename") ? rb.getString("db_datasourcename") : null;
			if (dataSource == null) {
				getDataSorce();
			}
			return getConnection(dataSource);
		}

	}

	/**
	 * <p> get a new connection using DataSource dataSourceName<br>
	 * the DataSource should be defined in server that configured in "java:comp/env/" </p>
	 * @param dataSourceName
	 * @return a new connection
	 * @throws NamingException
	 * @throws SQLException
	 */
	public static Connection getConnection(String dataSourceName)
			throws NamingException, SQLException {

		Context initCtx = new InitialContext();

		DataSource ds = (DataSource) initCtx.lookup(dataSourceName);
		return ds.getConnection();
	}
	
	/**
	 * get a SqlOperator in the current setting
	 * @throws NamingException
	 * @throws SQLException
	 */
	public static SqlOperator getSqlOperator()
	throws NamingException, SQLException {

		return new CommonSqlOperator(getConnection());
	}
	
	/**
	 * get a SqlOperator in the current setting using the DataSource dataSourceName
	 * @param dataSourceName
	 * @throws NamingException
	 * @throws SQLException
	 */
	public static SqlOperator getSqlOperator(String dataSourceName)
	throws NamingException, SQLException {

		return new CommonSqlOperator(getConnection(dataSourceName));
	}

	private static void getDataSorce() throws NamingException {

		Context initCtx = new InitialContext();

		dataSource = "java:comp/env/"
				+ (String) initCtx.lookup("java:org/mirerio/dao/DataSourceName");
	}
}
