/*
 * Holds a category's id, name, picture URL and two flags next to two view references. The data
 * fields and the views are set separately through setters, so an item can exist with views still
 * null.
 */
package com.ralbetor.weipinyou.beans;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * A guide category of RaidersActivity's grid. It also holds the cell's views, as the cell's tag.
 */
public class RaidersCategoryItem {
	private String categoryid;
	private String categoryName;
	private String imageurl;
	/**
	 * Both flags are false until set; the getters keep the is-prefixed names, isIshot and
	 * isIsnewest.
	 */
	private boolean ishot;
	private boolean isnewest;
	/**
	 * Direct references to the cell's views, not copies, so changing them through these getters
	 * changes what that cell shows.
	 */
	private ImageView image;
	private TextView text;

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public boolean isIshot() {
		return ishot;
	}

	public void setIshot(boolean ishot) {
		this.ishot = ishot;
	}

	public boolean isIsnewest() {
		return isnewest;
	}

	public void setIsnewest(boolean isnewest) {
		this.isnewest = isnewest;
	}

	public ImageView getImage() {
		return image;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	public TextView getText() {
		return text;
	}

	public void setText(TextView text) {
		this.text = text;
	}
}
