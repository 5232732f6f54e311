/*
 * Plain holder whose fields start as null or 0 and change only through the setters. Because it is
 * Serializable with all fields plain values, the whole object can go into an Intent extra and be
 * read back on the other screen.
 */
package cn.velvofen.app.util;

import java.io.Serializable;

/**
 * The user of this device, kept in the local database (xUtils DbUtils, one row) and handed
 * between screens as the "USER_LOCAL_DATA" extra.
 */
public class UserLocalData implements Serializable {
	/**
	 * Declared explicitly so Java serialization uses this value rather than one computed from the
	 * class's shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No accessor in this class reads or writes id.
	 */
	private int id;
	private String userId;
	private String userName;
	private String headPicUrl;
	private String headPicPath;
	private String vpyCode;
	private String imei;
	private String number;
	private String userTag;
	/**
	 * Both counts are 0 until set.
	 */
	private int concernCount;
	private int fansCount;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadPicUrl() {
		return headPicUrl;
	}

	public void setHeadPicUrl(String headPicUrl) {
		this.headPicUrl = headPicUrl;
	}

	public String getHeadPicPath() {
		return headPicPath;
	}

	public void setHeadPicPath(String headPicPath) {
		this.headPicPath = headPicPath;
	}

	public String getVpyCode() {
		return vpyCode;
	}

	public void setVpyCode(String vpyCode) {
		this.vpyCode = vpyCode;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUserTag() {
		return userTag;
	}

	public void setUserTag(String userTag) {
		this.userTag = userTag;
	}

	public int getConcernCount() {
		return concernCount;
	}

	public void setConcernCount(int concernCount) {
		this.concernCount = concernCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}
}
