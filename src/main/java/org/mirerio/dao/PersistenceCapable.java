package org.mirerio.dao;

/**
 * 
 * <p><b>Interface define</b></p>
 * <p>an object that implements the <code>PersistenceCapable</code> interface<br>
 * must provide some information for framework<br>
 * also must have a empty constructor, and the fields and keyFields
 * must have <code>getXXX</code> and <code>setXXX</code> methods.</p>
 * 
 *
 */
public interface PersistenceCapable {
	/**
	 *<p> @return the mapping database tableName </p>
	 */
	public String getTableName();
	/**<p>
	 * @return the fields that need persisted to the specific data base</p>
	 */
	public String[] getFields();
	/**
	 * <p>@return the primary key or keys  that need persisted to the specific data base</p>
	 */
	public String[] getKeyFields();
}
