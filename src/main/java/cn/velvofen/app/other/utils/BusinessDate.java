package cn.velvofen.app.other.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BusinessDate {

	/**
	 * The current date and time as "yyyy-MM-dd HH:mm:ss", the form comments are posted with.
	 */
	public static String getTodaytime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
