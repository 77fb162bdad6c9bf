/*
 * Looks up one setting in b_sysconf by key through PersistProxy's typed query.
 */
package com.lanvovia.constellation.service.baseData;

import android.content.Context;

import com.lanvovia.constellation.service.persistence.IPersistProxy;
import com.lanvovia.constellation.service.persistence.impl.PersistProxy;
import com.lanvovia.constellation.util.Sqlite3TableColumn;
import com.lanvovia.constellation.util.Sqlite3TableColumnType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 系统配置读取类
 */
public class SysConfProcessor {
	private final String VALUE = "b_value";//值列名
	private final String sql = "select b_value from b_sysconf where b_key = ?";//查询语句

	/**
	 * 获取配置项的值
	 * @param key
	 *            配置项的键
	 * @param context
	 *            系统上下文
	 * @return 配置项的值，没有则返回null
	 */
	public String getValue(String key, Context context) {
		// Each new PersistProxy also runs its CREATE TABLE IF NOT EXISTS statements, so a lookup
		// works even before any setting was saved.
		IPersistProxy persist = new PersistProxy(context);
		List<Sqlite3TableColumn> list = new ArrayList<Sqlite3TableColumn>();
		Sqlite3TableColumn stc = new Sqlite3TableColumn();
		stc.setColumnName(VALUE);
		stc.setColumnType(Sqlite3TableColumnType.SQLITE3_TEXT);
		// Only b_value is requested, and it is read as text.
		list.add(stc);
		List<Map<String, Object>> reList = persist.query(sql, new String[] { key }, list);
		// b_key is the primary key, so at most one row returns. No row gives null, and a stored
		// NULL value also gives null through the map.
		if (reList.isEmpty()) {
			return null;
		}
		return (String) reList.get(0).get(VALUE);
	}
}
