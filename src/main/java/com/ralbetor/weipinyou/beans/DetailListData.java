/*
 * Plain data holder of four private String fields, with no methods.
 */
package com.ralbetor.weipinyou.beans;

public class DetailListData {

	private String title;

	private String parentid;

	private String raidersid;

	private String orders;
}
