package com.ralbetor.weipinyou.beans;

/**
 * A province or city of the destination grids: its name, district code and the asset path of
 * its picture.
 */
public class DistanceMessage {
	private String name;
	private String code;
	private String imageurl;

	public DistanceMessage(String name, String code, String imageurl) {
		this.name = name;
		this.code = code;
		this.imageurl = imageurl;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getImageurl() {
		return imageurl;
	}
}
