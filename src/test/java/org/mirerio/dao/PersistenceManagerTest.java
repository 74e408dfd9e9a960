/*
 * Exercises the persistence layer against the default database from PersistenceManagerFactory,
 * with each test starting from a fresh manager and an empty PERSON table. The tests cover inserts
 * and lookups by single and composite keys, updates, deletes, reload, and filtered and ordered
 * queries. They also check transactions, raw SqlOperator calls, that every JDBC statement gets
 * closed, how NULL and unreadable columns are handled, and that RowSets outlive their operator.
 */
package org.mirerio.dao;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.sql.RowSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mirerio.dao.example.Example;
import org.mirerio.dao.example.Person;

/**
 * each operation through PersistenceManagerFactory and the shipped settings
 */
public class PersistenceManagerTest {

	/** an entity with two key fields; its long and BigInteger fields are read from DECIMAL columns */
	public static class Enrolment implements PersistenceCapable {
		private String student;
		private int course;
		private long points;
		private BigInteger fee;

		public String getTableName() { return "ENROLMENT"; }
		/**
		 * Column names in table order; they match the getter and setter names, and the two key
		 * fields mean lookups pass an Object[] of student then course.
		 */
		public String[] getFields() { return new String[] { "Student", "Course", "Points", "Fee" }; }
		public String[] getKeyFields() { return new String[] { "Student", "Course" }; }
		public String getStudent() { return student; }
		public void setStudent(String student) { this.student = student; }
		public int getCourse() { return course; }
		public void setCourse(int course) { this.course = course; }
		public long getPoints() { return points; }
		public void setPoints(long points) { this.points = points; }
		public BigInteger getFee() { return fee; }
		public void setFee(BigInteger fee) { this.fee = fee; }
	}

	/**
	 * Replaced before each test by setUp, which also recreates PERSON, and closed after it by
	 * tearDown.
	 */
	private PersistenceManager pm;

	@Before
	public void setUp() throws Exception {
		pm = PersistenceManagerFactory.instance().createPersistenceManager();
		Example.createTable(pm);
	}

	@After
	public void tearDown() {
		pm.close();
	}

	/**
	 * Runs raw SQL on the same connection pm uses, so pm sees the change without another
	 * connection.
	 */
	static void update(PersistenceManager pm, String sql) throws Exception {
		new CommonSqlOperator(pm.getConnection()).executeUpdate(sql);
	}

