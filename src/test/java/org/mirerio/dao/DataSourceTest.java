/*
 * Checks that a PersistenceManager can be built from a JNDI DataSource name. It creates PERSON,
 * stores one Person and finds it again by key, and always closes the manager in the finally block.
 * It then expects a NamingException for a name that is not bound, so the empty catch is the
 * passing path.
 */
package org.mirerio.dao;

import static org.junit.Assert.*;

import javax.naming.NamingException;

import org.junit.Test;
import org.mirerio.dao.example.Example;
import org.mirerio.dao.example.Person;

/**
 * a PersistenceManager on a DataSource found by its JNDI name
 * (simple-jndi answers the lookup, from src/test/resources/jndi)
 */
public class DataSourceTest {

	@Test
	public void persistenceManagerFromDataSource() throws Exception {
		PersistenceManager pm = PersistenceManagerFactory.instance()
				.createPersistenceManager("java:comp/env/jdbc/sampledb");
		try {
			Example.createTable(pm);
			pm.persistNewObject(new Person(1, "Ann", 30));
			assertEquals("Ann", ((Person) pm.findObjectByPrimaryKey(Integer.valueOf(1), Person.class)).getName());
		} finally {
			pm.close();
		}
		try {
			PersistenceManagerFactory.instance().createPersistenceManager("java:comp/env/jdbc/nosuchdb");
			fail("an unbound name must fail");
		} catch (NamingException e) {
		}
	}
}
