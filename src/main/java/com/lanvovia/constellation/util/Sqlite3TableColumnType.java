/*
 * Four storage classes a query can read a column as.
 */
package com.lanvovia.constellation.util;

/**
 * SQLite列的存储类型，决定查询时按什么类型读取该列
 */
public enum Sqlite3TableColumnType {
	SQLITE3_INTEGER, SQLITE3_FLOAT, SQLITE3_TEXT, SQLITE3_BLOB
}
