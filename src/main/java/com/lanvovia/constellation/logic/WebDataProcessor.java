/*
 * Caches page data in the SQLite table b_webdata, keyed by page URL and request parameter, through
 * a new PersistProxy per call. Every method locks the one static object, so reads, inserts and
 * clears from any instance run one at a time. getData returns the b_data of the first matching
 * row, or null. saveData inserts without looking first, so whether a second save of the same pair
 * adds a row or fails depends on the table's constraints.
 */
package com.lanvovia.constellation.logic;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lanvovia.constellation.service.persistence.IPersistProxy;
import com.lanvovia.constellation.service.persistence.impl.PersistProxy;
import com.lanvovia.constellation.util.Sqlite3TableColumn;
import com.lanvovia.constellation.util.Sqlite3TableColumnType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 页面缓存数据处理类
 */
public class WebDataProcessor {
	/**
	 * Static, so the lock is shared by all instances rather than per object.
	 */
	private static byte[] synObject = new byte[0];//锁对象
	private final String DATA = "b_data";//data列名
	private final String URL = "b_url";//Url列名
	private final String PARAMETER = "b_parameter";//Parameter列名
	private final String TABLE = "b_webdata";//表名
	
	/**
	 * The placeholders are bound in order: url, then parameter.
	 */
	private final String sql = "select b_data from b_webdata where b_url = ? and b_parameter = ?";//查询语句
	
	/**
	 * 获取当前页面请求参数对应的缓存数据
	 * @param context
	 *            系统上下文
	 * @param url
	 *            页面访问地址
	 * @param parameter
	 *            请求参数
	 * @return 页面缓存数据，若没数据则返回null
	 */
	public String getData(Context context, String url, String parameter){
		synchronized(synObject){
			String scValue = null;
			IPersistProxy persist = new PersistProxy(context);
			// Tells the query to read b_data as text; only that column comes back in each map.
			List<Sqlite3TableColumn> list = new ArrayList<Sqlite3TableColumn>();
			Sqlite3TableColumn stc = new Sqlite3TableColumn();
			stc.setColumnName(DATA);
			stc.setColumnType(Sqlite3TableColumnType.SQLITE3_TEXT);
			list.add(stc);
			List<Map<String, Object>> reList = persist.query(sql, new String[]{url, parameter}, list);
			// A null or empty result, or an empty first row, leaves the value null.
			if(reList != null && !reList.isEmpty()){
				Map<String, Object> map = reList.get(0);
				if(map != null && !map.isEmpty())
					scValue = (String)map.get(DATA);
			}
			return scValue;
		}
	}
	
	/**
	 * 保存页面缓存数据
	 * @param context
	 *            系统上下文
	 * @param url
	 *            页面访问地址
	 * @param parameter
	 *            请求参数
	 * @param data
	 *            缓存数据
	 */
	public void saveData(Context context, String url, String parameter, String data){
		synchronized(synObject){
			IPersistProxy persist = new PersistProxy(context);
			ContentValues values = new ContentValues();
			values.put(URL, url);
			values.put(DATA, data);
			values.put(PARAMETER, parameter);
			// A null nullColumnHack is enough, since values always holds three columns.
			persist.insert(TABLE, null, values);
		}
	}
	
	/**
	 * 删除所有页面缓存数据
	 * @param context
	 *            系统上下文
	 */
	public void deleteAll(Context context){
		synchronized(synObject){
			Log.i("WebDataProcessor", "deleteAll");
			IPersistProxy persist = new PersistProxy(context);
			// A null where clause and null arguments remove every row in the table.
			persist.delete(TABLE, null, null);
		}
	}
}