	/**
	 * Joins the Person names with single spaces, so Ann and Bob give "Ann Bob"; trim drops the
	 * trailing space.
	 */
	static String names(PersistenceCapable[] pcs) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pcs.length; i++) {
			sb.append(((Person) pcs[i]).getName()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void insertThenFindByKey() throws Exception {
		pm.persistNewObject(new Person(1, "Ann", 30));
		Person p = (Person) pm.findObjectByPrimaryKey(Integer.valueOf(1), Person.class);
		assertEquals("Ann", p.getName());
		assertEquals(30, p.getAge());
		// A key with no row is expected to give null rather than throw.
		assertNull(pm.findObjectByPrimaryKey(Integer.valueOf(2), Person.class));

		// DECIMAL columns let the long 5000000000, past the int range, and a 21-digit BigInteger
		// come back without loss.
		update(pm, "DROP TABLE ENROLMENT IF EXISTS");
		update(pm, "CREATE TABLE ENROLMENT(Student VARCHAR(20), Course INTEGER,"
				+ " Points DECIMAL(12), Fee DECIMAL(30), PRIMARY KEY(Student, Course))");
		Enrolment e = new Enrolment();
		e.setStudent("ann");
		e.setCourse(7);
		e.setPoints(5000000000L);
		e.setFee(new BigInteger("123456789012345678901"));
		pm.persistNewObject(e);
		// Reusing the object with Course 8 stores a second row sharing Student "ann", so the
		// lookup of (ann, 7) must pick the right one of two.
		e.setCourse(8);
		e.setPoints(1);
		pm.persistNewObject(e);
		Enrolment f = (Enrolment) pm.findObjectByPrimaryKey(new Object[] { "ann", Integer.valueOf(7) },
				Enrolment.class);
		assertEquals(7, f.getCourse());
		assertEquals(5000000000L, f.getPoints());
		assertEquals(new BigInteger("123456789012345678901"), f.getFee());
	}

	@Test
	public void updateChangesTheRow() throws Exception {
		pm.persistNewObject(new Person(1, "Ann", 30));
		pm.persistNewObject(new Person(2, "Bob", 40));
		pm.updateObject(new Person(1, "Anna", 31));
		Person p = (Person) pm.findObjectByPrimaryKey(Integer.valueOf(1), Person.class);
		assertEquals("Anna", p.getName());
		assertEquals(31, p.getAge());
		assertEquals("Bob", ((Person) pm.findObjectByPrimaryKey(Integer.valueOf(2), Person.class)).getName());
	}

	@Test
	public void deleteRemovesTheRow() throws Exception {
		pm.persistNewObject(new Person(1, "Ann", 30));
		pm.persistNewObject(new Person(2, "Bob", 40));
		// Only the key is set, so delete is expected to match on Id alone.
		pm.deleteObject(new Person(1, null, 0));
		assertNull(pm.findObjectByPrimaryKey(Integer.valueOf(1), Person.class));
		assertNotNull(pm.findObjectByPrimaryKey(Integer.valueOf(2), Person.class));
	}

	@Test
	public void reloadReadsTheRowAgain() throws Exception {
		Person p = new Person(1, "Ann", 30);
		pm.persistNewObject(p);
		// Changes the row without pm, so reload must read the database again rather than keep p's
		// old values.
		ArrayList params = new ArrayList();
		params.add("Anna");
		params.add(Integer.valueOf(31));
		params.add(Integer.valueOf(1));
		new CommonSqlOperator(pm.getConnection()).executeUpdate(
				"UPDATE PERSON SET Name = ?, Age = ? WHERE Id = ?", params);
		pm.reload(p);
		assertEquals("Anna", p.getName());
		assertEquals(31, p.getAge());
	}

	@Test
	public void queryFiltersAndOrders() throws Exception {
		pm.persistNewObject(new Person(1, "Ann", 30));
		pm.persistNewObject(new Person(2, "Bob", 20));
		pm.persistNewObject(new Person(3, "Cid", 50));
		ArrayList params = new ArrayList();
		params.add(Integer.valueOf(25));
		// Age > 25 keeps Ann (30) and Cid (50), and descending order gives "Cid Ann".
		Query q = pm.newQuery(Person.class, "Age > ?", params);
		q.setOrdering("Age DESC");
		assertEquals("Cid Ann", names(q.queryObject()));

		// Parameters can also be added one at a time; Age > 10 keeps all three, Name <> Cid drops
		// Cid, and ordering by Name gives "Ann Bob".
		q = pm.newQuery(Person.class, "Age > ? AND Name <> ?");
		q.addParameter(Integer.valueOf(10));
		q.addParameter("Cid");
		q.setOrdering("Name");
		assertEquals("Ann Bob", names(q.queryObject()));

		// With no filter every row comes back.
		q = pm.newQuery(Person.class);
		q.setOrdering("Id");
		assertEquals("Ann Bob Cid", names(q.queryObject()));
	}

	@Test
	public void transactionRollsBackAndCommits() throws Exception {
		Transaction t = pm.currentTransaction();
		assertSame(pm, t.getPersistenceManager());
		t.begin();
		pm.persistNewObject(new Person(1, "Ann", 30));
		// The insert made after begin is expected to vanish on rollback.
		t.rollback();
		assertNull(pm.findObjectByPrimaryKey(Integer.valueOf(1), Person.class));

		t.begin();
		pm.persistNewObject(new Person(2, "Bob", 40));
		t.commit();
		// A new manager on a new connection shows the committed row was stored, not just visible
		// on the old connection.
		pm.close();
		pm = PersistenceManagerFactory.instance().createPersistenceManager();
		assertNotNull(pm.findObjectByPrimaryKey(Integer.valueOf(2), Person.class));
	}

	@Test
	public void sqlOperatorRunsSqlWithAndWithoutParameters() throws Exception {
		// This operator has its own connection, so the finally block closes it.
		SqlOperator op = ConnectionFactory.getSqlOperator();
		try {
			op.executeUpdate("DROP TABLE NOTE IF EXISTS");
			op.executeUpdate("CREATE TABLE NOTE(Id INTEGER, Text VARCHAR(20))");
			ArrayList params = new ArrayList();
			params.add(Integer.valueOf(1));
			params.add("one");
			assertEquals(1, op.executeUpdate("INSERT INTO NOTE VALUES(?, ?)", params));
			assertEquals(1, op.executeUpdate("INSERT INTO NOTE VALUES(2, 'two')"));

			ResultSet rs = op.executeQuery("SELECT Text FROM NOTE ORDER BY Id");
			assertTrue(rs.next());
			assertEquals("one", rs.getString(1));
			assertTrue(rs.next());
			assertEquals("two", rs.getString(1));
			assertFalse(rs.next());

			params = new ArrayList();
			params.add(Integer.valueOf(2));
			rs = op.executeQuery("SELECT Text FROM NOTE WHERE Id = ?", params);
			assertTrue(rs.next());
			assertEquals("two", rs.getString(1));
			assertFalse(rs.next());
		} finally {
			op.close();
		}
	}

	@Test
	public void everyStatementIsClosed() throws Exception {
		final Connection conn = pm.getConnection();
		final ArrayList statements = new ArrayList();
		// The proxy forwards each Connection call to the real connection and records every
		// Statement that comes back, whichever method made it.
		Connection tracked = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { Connection.class }, (proxy, m, args) -> {
					Object r = m.invoke(conn, args);
					if (r instanceof Statement) statements.add(r);
					return r;
				});
		CommonSqlOperator op = new CommonSqlOperator(tracked);
		PersistenceManager tpm = new CommonSingleTablePM(op);
		tpm.persistNewObject(new Person(1, "Ann", 30));
		op.executeUpdate("UPDATE PERSON SET Age = 31");
		op.executeRowSet("SELECT Name FROM PERSON");
		ArrayList params = new ArrayList();
		params.add(Integer.valueOf(1));
		op.executeRowSet("SELECT Name FROM PERSON WHERE Id = ?", params);
		tpm.findObjectByPrimaryKey(Integer.valueOf(1), Person.class);
		tpm.findObjectByPrimaryKey(Integer.valueOf(2), Person.class);
		tpm.reload(new Person(1, null, 0));
		tpm.newQuery(Person.class).queryObject();
		// The test expects one statement for each of the eight calls above, counting both finds
		// even when no row matches, and then requires every one to be closed.
		assertEquals(8, statements.size());
		for (int i = 0; i < statements.size(); i++) {
			assertTrue("statement " + i, ((Statement) statements.get(i)).isClosed());
		}
	}

	@Test
	public void nullColumnsGiveZeroAndValuesThatDoNotFitAreErrors() throws Exception {
		// Age is NULL, so reload must set age to 0 over the 5 set before, and the query must still
		// return the row.
		update(pm, "INSERT INTO PERSON VALUES(1, 'Ann', NULL)");
		Person p = new Person(1, null, 5);
		pm.reload(p);
		assertEquals("Ann", p.getName());
		assertEquals(0, p.getAge());
		assertEquals("Ann", names(pm.newQuery(Person.class).queryObject()));

		update(pm, "DROP TABLE ENROLMENT IF EXISTS");
		// Points is text here, so 'many' can't be read into the long field; find and query must
		// throw SQLException rather than return a half-filled object or skip the row.
		update(pm, "CREATE TABLE ENROLMENT(Student VARCHAR(20), Course INTEGER, Points VARCHAR(12), Fee DECIMAL(30))");
		update(pm, "INSERT INTO ENROLMENT VALUES('ann', 7, 'many', 1)");
		try {
			pm.findObjectByPrimaryKey(new Object[] { "ann", Integer.valueOf(7) }, Enrolment.class);
			fail("found a half-filled object");
		} catch (SQLException e) {
		}
		try {
			pm.newQuery(Enrolment.class).queryObject();
			fail("dropped the row");
		} catch (SQLException e) {
		}
	}

	@Test
	public void rowSetIsReadableAfterClose() throws Exception {
		pm.persistNewObject(new Person(1, "Ann", 30));
		pm.persistNewObject(new Person(2, "Bob", 40));
		// The cast relies on ConnectionFactory giving a CommonSqlOperator, which has
		// executeRowSet.
		CommonSqlOperator op = (CommonSqlOperator) ConnectionFactory.getSqlOperator();
		ArrayList params = new ArrayList();
		params.add(Integer.valueOf(1));
		RowSet rows = op.executeRowSet("SELECT Name FROM PERSON WHERE Id > ?", params);
		RowSet all = op.executeRowSet("SELECT Name FROM PERSON ORDER BY Id");
		// The RowSets are read only after the operator closes, so they must hold their rows apart
		// from the connection.
		op.close();
		assertTrue(op.isClosed());
		assertTrue(rows.next());
		assertEquals("Bob", rows.getString(1));
		assertFalse(rows.next());
		assertTrue(all.next());
		assertEquals("Ann", all.getString(1));
		assertTrue(all.next());
		assertFalse(all.next());
	}

	@Test
	public void closeClosesTheManager() {
		assertFalse(pm.isClosed());
		pm.close();
		assertTrue(pm.isClosed());
	}
}
