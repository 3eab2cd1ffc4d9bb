package com.allavan.system.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具类。
 */
public class DatetimeUtil {

	private DatetimeUtil() {
	}

	/**
	 * @param time 毫秒数
	 * @param pattern SimpleDateFormat的格式
	 * @return 按格式输出的时间
	 */
	public static String getTimeAsString(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
