/*
 * Holds one item of a list response, every field a public String with a matching getter and
 * setter. The accessors only read or write the field, with no checks or conversion, so a direct
 * field write and a setter call have the same effect. RaidersDetailListBean carries a List of
 * these as its listdata.
 */
package com.ralbetor.weipinyou.beans;

public class ListData {

	/**
	 * All fields start as null and stay null until set, so callers must null-check before using
	 * any of them.
	 */
	public String nid;
	public String sysno;
	public String distcode;
	public String picurl;
	public String raiderDESC;
	public String yl;
	public String customs;
	public String picurlg;
	public String cjname;
	public String city;
	public String upsj;
	public String type1;
	public String cjid;
	public String raider_id;
	public String acttitle;
	public String rdate;
	public String nnt;
	public String cjsj;
	public String rtype;
	public String rcost;
	public String pichead;
	public String cost;
	public String date;
	public String type;
	public String title;
	public String object_id;
	public String user_id;
	public String ispublish;

	/**
	 * Each getter returns its field as stored. Each setter overwrites it, and a null argument
	 * clears it.
	 */
	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getSysno() {
		return sysno;
	}

	public void setSysno(String sysno) {
		this.sysno = sysno;
	}

	public String getDistcode() {
		return distcode;
	}

	public void setDistcode(String distcode) {
		this.distcode = distcode;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	/**
	 * The accessor names keep each field's spelling, so the mixed case here gives getRaiderDESC
	 * and setRaiderDESC.
	 */
	public String getRaiderDESC() {
		return raiderDESC;
	}

	public void setRaiderDESC(String raiderDESC) {
		this.raiderDESC = raiderDESC;
	}

	public String getYl() {
		return yl;
	}

	public void setYl(String yl) {
		this.yl = yl;
	}

	public String getCustoms() {
		return customs;
	}

	public void setCustoms(String customs) {
		this.customs = customs;
	}

	public String getPicurlg() {
		return picurlg;
	}

	public void setPicurlg(String picurlg) {
		this.picurlg = picurlg;
	}

	public String getCjname() {
		return cjname;
	}

	public void setCjname(String cjname) {
		this.cjname = cjname;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUpsj() {
		return upsj;
	}

	public void setUpsj(String upsj) {
		this.upsj = upsj;
	}

	public String getType1() {
		return type1;
	}

	public void setType1(String type1) {
		this.type1 = type1;
	}

	public String getCjid() {
		return cjid;
	}

	public void setCjid(String cjid) {
		this.cjid = cjid;
	}

	/**
	 * Underscored fields keep the underscore in the accessor name, as in getRaider_id and
	 * getObject_id.
	 */
	public String getRaider_id() {
		return raider_id;
	}

	public void setRaider_id(String raider_id) {
		this.raider_id = raider_id;
	}

	public String getActtitle() {
		return acttitle;
	}

	public void setActtitle(String acttitle) {
		this.acttitle = acttitle;
	}

	public String getRdate() {
		return rdate;
	}

	public void setRdate(String rdate) {
		this.rdate = rdate;
	}

	public String getNnt() {
		return nnt;
	}

	public void setNnt(String nnt) {
		this.nnt = nnt;
	}

	public String getCjsj() {
		return cjsj;
	}

	public void setCjsj(String cjsj) {
		this.cjsj = cjsj;
	}

	public String getRtype() {
		return rtype;
	}

	public void setRtype(String rtype) {
		this.rtype = rtype;
	}

	public String getRcost() {
		return rcost;
	}

	public void setRcost(String rcost) {
		this.rcost = rcost;
	}

	public String getPichead() {
		return pichead;
	}

	public void setPichead(String pichead) {
		this.pichead = pichead;
	}

	/**
	 * Cost values are held as text, like rcost, so any arithmetic needs the caller to parse them
	 * and handle a null or non-numeric value.
	 */
	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	/**
	 * Date text is stored unparsed; no format is enforced here.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getIspublish() {
		return ispublish;
	}

	/**
	 * The publish flag is a String rather than a boolean, so callers compare text values.
	 */
	public void setIspublish(String ispublish) {
		this.ispublish = ispublish;
	}
}
