/*
 * Shows the library end to end on the default manager. createTable rebuilds PERSON, then main
 * inserts two people and finds one by key. It runs a parameterised, ordered query, updates and
 * deletes a row, printing each result, and closes the manager.
 */
package org.mirerio.dao.example;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.mirerio.dao.CommonSqlOperator;
import org.mirerio.dao.PersistenceManager;
import org.mirerio.dao.PersistenceManagerFactory;
import org.mirerio.dao.Query;
import org.mirerio.dao.SqlOperator;

/**
 * <p><b>an example of the library's operations</b></p>
 * <p>run it with <code>mvn -q test-compile exec:java</code></p>
 */
public class Example {

	/**
	 * (re)create Person's table on the manager's connection
	 */
	public static void createTable(PersistenceManager pm) throws SQLException {
		// Uses the manager's own connection so the table exists where pm reads and writes;
		// dropping first lets reruns start empty.
		SqlOperator op = new CommonSqlOperator(pm.getConnection());
		op.executeUpdate("DROP TABLE PERSON IF EXISTS");
		op.executeUpdate(
				"CREATE TABLE PERSON(Id INTEGER PRIMARY KEY, Name VARCHAR(50), Age INTEGER)");
	}

	public static void main(String[] args) throws Exception {
		PersistenceManager pm = PersistenceManagerFactory.instance()
				.createPersistenceManager();
		createTable(pm);

		pm.persistNewObject(new Person(1, "Alice", 30));
		pm.persistNewObject(new Person(2, "Bob", 25));
		System.out.println("inserted: Alice, Bob");

		Person found = (Person) pm.findObjectByPrimaryKey(Integer.valueOf(1),
				Person.class);
		System.out.println("find by key 1: " + found);

		ArrayList params = new ArrayList();
		params.add(Integer.valueOf(20));
		Query q = pm.newQuery(Person.class, "Age > ?", params);
		q.setOrdering("Age");
		System.out.println("query Age > 20 ordered by Age: "
				+ Arrays.toString(q.queryObject()));

		// found carries every field, so updateObject writes age 31 and keeps the name Alice.
		found.setAge(31);
		pm.updateObject(found);
		System.out.println("after update: "
				+ pm.findObjectByPrimaryKey(Integer.valueOf(1), Person.class));

		// Only the key counts for delete, so the name and age values are unused.
		pm.deleteObject(new Person(2, null, 0));
		System.out.println("after delete, all: "
				+ Arrays.toString(pm.newQuery(Person.class).queryObject()));
		pm.close();
	}
}
