package com.application.data;

/**
 * One row of the Connect screen's list: an icon and its title.
 */
public class ListData {
	/**
	 * Both fields are set once in the constructor and never change.
	 */
	private int drawable;
	private String title;

	public ListData(int drawable, String title) {
		this.drawable = drawable;
		this.title = title;
	}

	public int getDrawable() {
		return drawable;
	}

	public String getTitle() {
		return title;
	}
}
