/*
 * Data holder with one private String field per value and a getter and setter for each. fastjson
 * fills it through the setters, so a property's setter name decides which JSON key it reads;
 * renaming a pair changes the key it binds to.
 */
package com.ralbetor.weipinyou.beans;

/**
 * One guide row of RaidersBaseAdapter, bound by fastjson from the "list" of DataFromWeb's reply.
 */
public class ListItem {
	private String imageViewUrl;
	private String city;
	private String title;
	private String description;
	private String category;
	/**
	 * price, days and time are Strings, so they are held as text and never parsed or checked as
	 * numbers here.
	 */
	private String price;
	private String days;
	/**
	 * Set and read like the other fields; nothing in this class relates it to category.
	 */
	private String secondCategory;
	private String author;
	private String time;

	public String getImageViewUrl() {
		return imageViewUrl;
	}

	public void setImageViewUrl(String imageViewUrl) {
		this.imageViewUrl = imageViewUrl;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getSecondCategory() {
		return secondCategory;
	}

	public void setSecondCategory(String secondCategory) {
		this.secondCategory = secondCategory;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
