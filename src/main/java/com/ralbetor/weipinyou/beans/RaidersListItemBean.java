package com.ralbetor.weipinyou.beans;

import java.util.List;

/**
 * The guide and footprint list reply, read by Gson. Its shape is RaidersDetailListBean's; this
 * adds the getter the list screens call.
 */
public class RaidersListItemBean extends RaidersDetailListBean {

	public List<ListData> getListdata() {
		return listdata;
	}
}
