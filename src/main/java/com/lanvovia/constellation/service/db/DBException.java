/*
 * Checked exception that DBTool throws, wrapping the underlying runtime database error as its
 * cause.
 */
package com.lanvovia.constellation.service.db;

/**
 * 数据库操作异常
 */
public class DBException extends Exception {
	private static final long serialVersionUID = 1L;

	public DBException(String message, Throwable cause) {
		super(message, cause);
	}
}
