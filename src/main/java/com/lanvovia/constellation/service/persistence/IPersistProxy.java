/*
 * Declares the storage operations a persistence back end offers: raw SQL with or without bound
 * values, insert, update and delete shaped like SQLiteDatabase's methods, a query returning rows
 * as maps, and closing a given database.
 */
package com.lanvovia.constellation.service.persistence;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lanvovia.constellation.util.Sqlite3TableColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IPersistProxy {
    void execute(String sql);
    void execute(String sql, Object[] values);
    long insert(String table, String nullColumnHack, ContentValues values);
    int update(String table, ContentValues values, String where, String[] whereArgs);
    int delete(String table, String where, String[] whereArgs);
	ArrayList<Map<String, Object>> query(String tableName, String[] columns, List<Sqlite3TableColumn> whereList);
	void close(SQLiteDatabase database);
}
