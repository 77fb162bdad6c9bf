/*
 * Plain data holder pairing a column name with a Sqlite3TableColumnType; both fields stay null
 * until the setters run.
 */
package com.lanvovia.constellation.util;

/**
 * 查询要读取的列：列名和类型
 */
public class Sqlite3TableColumn {
	private String columnName;//列名
	private Sqlite3TableColumnType columnType;//列类型

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public Sqlite3TableColumnType getColumnType() {
		return columnType;
	}

	public void setColumnType(Sqlite3TableColumnType columnType) {
		this.columnType = columnType;
	}
}
