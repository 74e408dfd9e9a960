package org.mirerio.dao;

import java.util.ArrayList;

/**
 * 
 * <p><b>a SQL string and its parameters</b></p>
 * <p>filled by <code>SqlGenerator</code></p>
 */
public class SqlStruct {

	public String SqlString;

	public ArrayList Parameters;
}
