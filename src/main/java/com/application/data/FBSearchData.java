/*
 * Holds one place's id, name, category and coordinates as strings defaulting to "", with bgFlag
 * false until set. The class only stores and returns values; nothing is parsed or checked.
 */
package com.application.data;

/**
 * One place from the Facebook places search; bgFlag marks a place already checked in.
 */
public class FBSearchData {
	private String id = "";
	private String name = "";
	private String category = "";
	/**
	 * Coordinates are kept as text and are "" until set.
	 */
	private String lat = "";
	private String lon = "";
	private boolean bgFlag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public boolean isBgFlag() {
		return bgFlag;
	}

	public void setBgFlag(boolean bgFlag) {
		this.bgFlag = bgFlag;
	}
}
