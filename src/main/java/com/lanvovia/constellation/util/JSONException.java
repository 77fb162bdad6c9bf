/*
 * Checked exception that both JSON wrappers throw, carrying org.json's message.
 */
package com.lanvovia.constellation.util;

/**
 * JSON解析或构造出错时抛出的异常
 */
public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
