/*
 * Formats the current moment with a pattern chosen by the caller.
 */
package com.lanvovia.constellation.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具
 */
public class Util {

	/**
	 * 按格式取得当前时间，如 "mmss" 得到分秒，用作请求的编号
	 */
	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
