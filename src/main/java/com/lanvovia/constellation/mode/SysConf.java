/*
 * Holds one key-value setting and writes it into the b_sysconf table.
 */
package com.lanvovia.constellation.mode;

import com.lanvovia.constellation.service.persistence.IPersistProxy;

/**
 * 系统配置项（键值对），保存在b_sysconf表
 */
public class SysConf {
	private String key;
	private String value;

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** 保存配置项，已有同名的键则替换其值 */
	public void save(IPersistProxy persistProxy) {
		// b_key is the table's primary key, so REPLACE removes any row with the same key before
		// inserting, and saving twice keeps one row.
		persistProxy.execute("REPLACE INTO b_sysconf(b_key, b_value) VALUES(?, ?)", new Object[] { key, value });
	}
}
