package org.mirerio.dao;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 
 * <p><b>PersistenceManager for common table</b></p>
 *
 */
public class CommonSingleTablePM implements PersistenceManager {
	private SqlOperator dao;

	private Transaction currentTrans;

	public CommonSingleTablePM(SqlOperator dao) {
		this.dao = dao;
		
		// this pm only will use SingleConnectionTransaction
		this.currentTrans=new SingleConnectionTransaction(dao,this);
	}
	/* (non-Javadoc)
	 * @see org.mirerio.dao.PersistenceManager#close()
	 */
	public void close() {
		try{
			dao.close();
		}catch(SQLException se){
			dao=null;
		}
	}
	/* (non-Javadoc)
	 * @see org.mirerio.dao.PersistenceManager#isClosed()
	 */
	public boolean isClosed() {
		
		try {
			return dao.isClosed();
		} catch (SQLException e) {
			return true;
		}

	}
	/* (non-Javadoc)
	 * @see org.mirerio.dao.PersistenceManager#currentTransaction()
	 */
	public Transaction currentTransaction() {
		return currentTrans;
	}
	/**
	 * insert a new object to data base
	 */
	public void persistNewObject(PersistenceCapable pc) throws SQLException {
		// 3: INSERT
		SqlStruct s = SqlGenerator.instance().generateSqlStruct(pc, 3);
		dao.executeUpdate(s.SqlString, s.Parameters);
	}
	/**
	 * update the object to data base
	 */
	public void updateObject(PersistenceCapable pc) throws SQLException {
		// 4: UPDATE
		SqlStruct sqlstruct = SqlGenerator.instance().generateSqlStruct(pc, 4);
		dao.executeUpdate(sqlstruct.SqlString, sqlstruct.Parameters);
	}
	/**
	 * remove an object and delete the row from database
	 */
	public void deleteObject(PersistenceCapable pc) throws SQLException {
		// 6: DELETE
		SqlStruct sqlstruct = SqlGenerator.instance().generateSqlStruct(pc, 6);
		dao.executeUpdate(sqlstruct.SqlString, sqlstruct.Parameters);
	}
	/**
	 * reload an object from database by the keys it holds,
	 * the object stays as it was if no row has those keys
	 */
	public void reload(PersistenceCapable pc) throws SQLException {
		// 1: SELECT by key
		SqlStruct sqlstruct = SqlGenerator.instance().generateSqlStruct(pc, 1);
		ResultSet rst = dao.executeQuery(sqlstruct.SqlString, sqlstruct.Parameters);
		try {
			if (rst.next()) {
				setFields(pc, rst);
			}
		} finally {
			rst.getStatement().close();
		}
	}
	/**
	 * get a special calss's Instance by primary key(or keys) 
	 * @param The primary key or keys of special class   will be turn to an extended type of the object class
	 * @return a PersistenceCapable object with special class's type
	 */
	public PersistenceCapable findObjectByPrimaryKey(Object keyValue,
			Class pcClass) throws SQLException {
		PersistenceCapable pc;

		try {
			pc = (PersistenceCapable) pcClass.newInstance();
		} catch (Exception e) {
			throw new SQLException(e.toString(), e);
		}
		// 1: SELECT by key
		SqlStruct sqlstruct = SqlGenerator.instance().generateSqlStruct(pc, 1);

		ArrayList params;
		if (keyValue instanceof Object[]) {
			Object[] o_keyValues = (Object[]) keyValue;
			params = new ArrayList(o_keyValues.length);
			for (int i = 0; i < o_keyValues.length; i++) {
				params.add(i, o_keyValues[i]);
			}
		} else {
			params = new ArrayList(1);
			params.add(keyValue);

		}
		ResultSet rst = dao.executeQuery(sqlstruct.SqlString, params);
		try {
			if(!rst.next()){
				return null;
			};
			setFields(pc, rst);
			return pc;
		} finally {
			rst.getStatement().close();
		}

	}

	/**
	 * set the object's fields from the current row
	 */
	private static void setFields(PersistenceCapable pc, ResultSet rst) throws SQLException {
		Class cls = pc.getClass();
		String[] fields = pc.getFields();
		try {
			for (int i = 0; i < fields.length; i++) {
				Method retm=cls.getMethod( "get" + fields[i], null);
				Class retType=retm.getReturnType();
				Method m = cls.getMethod("set" + fields[i], retType);
				Object v1 = getObject(retType, rst.getObject(fields[i]));
				m.invoke(pc, v1);
			}

		} catch (Exception e) {
			throw new SQLException(e.toString(), e);
		}
	}
	
	/**
	 * turn the database object to class's type,
	 * a null gives a primitive type its zero, as ResultSet.getInt does
	 * this should be replaced because very ugly
	 */
	public static Object getObject(Class classType,Object value)
	{
		if(value==null && classType.isPrimitive()){
			return Array.get(Array.newInstance(classType, 1), 0);
		}
		Object returnValue=value;
		String name =classType.getName();
		if(name.equals("int")){
			returnValue=Integer.valueOf(value.toString());
		}
		else if(name.equals("short")){
			returnValue=Short.valueOf(value.toString());
		}
		else if(name.equals("long")){
			returnValue=Long.valueOf(value.toString());
		}
		else if(name.equals("byte")){
			returnValue=Byte.valueOf(value.toString());
		}
		else if(name.equals("float")){
			returnValue=Float.valueOf(value.toString());
		}
		else if(name.equals("double")){
			returnValue=Double.valueOf(value.toString());
		}
		else if(name.equals("java.math.BigInteger") && value != null){
			returnValue=new BigInteger(value.toString());
		}
		
		return returnValue;
	}
	
	/**
	 * create a new Query object
	 */
	public Query newQuery() {
		Query q=new CommonSingleTableQuery(this);
		q.setSqlOperator(dao);
		return q;
	}
	/**
	 * create a new Query object
	 */
	public Query newQuery(Class entityType) {
		Query q=new CommonSingleTableQuery(entityType, this);
		q.setSqlOperator(dao);
		return q;
	}
	/**
	 * create a new Query object
	 */
	public Query newQuery(Class entityType, String filter) {
		Query q=new CommonSingleTableQuery(entityType, filter, this);
		q.setSqlOperator(dao);
		return q;
	}
	/**
	 * create a new Query object
	 */
	public Query newQuery(Class entityType, String filter,
			ArrayList paramColletion) {
		Query q=new CommonSingleTableQuery(entityType, filter, paramColletion, this);
		q.setSqlOperator(dao);
		return q;
	}
	/**
	 * get the connection used by this manager
	 */
	public Connection getConnection() {
		return this.dao.getConnection();
	}
}
