/*
 * Serializable holder of one activity's listing fields. All are kept as strings exactly as set,
 * with no parsing or checks, and a getter returns null until its setter is called.
 */
package cn.velvofen.app.bean;

import java.io.Serializable;

/**
 * Summary of an activity, built by the detail screens and handed to ActSignUp as the
 * "actinfo" extra.
 */
public class ActInfo implements Serializable {
	/**
	 * Fixed so that an instance serialized into an intent extra reads back into this class, as
	 * long as the set of fields stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String sysno;
	private String actname;
	private String actdistance;
	private String actdate;
	private String acttime;
	private String actnum;
	private String imageurl;

	public String getSysno() {
		return sysno;
	}

	public void setSysno(String sysno) {
		this.sysno = sysno;
	}

	public String getActname() {
		return actname;
	}

	public void setActname(String actname) {
		this.actname = actname;
	}

	public String getActdistance() {
		return actdistance;
	}

	public void setActdistance(String actdistance) {
		this.actdistance = actdistance;
	}

	public String getActdate() {
		return actdate;
	}

	public void setActdate(String actdate) {
		this.actdate = actdate;
	}

	public String getActtime() {
		return acttime;
	}

	public void setActtime(String acttime) {
		this.acttime = acttime;
	}

	public String getActnum() {
		return actnum;
	}

	public void setActnum(String actnum) {
		this.actnum = actnum;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
}
