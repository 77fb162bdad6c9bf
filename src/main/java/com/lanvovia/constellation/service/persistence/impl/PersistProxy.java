/*
 * Implements IPersistProxy by opening the app database for every call and closing it in a finally
 * block. This is the same file DBTool uses, and no handle is held between calls. The constructor
 * creates both tables if absent, so an instance is ready at once. query turns each cursor row into
 * a map keyed by the requested column names, with each value read by its column's declared type.
 */
package com.lanvovia.constellation.service.persistence.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvovia.constellation.service.db.DBTool;
import com.lanvovia.constellation.service.persistence.IPersistProxy;
import com.lanvovia.constellation.util.Sqlite3TableColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 持久化代理，每次操作打开应用数据库，操作完关闭
 */
public class PersistProxy implements IPersistProxy {
	/** 页面缓存表，同一地址和参数只保留最新的数据 */
	private static final String CREATE_WEBDATA = "CREATE TABLE IF NOT EXISTS b_webdata(b_url TEXT, b_parameter TEXT, b_data TEXT, UNIQUE(b_url, b_parameter) ON CONFLICT REPLACE)";
	/** 系统配置表（键值对） */
	private static final String CREATE_SYSCONF = "CREATE TABLE IF NOT EXISTS b_sysconf(b_key TEXT PRIMARY KEY, b_value TEXT)";
	private Context context;

	public PersistProxy(Context context) {
		this.context = context;
		// Each construction therefore costs one open, two statements and one close.
		SQLiteDatabase database = open();
		try {
			database.execSQL(CREATE_WEBDATA);
			database.execSQL(CREATE_SYSCONF);
		} finally {
			// close runs even if a CREATE fails, and that exception still reaches the caller.
			close(database);
		}
	}

	private SQLiteDatabase open() {
		// openOrCreateDatabase creates the file on first use. MODE_PRIVATE keeps it in app
		// storage.
		return context.openOrCreateDatabase(DBTool.DB_NAME, Context.MODE_PRIVATE, null);
	}

	@Override
	public void execute(String sql) {
		SQLiteDatabase database = open();
		try {
			database.execSQL(sql);
		} finally {
			close(database);
		}
	}

	@Override
	public void execute(String sql, Object[] values) {
		SQLiteDatabase database = open();
		try {
			// values bind to the ? placeholders in order. For example, SysConf.save passes key and
			// value for the two placeholders of its REPLACE.
			database.execSQL(sql, values);
		} finally {
			close(database);
		}
	}

	@Override
	public long insert(String table, String nullColumnHack, ContentValues values) {
		SQLiteDatabase database = open();
		try {
			// insert returns -1 on failure instead of throwing.
			return database.insert(table, nullColumnHack, values);
		} finally {
			close(database);
		}
	}

	@Override
	public int update(String table, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase database = open();
		try {
			return database.update(table, values, where, whereArgs);
		} finally {
			close(database);
		}
	}

	@Override
	public int delete(String table, String where, String[] whereArgs) {
		SQLiteDatabase database = open();
		try {
			return database.delete(table, where, whereArgs);
		} finally {
			close(database);
		}
	}

	/**
	 * 执行查询语句
	 * @param sql
	 *            查询语句
	 * @param selectionArgs
	 *            查询语句的参数
	 * @param columnList
	 *            要读取的列，按各自的类型读取
	 * @return 每行一个列名到值的Map
	 */
	@Override
	public ArrayList<Map<String, Object>> query(String sql, String[] selectionArgs, List<Sqlite3TableColumn> columnList) {
		ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		SQLiteDatabase database = open();
		Cursor cursor = null;
		try {
			// selectionArgs bind as strings to the ? placeholders in order.
			cursor = database.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (Sqlite3TableColumn column : columnList) {
					// Throws IllegalArgumentException if a requested column is missing from the
					// result. The finally block still closes the cursor and database.
					int index = cursor.getColumnIndexOrThrow(column.getColumnName());
					Object value = null;
					// A SQL NULL gives a null map value whatever the declared type, so the switch
					// runs only for present values.
					if (!cursor.isNull(index)) {
						switch (column.getColumnType()) {
						case SQLITE3_INTEGER:
							value = cursor.getLong(index);
							break;
						case SQLITE3_FLOAT:
							value = cursor.getDouble(index);
							break;
						case SQLITE3_BLOB:
							value = cursor.getBlob(index);
							break;
						// Text, and any type not listed above, is read as a string.
						default:
							value = cursor.getString(index);
							break;
						}
					}
					// Each column name becomes a key. For example, SysConfProcessor's single TEXT
					// column gives rows like {b_value=...}.
					row.put(column.getColumnName(), value);
				}
				result.add(row);
			}
		} finally {
			// cursor is still null if rawQuery itself threw. The cursor is closed before the
			// database.
			if (cursor != null) {
				cursor.close();
			}
			close(database);
		}
		return result;
	}

	@Override
	public void close(SQLiteDatabase database) {
		// Null and already-closed handles are ignored, so callers can pass whatever open returned.
		if (database != null && database.isOpen()) {
			database.close();
		}
	}
}
