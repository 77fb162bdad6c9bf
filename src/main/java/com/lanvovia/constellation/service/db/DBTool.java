/*
 * Keeps one shared database handle for the app. init opens it, each operation goes through getDb,
 * and onClose releases it. Runtime SQLite errors become a checked DBException that names the
 * table. init must run first, or every operation throws DBException.
 */
package com.lanvovia.constellation.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 应用数据库操作工具类，init打开数据库后通过getInstance使用
 */
public class DBTool {
	/** 应用数据库名，PersistProxy使用同一个数据库 */
	public static final String DB_NAME = "constellation.db";
	private static final DBTool instance = new DBTool();
	/**
	 * volatile, so a handle set by init or cleared by onClose on one thread is seen by the others.
	 */
	private volatile SQLiteDatabase db = null;

	private DBTool() {
	}

	/**
	 * 打开应用数据库
	 * @param context
	 *            系统上下文
	 */
	public static void init(Context context) {
		instance.db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	public static DBTool getInstance() {
		return instance;
	}

	private SQLiteDatabase getDb() throws DBException {
		// The field is read once into a local, so the null check and the returned handle are the
		// same object even if onClose runs in between.
		SQLiteDatabase database = db;
		if (database == null || !database.isOpen()) {
			throw new DBException("database is not open", null);
		}
		return database;
	}

	/**
	 * 建表
	 * @param table
	 *            表名
	 * @param dropOld
	 *            是否先删除已有的表
	 * @param sql
	 *            建表语句
	 */
	public void creatTable(String table, boolean dropOld, String sql) throws DBException {
		try {
			if (dropOld) {
				// The table name is joined into the SQL text rather than bound, so it must be a
				// valid identifier.
				getDb().execSQL("DROP TABLE IF EXISTS " + table);
			}
			getDb().execSQL(sql);
		} catch (RuntimeException e) {
			throw new DBException("create table " + table + " failed", e);
		}
	}

	/** 查询，返回结果游标，由调用者关闭 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) throws DBException {
		try {
			return getDb().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		} catch (RuntimeException e) {
			throw new DBException("query " + table + " failed", e);
		}
	}

	/** 插入一条记录，返回新记录的行号 */
	public long insertRecord(String table, ContentValues values) throws DBException {
		try {
			// insertOrThrow raises SQLException on failure instead of returning -1, and that
			// becomes a DBException here.
			return getDb().insertOrThrow(table, null, values);
		} catch (RuntimeException e) {
			throw new DBException("insert into " + table + " failed", e);
		}
	}

	/** 删除符合条件的记录，返回删除的条数 */
	public int deleteRecord(String table, String where, String[] whereArgs) throws DBException {
		try {
			return getDb().delete(table, where, whereArgs);
		} catch (RuntimeException e) {
			throw new DBException("delete from " + table + " failed", e);
		}
	}

	/** 关闭数据库 */
	public void onClose() {
		SQLiteDatabase database = db;
		// Clearing the field before closing makes later callers fail in getDb with DBException
		// rather than reach a closing handle.
		db = null;
		if (database != null && database.isOpen()) {
			database.close();
		}
	}
}
