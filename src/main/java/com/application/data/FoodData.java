/*
 * Holds one item's id, title, category and description as strings that start as "", plus a
 * selected flag that starts false. EstablishmentData uses this one type for both its drink list
 * and its food list.
 */
package com.application.data;

/**
 * One food or drink item; selected marks it in the food and drink filters.
 */
public class FoodData {
	private String id = "";
	private String title = "";
	private String category = "";
	private String description = "";
	/**
	 * Changes only through setSelected.
	 */
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
