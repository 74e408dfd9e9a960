/*
 * An example entity that describes its own mapping: table PERSON, columns Id, Name and Age, and
 * key Id. It has a getter and setter for each field.
 */
package org.mirerio.dao.example;

import org.mirerio.dao.PersistenceCapable;

/**
 * <p><b>an example entity</b></p>
 * <p>mapped to the table PERSON(Id, Name, Age), Id is its key</p>
 */
public class Person implements PersistenceCapable {
	private int id;

	private String name;

	private int age;

	public Person() {

	}

	public Person(int id, String name, int age) {
		this.id = id;
		this.name = name;
		this.age = age;
	}

	public String getTableName() {
		return "PERSON";
	}

	public String[] getFields() {
		return new String[] { "Id", "Name", "Age" };
	}

	public String[] getKeyFields() {
		return new String[] { "Id" };
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * Prints, for example, as Person(1, Alice, 30), the form Example's output shows.
	 */
	public String toString() {
		return "Person(" + id + ", " + name + ", " + age + ")";
	}
}
