/*
 * Formats a date with the pattern string held by a DateFormatEnum constant, using the default
 * locale and time zone.
 */
package com.valritia.productions.gardenworld.maap.utils;

import com.valritia.productions.gardenworld.maap.common.CommonEnumConstants.DateFormatEnum;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化工具
 */
public class DateFormatUtil {

	/**
	 * 按枚举给出的格式格式化日期
	 */
	public static String formatDate(Date date, DateFormatEnum format) {
		// A new SimpleDateFormat is built per call because that class is not thread-safe.
		return new SimpleDateFormat(format.getValue()).format(date);
	}
}
