/*
 * A singleton that turns a PersistenceCapable's table name, field list and key list into SQL text,
 * plus positional parameter values read through reflective getters. A numeric type code chooses
 * the statement. Generated text is cached in a static Properties keyed by table name and type
 * code, so it is built once per table and type. Parameter values are still read fresh from the
 * object on every call. Because the key ignores the class, all classes mapped to one table must
 * report the same field and key lists.
 */
package org.mirerio.dao;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 *<p><b>a simple sql generator generate base SQL method for each SqlType </b></p>
 *
 */

public class SqlGenerator {
	//singleton

	private static SqlGenerator sqlg = new SqlGenerator();

	private SqlGenerator() {
	}

	public static SqlGenerator instance() {
		return sqlg;
	}

	/**
	 * Codes 2, 5 and any other value outside 0, 1, 3, 4 and 6 match no case, and the method
	 * returns null.
	 */
	public SqlStruct generateSqlStruct(PersistenceCapable pc,int sqltype) {
		SqlStruct sqlstruct = null;
		switch (sqltype) {
		case 0: // SELECT fields FROM table
			sqlstruct = generateSimpleSelect(pc);
			break;
		case 1: // SELECT fields FROM table WHERE keys=?
			sqlstruct = generateSelectByKeySql(pc);
			break;
		case 3: // INSERT INTO table () VALUES()
			sqlstruct = generateInsertSql(pc);
			break;
		case 4: // UPDATE table SET field1=?,field2=? WHERE keys=?
			sqlstruct = generateUpdateSql(pc);
			break;
		case 6: // DELETE FROM table WHERE keys=?
			sqlstruct = generateDeleteSql(pc);
			break;
		}
		return sqlstruct;
	}
	/**
	 * Static, so one cache serves every caller for the life of the loaded class.
	 */
	private static Properties cachedSql=new Properties();
	private String generateKey(PersistenceCapable pc, int sqltype)
	{
		// Example: table "Person" with code 4 gives the key "Person___4".
		return pc.getTableName() + "___" + sqltype;
	}
	private String getCachedSql(PersistenceCapable pc, int sqltype)
	{		 
		String key=generateKey( pc, sqltype);
		// A null result means the text for this table and type has not yet been built.
		if(cachedSql.containsKey(key))
		{
			return   cachedSql.getProperty(key);
		}else
		{
			return null;
		}
	}
	private void setCachedSql(PersistenceCapable pc, int sqltype,String sql)
	{
		String key=generateKey( pc, sqltype);
		cachedSql.setProperty(key, sql);
		 
	}

	private SqlStruct generateSimpleSelect(PersistenceCapable pc) {
		SqlStruct sqlstruct = new SqlStruct();
		String sqlString=getCachedSql( pc, 0);
		if(sqlString==null)
		{
			String[] fields = pc.getFields();
			StringBuffer sql = new StringBuffer("SELECT ");
	
			// The join uses a bare comma: fields {Id,Name} on table T give "SELECT Id,Name FROM
			// T".
			sql.append(StringUtils.join(fields, ','));
			sql.append(" FROM ");
			sql.append(pc.getTableName());
			sqlString=sql.toString();
			setCachedSql( pc,  0,sqlString);
		}

		sqlstruct.SqlString = sqlString;
		return sqlstruct;
	}

