/*
 * Turns a table name, a map of column names to types and a key clause into SQLite create and drop
 * statements.
 */
package com.jalreza.DB;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the create and drop statements of the *Table classes.
 */
public class SqlHelper {

	/**
	 * primaryKey is a complete clause such as "primary key(uid,loginId)".
	 */
	public static String formCreateTableSqlString(String tableName, HashMap<String, String> columnNameAndType, String primaryKey) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (");
		// HashMap iteration order decides the column order. For example, table t with {a: text}
		// and "primary key(a)" gives "CREATE TABLE IF NOT EXISTS t (a text, primary key(a))".
		for (Map.Entry<String, String> e : columnNameAndType.entrySet()) {
			sql.append(e.getKey()).append(' ').append(e.getValue()).append(", ");
		}
		return sql.append(primaryKey).append(')').toString();
	}

	public static String formDeleteTableSqlString(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName;
	}
}
