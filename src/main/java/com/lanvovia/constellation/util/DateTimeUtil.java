/*
 * Converts server date strings to Chinese-style dates.
 */
package com.lanvovia.constellation.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期时间工具
 */
public class DateTimeUtil {

	/**
	 * 服务器日期（yyyy-MM-dd，其后可带时间）转为中文日期，如 2012-05-07 转为 2012年05月07日；
	 * 不能解析的原样返回
	 */
	public static String getFormatChina(String date) {
		try {
			// parse reads only the leading yyyy-MM-dd, so "2012-05-07 10:30" also gives
			// 2012年05月07日. New formatters are built on each call.
			return new SimpleDateFormat("yyyy年MM月dd日").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
