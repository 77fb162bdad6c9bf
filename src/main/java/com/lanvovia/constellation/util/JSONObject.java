/*
 * Wraps Android's org.json.JSONObject. Each method delegates to it and rethrows org.json's
 * exception as this package's JSONException with the same message, so callers handle one exception
 * type.
 */
package com.lanvovia.constellation.util;

/**
 * JSON对象：交给Android自带的org.json处理
 */
public class JSONObject {
	final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	/**
	 * 解析JSON字符串
	 */
	public JSONObject(String source) throws JSONException {
		try {
			// Throws for text that is not a JSON object, such as an array or a plain string.
			// ConnectionTask relies on this to send a null reply.
			json = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public JSONObject put(String name, Object value) throws JSONException {
		try {
			// Nested wrappers are unwrapped first, so putting a JSONArray stores the org.json
			// array it holds.
			json.put(name, JSONArray.unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	public String getString(String name) throws JSONException {
		try {
			return json.getString(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int getInt(String name) throws JSONException {
		try {
			// Fails with JSONException when the name is missing or its value cannot be read as an
			// int.
			return json.getInt(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray getJSONArray(String name) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
