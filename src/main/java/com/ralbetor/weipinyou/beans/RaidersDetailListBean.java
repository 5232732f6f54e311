/*
 * Response wrapper holding a result string, paging info in PD, and a ListData list.
 */
package com.ralbetor.weipinyou.beans;

import java.util.List;

public class RaidersDetailListBean {
	public String result;
	public PD pd;
	public List<ListData> listdata;

	public static class PD {
		public String raider_ID;
		/**
		 * Page counts arrive as Strings and must be parsed before numeric use.
		 */
		public String totalPage;
		public String totalResult;
	}
}
