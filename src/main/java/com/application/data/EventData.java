/*
 * Carries one event's values as strings that default to "", plus a selected flag that starts
 * false. The getters and setters only store and return values, so the date and start fields are
 * never parsed or compared here.
 */
package com.application.data;

/**
 * One event shown at an establishment; selected marks it in the event filter.
 */
public class EventData {
	private String event_id = "";
	private String eventname = "";
	private String userid = "";
	private String eventstart = "";
	private String eventDate = "";
	/**
	 * Kept as the text it was set to; nothing here turns it into a boolean.
	 */
	private String isPreloaded = "";
	/**
	 * Changes only through setSelected. It is not tied to any of the string fields.
	 */
	private boolean selected;

	public String getEvent_id() {
		return event_id;
	}

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public String getEventname() {
		return eventname;
	}

	public void setEventname(String eventname) {
		this.eventname = eventname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getEventstart() {
		return eventstart;
	}

	public void setEventstart(String eventstart) {
		this.eventstart = eventstart;
	}

	public String getEventDate() {
		return eventDate;
	}

	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}

	public String getIsPreloaded() {
		return isPreloaded;
	}

	public void setIsPreloaded(String isPreloaded) {
		this.isPreloaded = isPreloaded;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
