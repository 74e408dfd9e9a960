/*
 * Builds and runs a SELECT over the table of one entity class and returns one new object per row.
 * The column list and table name come from SqlGenerator's cached simple SELECT. The filter and
 * ordering text are appended as given, and the parameters bind by position to the filter's
 * placeholders. Each row's columns are copied into the object through reflective get/set pairs,
 * converted by CommonSingleTablePM.getObject. The SqlOperator starts null, so setSqlOperator must
 * be called before queryObject; the manager's newQuery methods do this.
 */
package org.mirerio.dao;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 
 * <p><b>Query for common table</b></p>
 *
 */
public class CommonSingleTableQuery implements Query {
	private Class entityType;

	private String filter;

	/**
	 * Values bound in list order to the ? placeholders of the filter, so their count and order
	 * must match the filter text.
	 */
	private ArrayList paramColletion;

	private String ordering;

	private PersistenceManager pm;

	/**
	 * Stays null until setSqlOperator is called.
	 */
	private SqlOperator dao;

	public CommonSingleTableQuery(PersistenceManager pm) {
		// Starts with an empty list so that addParameter works without a prior setParameters.
		paramColletion = new ArrayList();
		this.pm = pm;
	}

	public CommonSingleTableQuery(Class entityType, PersistenceManager pm) {
		paramColletion = new ArrayList();
		this.entityType = entityType;
		this.pm = pm;
	}

	public CommonSingleTableQuery(Class entityType, String filter,
			PersistenceManager pm) {
		paramColletion = new ArrayList();
		this.entityType = entityType;
		this.filter = filter;
		this.pm = pm;
	}

	public CommonSingleTableQuery(Class entityType, String filter,
			ArrayList paramColletion, PersistenceManager pm) {
		this.entityType = entityType;
		this.filter = filter;
		// Keeps the caller's list object itself, so later addParameter calls and the caller's own
		// changes affect the same list.
		this.paramColletion = paramColletion;
		this.pm = pm;
	}

	/* (non-Javadoc)
	 * @see org.mirerio.dao.Query#getEntityType()
	 */
	public Class getEntityType() {
		return entityType;
	}

	/* (non-Javadoc)
	 * @see org.mirerio.dao.Query#setEntityType(java.lang.Class)
	 */
	public void setEntityType(Class entityType) {
		this.entityType = entityType;
	}

	/* (non-Javadoc)
	 * @see org.mirerio.dao.Query#getFilter()
	 */
	public String getFilter() {
		return filter;
	}

	/* (non-Javadoc)
	 * @see org.mirerio.dao.Query#setFilter(java.lang.String)
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	/* (non-Javadoc)
	 * @see org.mirerio.dao.Query#getParameters()
	 */
	public ArrayList getParameters() {
		return paramColletion;
	}

	/* (non-Javadoc)
	 * @see org.mirerio.dao.Query#setParameters(java.util.ArrayList)
	 */
	public void setParameters(ArrayList paramColletion) {
		this.paramColletion = paramColletion;
	}

	/* (non-Javadoc)
	 * @see org.mirerio.dao.Query#addParameter(java.lang.Object)
	 */
	public void addParameter(Object param) {
		// Requires a non-null list; after setParameters(null) this call throws
		// NullPointerException.
		paramColletion.add(param);
	}

	/* (non-Javadoc)
	 * @see org.mirerio.dao.Query#getOrdering()
	 */
	public String getOrdering() {
		return ordering;
	}

	/* (non-Javadoc)
	 * @see org.mirerio.dao.Query#setOrdering(java.lang.String)
	 */
	public void setOrdering(String ordering) {
		this.ordering = ordering;
	}

	/* (non-Javadoc)
	 * @see org.mirerio.dao.Query#queryObject()
	 */
	public PersistenceCapable[] queryObject() throws SQLException {
		PersistenceCapable pc;

		try {
			// This first instance only supplies the table name and field names to the generator.
			// The entity class needs a public no-argument constructor, and any failure is rethrown
			// as SQLException.
			pc = (PersistenceCapable) entityType.newInstance();
		} catch (Exception e) {
			throw new SQLException(e.toString(), e);
		}

		// 0: simple SELECT
		SqlStruct sqlstruct = SqlGenerator.instance().generateSqlStruct(pc, 0);

		// Example: fields {Id,Name}, table T, filter "Name = ?" and ordering "Id" give "SELECT
		// Id,Name FROM T WHERE Name = ? ORDER BY Id".
		String sql = sqlstruct.SqlString;
		if (filter != null && filter.length() > 0) {
			sql = sql + " WHERE " + filter;
		}
		if (ordering != null && ordering.length() > 0) {
			sql = sql + " ORDER BY " + ordering;
		}
		// An empty parameter list makes the operator run a plain Statement, so the filter must
		// then contain no placeholders.
		ResultSet rst = dao.executeQuery(sql, paramColletion);
		ArrayList pcs = new ArrayList();
		String[] fields = pc.getFields();
		try {
			while (rst.next()) {
				try {
					// A fresh instance for each row, so every array element is a distinct object.
					pc = (PersistenceCapable) entityType.newInstance();
					for (int i = 0; i < fields.length; i++) {
						// The setter is looked up by the getter's return type. For field "Name",
						// getName() returning String requires setName(String). The column is read
						// by the same field name.
						Method retm = 
							entityType.getMethod("get" + fields[i], null);
						Class retType = retm.getReturnType();
						Method m = 
							entityType.getMethod("set" + fields[i], retType);
						Object v1 = CommonSingleTablePM.getObject(retType,
								rst.getObject(fields[i]));
						m.invoke(pc, v1);
					}
					pcs.add(pc);
				} catch (Exception e) {
					// Any reflection or conversion failure aborts the whole query, and the objects
					// already built for earlier rows are dropped.
					throw new SQLException(e.toString(), e);
				}
			}
		} finally {
			// Closing the statement also closes its result set, which releases the resources
			// executeQuery left open.
			rst.getStatement().close();
		}
		// No matching rows gives a zero-length array, never null.
		PersistenceCapable[] ppcs = new PersistenceCapable[pcs.size()];
		return (PersistenceCapable[]) pcs.toArray(ppcs);
	}

	/* (non-Javadoc)
	 * @see org.mirerio.dao.Query#getPersistenceManager()
	 */
	public PersistenceManager getPersistenceManager() {
		return pm;
	}

	public boolean isClosed() {

		// The query holds no resource of its own, so it always reports open and close does
		// nothing.
		return false;
	}

	public void close() {

	}
	public SqlOperator getSqlOperator() {
		return dao;
	}

	public void setSqlOperator(SqlOperator sqlOperator) {
		dao = sqlOperator;
	}
}
