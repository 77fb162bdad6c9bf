/*
 * Wraps Android's org.json.JSONArray. It rethrows org.json errors as this package's checked
 * JSONException and unwraps this package's JSON types on put.
 */
package com.lanvovia.constellation.util;

/**
 * JSON数组：交给Android自带的org.json处理
 */
public class JSONArray {
	final org.json.JSONArray array;

	public JSONArray() {
		array = new org.json.JSONArray();
	}

	/**
	 * Package-private so that JSONObject can wrap an array it got from org.json.
	 */
	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public JSONArray put(Object value) {
		array.put(unwrap(value));
		return this;
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(array.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int length() {
		return array.length();
	}

	@Override
	public String toString() {
		return array.toString();
	}

	/* 本包的JSON对象放入org.json前换成其内部对象 */
	static Object unwrap(Object value) {
		// Hands org.json its own objects instead of these wrappers; other values pass through
		// unchanged.
		if (value instanceof JSONObject)
			return ((JSONObject) value).json;
		if (value instanceof JSONArray)
			return ((JSONArray) value).array;
		return value;
	}
}
