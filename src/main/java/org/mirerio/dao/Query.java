package org.mirerio.dao;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 
 * <p><b>Base Query define</b></p>
 * <p>Based on the search criteria to retrieve one or more
of the records in the database table</p>
 */
public interface Query {

	public static boolean IgnoreCache = true;

	Class getEntityType();

	void setEntityType(Class entityType);

	String getFilter();

	void setFilter(String filter);

	ArrayList getParameters();

	void setParameters(ArrayList paramColletion);

	void addParameter(Object param);

	String getOrdering();

	void setOrdering(String ordering);

	PersistenceCapable[] queryObject() throws SQLException;

	PersistenceManager getPersistenceManager();

	boolean isClosed();

	void close();

	SqlOperator getSqlOperator();

	void setSqlOperator(SqlOperator sqlOperator);

}
