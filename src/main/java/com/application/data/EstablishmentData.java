/*
 * Holds one venue's values as plain properties that the screens fill from the backend's answers
 * and read back. Every string starts as "", so its getter returns empty text rather than null
 * until it is set. The three lists start null and the three flags start false. Nothing here
 * parses, converts or checks a value, and no field is derived from another.
 */
package com.application.data;

import java.util.ArrayList;

/**
 * One establishment (venue) from the backend's search and favourites answers.
 */
public class EstablishmentData {
	private String userid = "";
	private String title = "";
	private String address = "";
	private String address2 = "";
	private String city = "";
	private String date = "";
	private String description = "";
	/**
	 * Kept as text exactly as set. Nothing here applies the miles or kilometres choice or rounds
	 * the number.
	 */
	private String distance = "";
	/**
	 * Latitude and longitude are strings, so a caller that needs numbers must parse them itself.
	 * Until set, each is the empty string, so check it before parsing.
	 */
	private String latitude = "";
	private String longitude = "";
	private String phone = "";
	private String category = "";
	private String type_of_other = "";
	/**
	 * Starts false and changes only through setIsfav. Nothing here keeps it in step with the
	 * backend's favourites.
	 */
	private boolean isfav;
	private String close_msg = "";
	private String full_msg = "";
	/**
	 * The event, drink and food lists stay null until their setters run, so a reader must check
	 * for null before iterating.
	 */
	private ArrayList<EventData> eventList;
	/**
	 * Drinks and food share the FoodData type; only the field they are stored in tells them apart.
	 */
	private ArrayList<FoodData> drinkList;
	private ArrayList<FoodData> foodList;
	/**
	 * greendot and putOnMap are plain flags with no logic attached. Both start false.
	 */
	private boolean greendot;
	private boolean putOnMap;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType_of_other() {
		return type_of_other;
	}

	public void setType_of_other(String type_of_other) {
		this.type_of_other = type_of_other;
	}

	public boolean isIsfav() {
		return isfav;
	}

	public void setIsfav(boolean isfav) {
		this.isfav = isfav;
	}

	public String getClose_msg() {
		return close_msg;
	}

	public void setClose_msg(String close_msg) {
		this.close_msg = close_msg;
	}

	public String getFull_msg() {
		return full_msg;
	}

	public void setFull_msg(String full_msg) {
		this.full_msg = full_msg;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it show in this object.
	 * Returns null if the list was never set.
	 */
	public ArrayList<EventData> getEventList() {
		return eventList;
	}

	public void setEventList(ArrayList<EventData> eventList) {
		this.eventList = eventList;
	}

	public ArrayList<FoodData> getDrinkList() {
		return drinkList;
	}

	public void setDrinkList(ArrayList<FoodData> drinkList) {
		this.drinkList = drinkList;
	}

	public ArrayList<FoodData> getFoodList() {
		return foodList;
	}

	public void setFoodList(ArrayList<FoodData> foodList) {
		this.foodList = foodList;
	}

	public boolean isGreendot() {
		return greendot;
	}

	public void setGreendot(boolean greendot) {
		this.greendot = greendot;
	}

	public boolean isPutOnMap() {
		return putOnMap;
	}

	public void setPutOnMap(boolean putOnMap) {
		this.putOnMap = putOnMap;
	}
}
