/*
 * Plain data holder with a private title and a numeric update time.
 */
package com.ralbetor.weipinyou.beans;

public class DetailDayData {

	private String title;

	private long update_time;
}