	private SqlStruct generateSelectByKeySql(PersistenceCapable pc) {
		SqlStruct sqlstruct = new SqlStruct();
		// The keys are read outside the cache check because the parameter values are needed on
		// every call, not only on the first.
		String[] keys = pc.getKeyFields();
		
		String sqlString=getCachedSql( pc, 1);
		if(sqlString==null)
		{
			// Reuses the type-0 text, so this also fills the simple-SELECT cache entry.
			StringBuffer sql = new StringBuffer(generateSimpleSelect(pc).SqlString);
			sql.append(" WHERE ");
			// Keys {A,B} append " WHERE A= ? AND B= ?"; the AND is skipped after the last key.
			for (int i = 0; i < keys.length; i++) {
				sql.append(keys[i]);
				sql.append("= ?");
				if (i != keys.length - 1) {
					sql.append(" AND ");
				}
			}
			sqlString=sql.toString();
			setCachedSql( pc,  1,sqlString);
		}
		


		Class cls = pc.getClass();
		ArrayList params = new ArrayList(keys.length);
		try {
			for (int i = 0; i < keys.length; i++) {
				// The getter name is "get" plus the key exactly as given, and it must take no
				// arguments.
				Method m = cls.getMethod("get" + keys[i], null);
				params.add(m.invoke(pc, null));
			}

		} catch (Exception e) {
			// Reflection failures leave as an unchecked IllegalArgumentException rather than
			// SQLException.
			throw new IllegalArgumentException(e.toString(), e);
		}
		sqlstruct.SqlString = sqlString;
		sqlstruct.Parameters = params;
		return sqlstruct;

	}
	private SqlStruct generateDeleteSql(PersistenceCapable pc) {
		SqlStruct sqlstruct = new SqlStruct();
		String[] keys = pc.getKeyFields();
		String sqlString=getCachedSql( pc, 6);
		if(sqlString==null)
		{
			StringBuffer sql = new StringBuffer("DELETE FROM ");
			sql.append(pc.getTableName());
			sql.append(" WHERE ");
			// Builds the same key clause as the select by key, so the parameters are again the key
			// values in getKeyFields order.
			for (int i = 0; i < keys.length; i++) {
				sql.append(keys[i]);
				sql.append("= ?");
				if (i != keys.length - 1) {
					sql.append(" AND ");
				}
			}
			sqlString=sql.toString();
			setCachedSql( pc,  6,sqlString);
		}
		
		Class cls = pc.getClass();
		ArrayList params = new ArrayList(keys.length);
		try {
			for (int i = 0; i < keys.length; i++) {
				Method m = cls.getMethod("get" + keys[i], null);
				params.add(m.invoke(pc, null));
			}

		} catch (Exception e) {
			throw new IllegalArgumentException(e.toString(), e);
		}
		sqlstruct.SqlString = sqlString;
		sqlstruct.Parameters = params;

		return sqlstruct;

	}
	private SqlStruct generateUpdateSql(PersistenceCapable pc) {
		SqlStruct sqlstruct = new SqlStruct();
		String[] fields = pc.getFields();
		String[] keys = pc.getKeyFields();

		String sqlString=getCachedSql( pc, 4);

		if(sqlString==null)
		{
			StringBuffer sql = new StringBuffer("UPDATE ");
			sql.append(pc.getTableName());
			sql.append(" SET ");
			// Fields {Id,Name} with key {Id} on table T give "UPDATE T SET Id=?,Name=? WHERE Id=
			// ?".
			String[] setString=new String[fields.length];
			for(int i=0;i<fields.length;i++){
				setString[i]=fields[i] + "=?";
			}

			sql.append(StringUtils.join(setString, ','));
			sql.append(" WHERE ");
			for (int i = 0; i < keys.length; i++) {
				sql.append(keys[i]);
				sql.append("= ?");
				if (i != keys.length - 1) {
					sql.append(" AND ");
				}
			}
			sqlString=sql.toString();
			setCachedSql( pc,  4,sqlString);
		}
		Class cls = pc.getClass();
		// The parameter order matches the placeholders: every field first, then every key. For the
		// example above this is [id, name, id]; a key that is also a field appears twice.
		ArrayList params = new ArrayList(fields.length + keys.length);
		try {
			for (int i = 0; i < fields.length; i++) {
				Method m = cls.getMethod("get" + fields[i], null);
				params.add(i, m.invoke(pc, null));
			}

			for (int i = 0; i < keys.length; i++) {
				Method m = cls.getMethod("get" + keys[i], null);
				params.add(m.invoke(pc, null));
			}

		} catch (Exception e) {
			throw new IllegalArgumentException(e.toString(), e);
		}

		sqlstruct.SqlString = sqlString;
		sqlstruct.Parameters = params;
		return sqlstruct;

	}

	private SqlStruct generateInsertSql(PersistenceCapable pc) {
		SqlStruct sqlstruct = new SqlStruct();
		String sqlString=getCachedSql( pc, 3);
		if(sqlString==null)
		{
			StringBuffer sql = new StringBuffer("INSERT INTO ");
			sql.append(pc.getTableName());
			sql.append("(");
	
			// The columns follow getFields order, with one ? per field: {Id,Name} gives "INSERT
			// INTO T(Id,Name) VALUES(?,?)".
			sql.append(StringUtils.join(pc.getFields(), ','));
			sql.append(") VALUES(");
			String[] s = new String[pc.getFields().length];
			for (int i = 0; i < s.length; i++) {
				s[i] = "?";
	
			}
			sql.append(StringUtils.join(s, ','));
			sql.append(")");
			sqlString=sql.toString();
			setCachedSql( pc,  3,sqlString);
		}
		Class cls = pc.getClass();
		// getFields is called several times here, so implementations must return the same names in
		// the same order on each call.
		ArrayList params = new ArrayList(pc.getFields().length);
		String[] fields = pc.getFields();
		try {
			for (int i = 0; i < fields.length; i++) {
				Method m = cls.getMethod("get" + fields[i], null);
				params.add(i, m.invoke(pc, null));
			}

		} catch (Exception e) {
			throw new IllegalArgumentException(e.toString(), e);
		}
		sqlstruct.SqlString = sqlString;
		sqlstruct.Parameters = params;
		return sqlstruct;
	}

	/**
	 * The match is exact and case-sensitive; an empty key array gives false.
	 */
	private boolean isKey(String field, String[] keys) {
		boolean iskey = false;
		for (int i = 0; i < keys.length; i++) {
			if (field.equals(keys[i])) {
				iskey = true;
				break;
			}
		}
		return iskey;

	}
}
